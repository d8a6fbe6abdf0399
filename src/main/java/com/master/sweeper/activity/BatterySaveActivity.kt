/*
 * Lists running apps from RunningAppUtil in a four-column grid and lets the user tick which ones
 * to hibernate. When the hibernate button is pressed, a kill thread is started for the ticked
 * apps. At the same time, each ticked app's icon is animated in turn toward the screen centre.
 * initView loads the list, binds the views, then shows the selection layout.
 * checkSelectAllCheckBox keeps the select-all box and the ticked-count text in step with the
 * adapter's flags. The animation chain shares currentReleaseIndex and checkedDrainingAppList: each
 * finished set advances the index and starts the next, and after the last it opens the success
 * screen and finishes.
 */
package com.master.sweeper.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.master.sweeper.AppConstants
import com.master.sweeper.AppSettingManager
import com.master.sweeper.R
import com.master.sweeper.SweeperApplication
import com.master.sweeper.adapter.DrainBatteryAppAdapter
import com.master.sweeper.bean.AppInfo
import com.master.sweeper.util.LogTracer
import com.master.sweeper.util.RunningAppUtil

class BatterySaveActivity : BaseActivity() {
    /**
     * Recomputed in this file only by checkSelectAllCheckBox, so until that method runs it stays 0
     * and the hibernate button does nothing.
     */
    private var selectedCheckBoxCount = 0
    /**
     * Position i of this list lines up with flag i of the adapter's check list; checkedAppList
     * relies on that pairing.
     */
    private lateinit var drainingAppList: ArrayList<AppInfo>
    private lateinit var drainBatteryAppAdapter: DrainBatteryAppAdapter
    private lateinit var textViewCheckAppCount: TextView
    private lateinit var textViewReleasingTips: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var imageViewReleasingApp: ImageView
    private lateinit var textViewHibernate: View
    private lateinit var layoutCleanContent: View
    private lateinit var layoutAnimation: View
    private lateinit var checkBoxSelectAll: CheckBox
    private lateinit var animationView: LottieAnimationView
    /**
     * Index into checkedDrainingAppList of the icon now animating; reset to 0 at the start of each
     * clean.
     */
    private var currentReleaseIndex = 0
    private var checkedDrainingAppList = ArrayList<AppInfo>()
    /**
     * getDrainingAppList must run before findViews, which reads drainingAppList.size; the lateinit
     * property would throw otherwise.
     */
    override fun initView() {
        //init toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_save_battery)
        //read data
        getDrainingAppList()
        //find View and set listener
        findViews()

        //默认显示清理页面
        showCleanContentView()
    }

    private fun findViews() {
        //init text view
        val textViewDrainingAppCount = findViewById<TextView>(R.id.text_view_draining_app_count)
        val textViewDrainingAppCountInHeader = findViewById<TextView>(
            R.id.text_view_draining_app_count_in_header
        )
        val appCount = drainingAppList.size
        // Only exactly one app takes the singular text; zero apps goes to the plural branch and is
        // formatted with 0.
        if (appCount == 1) {
            textViewDrainingAppCount.setText(R.string.text_draining_battery_app_count_singular)
            textViewDrainingAppCountInHeader.setText(R.string.text_draining_battery_app_count_singular_in_header)
        } else {
            var text = getString(R.string.text_draining_battery_app_count_plural)
            text = String.format(text, appCount)
            textViewDrainingAppCount.text = text
            text = getString(R.string.text_draining_battery_app_count_plural_in_header)
            text = String.format(text, appCount)
            textViewDrainingAppCountInHeader.text = text
        }
        // init app icon image view
        imageViewReleasingApp = findViewById(R.id.image_view_releasing_app)
        // init checkBox count view
        textViewCheckAppCount = findViewById(R.id.text_view_checked_app_count)

        // init text view reference of tips
        textViewReleasingTips = findViewById(R.id.text_view_releasing_tips)


        // init button
        textViewHibernate = findViewById(R.id.text_view_hibernate)
        textViewHibernate.setOnClickListener(hibernateButtonListener)
        // init recycler view
        recyclerView = findViewById(R.id.recycler_view)
        // init drain battery content layout
        layoutCleanContent = findViewById(R.id.layout_save_content)
        // init animation content layout
        layoutAnimation = findViewById(R.id.layout_animation)
        //init select all check box
        checkBoxSelectAll = findViewById(R.id.check_box_select_all)
        checkBoxSelectAll.setOnCheckedChangeListener(selectAllOnChangedListener)
        // set adapter
        drainBatteryAppAdapter = DrainBatteryAppAdapter(this)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = drainBatteryAppAdapter
        // The adapter receives the same list instance this activity indexes later.
        drainBatteryAppAdapter.setDrainingAppList(drainingAppList)

        //初始化清理动画
        animationView = findViewById(R.id.lottie_animation_view_saving)
        animationView.setImageAssetsFolder(AppConstants.LOTTIE_ANIMATION_BATTERY_SAVING_IMAGE_FOLDER)
        animationView.setAnimation(AppConstants.LOTTIE_ANIMATION_BATTERY_SAVING_JSON_FILE)
        // Loops until cancelAnimation is called after the last icon or in onDestroy.
        animationView.repeatCount = LottieDrawable.INFINITE
    }

    private fun getDrainingAppList() {
        drainingAppList = RunningAppUtil.instance.runningAppInfoList
    }

    /**
     * The ticked list is snapshotted and the index reset before the chain starts. The kill thread
     * runs alongside the icon animations and is not waited on.
     */
    private fun onCleanButtonClicked() {
        showAnimationView()

        animationView.playAnimation()
        // If the adapter's flag list differs in length, this snapshot is empty, so
        // showAppIconAnimation returns at its bounds check and no success screen is opened.
        checkedDrainingAppList = checkedAppList
        currentReleaseIndex = 0
        RunningAppUtil.instance.KillProcessThread(checkedDrainingAppList).start()
        showAppIconAnimation()
        imageViewReleasingApp.visibility = View.VISIBLE
    }

    private fun showAppIconAnimation() {
        // Guards the recursive chain; an empty snapshot stops here on the first call.
        if (currentReleaseIndex < 0 || currentReleaseIndex >= checkedDrainingAppList.size) {
            return
        }
        val appInfo: AppInfo = checkedDrainingAppList[currentReleaseIndex]

        //保存单个应用的清理时间戳
        AppSettingManager.saveLastCleanAppTimeStamp(System.currentTimeMillis(), appInfo.mAppPackageName!!)

        val sweeperApplication = SweeperApplication.getInstance()
        val windowWidth = sweeperApplication.getWindowWidth()
        // With a window height of 2340, this gives 1940.
        val windowHeight = sweeperApplication.getWindowHeight() - MIDDLE_SUFFIX
        // Icons alternate sides: index 0 starts at x = 0, index 1 at x = windowWidth, index 2 at x
        // = 0 again.
        val startPositionX = (if (currentReleaseIndex % 2 == 0) 0 else windowWidth).toFloat()
        imageViewReleasingApp.setImageDrawable(appInfo.mAppIcon)
        // 计算动画路径
        val p1Point = PointF(startPositionX, randomTranslationY)
        // For a 1080-wide window and a windowHeight of 1940, the end point is (540, 970).
        val p2Point = PointF((windowWidth / 2).toFloat(), (windowHeight / 2).toFloat())
        val valueAnimator = ValueAnimator.ofObject(
            BezierEvaluator(p1Point, p2Point), p1Point,
            p2Point
        )
        // Sets the view's top-left corner, not its centre, to the evaluated point on each frame.
        valueAnimator.addUpdateListener { valueAnimator ->
            val point = valueAnimator.animatedValue as PointF
            imageViewReleasingApp.x = point.x
            imageViewReleasingApp.y = point.y
        }
        // 计算动画：旋转720度，大小变为原来10%，透明度全透明
        val rotationAnimation = ObjectAnimator.ofFloat(imageViewReleasingApp, "rotation", 0f, 720f)
        val scaleXAnimation = ObjectAnimator.ofFloat(imageViewReleasingApp, "scaleX", 1.0f, 0.1f)
        val scaleYAnimation = ObjectAnimator.ofFloat(imageViewReleasingApp, "scaleY", 1.0f, 0.1f)
        val alphaAnimation = ObjectAnimator.ofFloat(imageViewReleasingApp, "alpha", 1.0f, 0.0f)
        // 组合动画
        val animatorSet = AnimatorSet()
        animatorSet.play(valueAnimator)
            .with(rotationAnimation)
            .with(scaleXAnimation)
            .with(scaleYAnimation)
            .with(alphaAnimation)
        // All five animators share this 800 ms duration, so N ticked apps take about N × 0.8 s;
        // for example, 5 apps take 4 s.
        animatorSet.duration = DURATION_SINGLE_APP_HIBERNATE
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Shows the app name with a 1-based position, e.g. "2 of 5", as the icon starts
                // moving.
                var text = getString(R.string.text_releasing_apps)
                text = String.format(
                    text,
                    appInfo.mAppName, currentReleaseIndex + 1,
                    checkedDrainingAppList.size
                )
                textViewReleasingTips.text = text
            }

            override fun onAnimationEnd(animation: Animator) {
                // The index is advanced before the check, so after the last icon it equals the
                // list size.
                currentReleaseIndex++
                if (currentReleaseIndex >= checkedDrainingAppList.size) {
                    animationView.cancelAnimation()

                    // Skips navigation if the activity is already closing or destroyed when the
                    // final set ends.
                    if (isDestroyed || isFinishing) {
                        return
                    }

                    // The boost timestamp is saved only when every listed app was ticked.
                    if (checkedDrainingAppList.size == drainingAppList.size) {
                        AppSettingManager.saveLastBoostTimeStamp()
                    }
                    startActivity(
                        BatterySaveSuccessActivity.generateIntent(
                            this@BatterySaveActivity,
                            checkedDrainingAppList.size
                        )
                    )
                    finish()
                } else {
                    // Starts the next icon from this end callback, so icons animate one after
                    // another, never overlapping.
                    showAppIconAnimation()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
    }

    /**
     * Each access draws a new value in [0, windowHeight/2 − windowHeight/4), using integer
     * division. With 1940, that is 970 − 485, giving y in [0, 485).
     */
    private val randomTranslationY: Float
        private get() {
            val windowHeight = SweeperApplication.getInstance().getWindowHeight() - MIDDLE_SUFFIX
            return (Math.random() * (windowHeight / 2 - windowHeight / 4)).toFloat()
        }

    /**
     * Builds the ticked subset by pairing adapter flag i with drainingAppList[i]. A size mismatch
     * is logged and yields an empty list rather than mismatched picks.
     */
    private val checkedAppList: ArrayList<AppInfo>
        private get() {
            val checkAppList =
                drainBatteryAppAdapter.getCheckAppList()
            if (checkAppList.size != drainingAppList.size) {
                LogTracer.print(TAG, "checkedAppList, list size not equal!")
                return ArrayList()
            }
            val checkedDrainingAppList =
                ArrayList<AppInfo>()
            for (i in 0 until drainingAppList.size) {
                if (checkAppList[i]) {
                    checkedDrainingAppList.add(drainingAppList[i])
                }
            }
            return checkedDrainingAppList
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
     * Counts the true flags and ticks select-all exactly when all flags are true. An empty flag
     * list gives 0 == 0, so the box is ticked.
     */
    fun checkSelectAllCheckBox() {
        LogTracer.print(TAG, "checkSelectAllCheckBox()")
        val checkAppList =
            drainBatteryAppAdapter.getCheckAppList()
        selectedCheckBoxCount = 0
        for (aCheckApp in checkAppList) {
            LogTracer.print(TAG, "checkSelectAllCheckBox, $aCheckApp")
            if (aCheckApp) {
                selectedCheckBoxCount++
            }
        }

        //To prevent onCheckedChanged being called
        checkBoxSelectAll.setOnCheckedChangeListener(null)
        checkBoxSelectAll.isChecked = (selectedCheckBoxCount == checkAppList.size)
        checkBoxSelectAll.setOnCheckedChangeListener(selectAllOnChangedListener)
        updateSelectedCheckBoxCount()
    }

    /**
     * Only pushes the change into the adapter; the count text is updated when
     * checkSelectAllCheckBox next runs.
     */
    private val selectAllOnChangedListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                drainBatteryAppAdapter.selectAllApps()
            } else {
                drainBatteryAppAdapter.unselectAllApps()
            }
        }

    private fun updateSelectedCheckBoxCount() {
        if (selectedCheckBoxCount == 1) {
            textViewCheckAppCount.setText(R.string.text_app_count_singular)
        } else {
            val format = getString(R.string.text_app_count_plural)
            val text = String.format(format, selectedCheckBoxCount.toString())
            textViewCheckAppCount.text = text
        }
    }

    /**
     * Starts the clean only when at least one box was counted as ticked; otherwise it just logs.
     */
    private val hibernateButtonListener = View.OnClickListener {
        if (selectedCheckBoxCount > 0) {
            onCleanButtonClicked()
        } else {
            LogTracer.print(TAG, "accelerateButtonListener, selectedCheckBoxCount <= 0")
        }
    }

    /**
     * A cubic Bézier with two fixed control points: fraction 0 returns start and fraction 1
     * returns end. A new PointF is allocated on every call.
     */
    class BezierEvaluator(private val mControlP1: PointF, private val mControlP2: PointF) :
        TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, start: PointF, end: PointF): PointF {
            val stage = 1 - fraction
            val point = PointF()
            point.x = (stage * stage * stage * start.x // fraction的三次方 = 0, 结果 = 开始位置。fraction的三次方 =1， 结果 = 结束位置。
                    + 3 * stage * stage * fraction * mControlP1.x
                    + 3 * stage * fraction * fraction * mControlP2.x
                    + fraction * fraction * fraction * end.x)
            point.y = (stage * stage * stage * start.y
                    + 3 * stage * stage * fraction * mControlP1.y
                    + 3 * stage * fraction * fraction * mControlP2.y
                    + fraction * fraction * fraction * end.y)
            return point
        }
    }

    /**
     * Stops the looping Lottie animation when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        animationView.cancelAnimation()
    }

    override fun getLayoutId(): Int = R.layout.activity_battery_save

    companion object {
        private const val DURATION_SINGLE_APP_HIBERNATE = 800L
        /**
         * Number of pixels subtracted from the window height for both the end point and the random
         * start height.
         */
        private const val MIDDLE_SUFFIX = 400

        /**
         * Builds an explicit intent for this screen with no extras.
         */
        fun generateIntent(context: Context): Intent {
            return Intent(context, BatterySaveActivity::class.java)
        }
    }
}
