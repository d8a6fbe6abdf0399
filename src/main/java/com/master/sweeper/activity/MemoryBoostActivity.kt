/*
 * Lists the running apps from RunningAppUtil with a check box each, and cleans the checked ones
 * when the accelerate button is pressed while at least one is selected. Cleaning swaps the list
 * layout for the animation layout and hands the checked apps to a background kill thread. It also
 * plays a looping Lottie rocket and chains one icon AnimatorSet per checked app through
 * currentReleaseIndex. After the last icon, a one-shot finish animation plays, and its end
 * listener opens MemoryBoostSuccessActivity and finishes this screen.
 */
package com.master.sweeper.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.master.sweeper.AppConstants
import com.master.sweeper.AppSettingManager
import com.master.sweeper.R
import com.master.sweeper.SweeperApplication
import com.master.sweeper.adapter.RunningAppAdapter
import com.master.sweeper.bean.AppInfo
import com.master.sweeper.util.LogTracer
import com.master.sweeper.util.RunningAppUtil

class MemoryBoostActivity : BaseActivity() {

    /**
     * Index-aligned with the adapter's check flags; getCheckedAppList maps flag i to element i of
     * this list.
     */
    private lateinit var runningAppList: ArrayList<AppInfo>
    private lateinit var recyclerView: RecyclerView
    private lateinit var runningAppAdapter: RunningAppAdapter
    private lateinit var textViewReleasingTips: TextView
    private lateinit var textViewCheckAppCount: TextView
    private lateinit var imageViewReleasingApp: ImageView
    private lateinit var layoutCleanContent: View
    private lateinit var layoutAnimation: View
    private lateinit var textViewAccelerate: View
    private lateinit var animationView: LottieAnimationView
    /**
     * Position in checkedRunningAppList of the app whose icon is animating; reset to 0 at each
     * clean.
     */
    private var currentReleaseIndex = 0
    private lateinit var checkBoxSelectAll: CheckBox
    /**
     * Count of true check flags, written in this class only by checkSelectAllCheckBox; it starts
     * at 0, so the accelerate button does nothing until that method has counted at least one
     * checked app.
     */
    private var selectedCheckBoxCount = 0
    private var checkedRunningAppList = java.util.ArrayList<AppInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_memory_boost
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_boost_memory)

        // Must run before findViews, which hands the lateinit runningAppList to the adapter and
        // would throw if it were unset.
        getRunningAppList()
        findViews()
        showCleanContentView()
    }

    private fun findViews() {
        imageViewReleasingApp = findViewById(R.id.image_view_releasing_app)
        textViewCheckAppCount = findViewById(R.id.text_view_checked_app_count)
        textViewReleasingTips = findViewById(R.id.text_view_releasing_tips)
        // The ratio is shown as the raw toString of the returned value, with no formatting or
        // unit.
        val memoryUsageRatio = RunningAppUtil.instance.getMemoryUsageRatio().toString()
        findViewById<TextView>(R.id.text_view_memory_usage_ratio).text = memoryUsageRatio
        textViewAccelerate = findViewById(R.id.text_view_accelerate)
        textViewAccelerate.setOnClickListener(accelerateButtonListener)
        recyclerView = findViewById(R.id.recycler_view)
        layoutCleanContent = findViewById(R.id.layout_clean_content)
        layoutAnimation = findViewById(R.id.layout_animation)
        checkBoxSelectAll = findViewById(R.id.check_box_select_all)
        checkBoxSelectAll.setOnCheckedChangeListener(selectAllOnChangedListener)
        runningAppAdapter = RunningAppAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = runningAppAdapter
        runningAppAdapter.setRunningAppList(runningAppList)
        animationView = findViewById(R.id.lottie_animation_view_cleaning)
        animationView.setImageAssetsFolder(AppConstants.LOTTIE_ANIMATION_ROCKET_CLEANING_IMAGE_FOLDER)
        animationView.setAnimation(AppConstants.LOTTIE_ANIMATION_ROCKET_CLEANING_JSON_FILE)
        // Loops until the last icon animation ends or the activity is destroyed, both of which
        // cancel it.
        animationView.repeatCount = ValueAnimator.INFINITE
    }

    private fun getRunningAppList() {
        runningAppList = RunningAppUtil.instance.runningAppInfoList
    }

    private val selectAllOnChangedListener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                runningAppAdapter.selectAllApps()
            } else {
                runningAppAdapter.unselectAllApps()
            }
        }
    }

    private val accelerateButtonListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Relies on the cached count rather than re-reading the adapter's flags at click time.
            if (selectedCheckBoxCount > 0) {
                onCleanButtonClicked()
            } else {
                LogTracer.print(TAG, "accelerateButtonListener, selectedCheckBoxCount <= 0")
            }
        }
    }

    /**
     * The index is reset before showAppIconAnimation reads it. The kill thread runs alongside the
     * icon animations, and their pacing does not wait for its progress.
     */
    private fun onCleanButtonClicked() {
        showAnimationView()
        animationView.playAnimation()
        checkedRunningAppList = getCheckedAppList()
        currentReleaseIndex = 0
        RunningAppUtil.instance.KillProcessThread(checkedRunningAppList).start()
        showAppIconAnimation()
        imageViewReleasingApp.visibility = View.VISIBLE
    }

    // Animates one checked app icon at a time; each animation end moves on to the next app
    private fun showAppIconAnimation() {
        // With an empty checked list nothing is started here, so the onAnimationEnd chain below
        // never runs.
        if (currentReleaseIndex >= 0 && currentReleaseIndex < checkedRunningAppList.size) {
            val appInfo = checkedRunningAppList[currentReleaseIndex]
            // Each app's clean time is saved when its icon animation is set up; the !! throws if
            // the package name is null.
            AppSettingManager.saveLastCleanAppTimeStamp(System.currentTimeMillis(), appInfo.mAppPackageName!!)
            val windowWidth: Int = SweeperApplication.getInstance().getWindowWidth()
            val windowHeight: Int = SweeperApplication.getInstance().getWindowHeight() - 50
            // Icons alternate sides: with a width of 1080, index 0 flies 0 to 540 and index 1
            // flies 1080 to 540, both ending at the horizontal centre.
            val startTranslationX = if (currentReleaseIndex % 2 == 0) 0f else windowWidth.toFloat()
            imageViewReleasingApp.setImageDrawable(appInfo.mAppIcon)
            val translationXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(imageViewReleasingApp, "translationX",
                    startTranslationX, (windowWidth / 2).toFloat())
            val translationYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(imageViewReleasingApp, "translationY",
                    getRandomTranslationY(), (windowHeight / 2).toFloat())
            val rotationAnimator: ObjectAnimator = ObjectAnimator.ofFloat(imageViewReleasingApp, "rotation", 0f, 720f)
            val scaleXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(imageViewReleasingApp, "scaleX", 1f, 0.1f)
            val scaleYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(imageViewReleasingApp, "scaleY", 1f, 0.1f)
            val alphaAnimator: ObjectAnimator = ObjectAnimator.ofFloat(imageViewReleasingApp, "alpha", 1f, 0f)
            val animatorSet = AnimatorSet()
            animatorSet.play(translationXAnimator).with(translationYAnimator).with(rotationAnimator).with(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator)
            // All six animators run together for 1000 ms, so five checked apps take about five
            // seconds before the finish animation.
            animatorSet.duration = DURATION_SINGLE_APP_ANIMATION
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    // Format arguments are the app name, its 1-based position (index + 1) and the
                    // total number of checked apps.
                    val tips = String.format(
                            getString(R.string.text_releasing_apps),
                            appInfo.mAppName,
                            currentReleaseIndex + 1, checkedRunningAppList.size)
                    textViewReleasingTips.text = tips
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Advancing inside the end callback starts the next app only after the
                    // previous one finishes, so the icons never overlap.
                    currentReleaseIndex++
                    if (currentReleaseIndex >= checkedRunningAppList.size) {
                        // After the last app, the looping rocket is replaced by the finish assets
                        // on the same view.
                        animationView.cancelAnimation()
                        animationView.setImageAssetsFolder(AppConstants.LOTTIE_ANIMATION_ROCKET_CLEAN_FINISH_IMAGE_FOLDER)
                        animationView.setAnimation(AppConstants.LOTTIE_ANIMATION_ROCKET_CLEAN_FINISH_JSON_FILE)
                        // Registered only here, so the success screen opens only after every
                        // checked icon has been animated.
                        animationView.addAnimatorListener(cleanFinishedAnimatorListener)
                        // A repeat count of 0 plays the finish animation once, so onAnimationEnd
                        // is reached.
                        animationView.repeatCount = 0
                        animationView.playAnimation()
                    } else {
                        showAppIconAnimation()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationRepeat(animation: Animator?) {}
            })
            animatorSet.start()
        }
    }

    private fun getRandomTranslationY(): Float {
        val windowHeight: Int = SweeperApplication.getInstance().getWindowHeight() - 50
        // Integer halves and quarters bound the start height: 1920 gives 960 - 480 = 480, so the
        // value lies in [0, 480).
        return (Math.random() * (windowHeight / 2 - windowHeight / 4).toDouble()).toFloat()
    }

    private val cleanFinishedAnimatorListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
            LogTracer.print(TAG, "cleanFinishedAnimatorListener, onAnimationStart")
        }

        override fun onAnimationEnd(animation: Animator?) {
            LogTracer.print(TAG, "cleanFinishedAnimatorListener, onAnimationEnd")
            // Skips navigation if the activity was closed during the animation, so no success
            // screen opens for a screen the user left.
            if (!isDestroyed && !isFinishing) {
                // The boost timestamp is saved only when every listed app was checked, compared by
                // count.
                if (checkedRunningAppList.size == runningAppList.size) {
                    AppSettingManager.saveLastBoostTimeStamp()
                }
                // The success screen receives the number of apps that were cleaned.
                val intent: Intent = MemoryBoostSuccessActivity.generateIntent(this@MemoryBoostActivity, checkedRunningAppList.size)
                startActivity(intent)
                finish()
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
            LogTracer.print(TAG, "cleanFinishedAnimatorListener, onAnimationCancel")
        }

        override fun onAnimationRepeat(animation: Animator?) {
            LogTracer.print(TAG, "cleanFinishedAnimatorListener, onAnimationRepeat")
        }
    }

    private fun getCheckedAppList(): java.util.ArrayList<AppInfo> {
        val checkAppList = runningAppAdapter.getCheckAppList()
        val listSize = checkAppList.size
        // A flag list of a different length from the app list cannot be mapped by index, so it
        // yields an empty list and nothing is animated.
        if (listSize != runningAppList.size) {
            LogTracer.print(TAG, "getCheckedAppList(), list size not equal!")
            return ArrayList()
        }
        val appInfoArrayList = ArrayList<AppInfo>()
        for (i in 0 until runningAppList.size) {
            if (checkAppList[i]) {
                appInfoArrayList.add(runningAppList[i])
            }
        }
        return appInfoArrayList
    }

    private fun showCleanContentView() {
        layoutCleanContent.visibility = View.VISIBLE
        layoutAnimation.visibility = View.GONE
    }

    private fun showAnimationView() {
        layoutCleanContent.visibility = View.GONE
        layoutAnimation.visibility = View.VISIBLE
    }

    /**
     * Public, so code outside the activity can refresh the count and the select-all box after
     * flags change; it rereads all flags each time.
     */
    fun checkSelectAllCheckBox() {
        LogTracer.print(TAG, "checkSelectAllCheckBox()")
        val checkAppList = runningAppAdapter.getCheckAppList()
        selectedCheckBoxCount = 0
        for (check in checkAppList) {
            LogTracer.print(TAG, "checkSelectAllCheckBox, $check")
            if (check) selectedCheckBoxCount++
        }
        // The listener is detached while syncing so that setting isChecked does not call
        // selectAllApps or unselectAllApps and overwrite individual choices.
        checkBoxSelectAll.setOnCheckedChangeListener(null)
        // An empty flag list gives 0 == 0, so the select-all box shows as checked.
        checkBoxSelectAll.isChecked = selectedCheckBoxCount == checkAppList.size
        checkBoxSelectAll.setOnCheckedChangeListener(selectAllOnChangedListener)
        updateSelectedCheckBoxCount()
    }

    private fun updateSelectedCheckBoxCount() {
        // Only a count of exactly 1 uses the singular text; 0 and counts above 1 use the plural
        // format.
        if (selectedCheckBoxCount == 1) {
            textViewCheckAppCount.setText(R.string.text_app_count_singular)
        } else {
            val appCount = String.format(getString(R.string.text_app_count_plural), selectedCheckBoxCount.toString())
            textViewCheckAppCount.text = appCount
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the Lottie view, whose looping rocket would otherwise keep repeating after the
        // activity is gone.
        animationView.cancelAnimation()
    }

    companion object {
        private const val DURATION_SINGLE_APP_ANIMATION = 1000L
        fun generateIntent(context: Context): Intent {
            return Intent(context, MemoryBoostActivity::class.java)
        }
    }
}
