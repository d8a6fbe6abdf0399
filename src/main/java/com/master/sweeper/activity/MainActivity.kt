/*
 * Hosts the main screen: a toolbar-driven navigation drawer whose header holds the menu entries,
 * and a single MainFragment in the content container. initView first builds the toolbar, drawer
 * toggle and header in findViews, then gets the fragment from initFragment. The fragment's class
 * simple name serves as its fragment-manager tag and as the key used in onSaveInstanceState and
 * onRestoreInstanceState, so a recreated activity reuses the existing instance. Header clicks go
 * through onClick, and only the settings and feedback entries open another screen.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import com.master.sweeper.R
import com.master.sweeper.SweeperApplication
import com.master.sweeper.fragment.MainFragment
import com.master.sweeper.util.LogTracer

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Only logs drawer events; the toggle registered next to it does the indicator syncing.
     */
    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {
            LogTracer.print(TAG, "drawerListener, onDrawerStateChanged, newState = $newState")
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            LogTracer.print(TAG, "drawerListener, onDrawerStateChanged, slideOffset = $slideOffset")
        }

        override fun onDrawerClosed(drawerView: View) {
            LogTracer.print(TAG, "drawerListener, onDrawerClosed")
        }

        override fun onDrawerOpened(drawerView: View) {
            LogTracer.print(TAG, "drawerListener, onDrawerOpened")
        }
    }

    private lateinit var mainFragment: MainFragment

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads the fragment back under the same key onSaveInstanceState writes; the cast throws
        // if no MainFragment is stored under it.
        mainFragment = supportFragmentManager.getFragment(
                savedInstanceState, MainFragment::class.java.simpleName) as MainFragment
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        supportFragmentManager.putFragment(outState, MainFragment::class.java.simpleName, mainFragment)
    }

    override fun initView() {
        findViews()
        mainFragment = initFragment()
    }

    private fun findViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // syncState matches the toggle's indicator to the drawer's current state, and registering
        // the toggle as a listener keeps it in step as the drawer moves.
        toggle.syncState()
        drawer.addDrawerListener(toggle)
        drawer.addDrawerListener(drawerListener)
        // Called after syncState, so this drawable is what the toolbar shows instead of the
        // toggle's own indicator.
        toolbar.setNavigationIcon(R.drawable.icon_menu)

        var headerView: View = View.inflate(this, R.layout.view_slide_menu, null)
        with(SweeperApplication.getInstance()) {
            val screenHeight = getWindowHeight()
            // Compares the aspect ratio in floating point: a 2340x1080 window gives about 2.17,
            // above 16/9 (about 1.78), so the header is given the full window height. A 1280x800
            // window gives 1.6 and takes the normal path.
            if (screenHeight.toFloat() / getWindowWidth() > 16.0F / 9) {
                // 比较高的屏幕
                headerView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getWindowHeight())
                navigationView.addHeaderView(headerView)
            } else {
                // 正常的屏幕
                headerView = navigationView.inflateHeaderView(R.layout.view_slide_menu)
            }
        }

        (navigationView.getChildAt(0) as NavigationMenuView).isVerticalScrollBarEnabled = false

        // On either branch headerView is the header attached to the navigation view, so these
        // listeners land on the displayed entries.
        headerView.findViewById<View>(R.id.layout_settings).setOnClickListener(this)
        headerView.findViewById<View>(R.id.layout_check_update).setOnClickListener(this)
        headerView.findViewById<View>(R.id.layout_ignore_list).setOnClickListener(this)
        headerView.findViewById<View>(R.id.layout_feedback).setOnClickListener(this)
        headerView.findViewById<View>(R.id.layout_question_answers).setOnClickListener(this)
    }

    private fun initFragment(): MainFragment {
        // A recreated activity gets its fragment back from the fragment manager.
        val restored = supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName)
        // Returning the fragment found by tag avoids adding a second MainFragment to
        // layout_container after recreation.
        if (restored is MainFragment) return restored
        val fragment = MainFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.layout_container, fragment, MainFragment::class.java.simpleName)
        // commit schedules the add, so the fragment is returned before it is attached.
        transaction.commit()
        return fragment
    }

    override fun onClick(v: View?) {
        // Ids other than the five header entries fall through and do nothing.
        when (v?.id) {
            R.id.layout_settings -> onItemSettingClicked()
            R.id.layout_check_update -> onItemCheckUpdateClicked()
            R.id.layout_ignore_list -> onItemIgnoreListClicked()
            R.id.layout_feedback -> onItemFeedbackClicked()
            R.id.layout_question_answers -> onItemQuestionAnswersClicked()
        }
    }

    private fun onItemQuestionAnswersClicked() {
        LogTracer.print(TAG, "onItemQuestionAnswersClicked")
    }

    private fun onItemFeedbackClicked() {
        LogTracer.print(TAG, "onItemFeedbackClicked")
        startActivity(FeedbackActivity.generateIntent(this))
    }

    private fun onItemCheckUpdateClicked() {
        LogTracer.print(TAG, "onItemCheckUpdateClicked")
    }

    private fun onItemSettingClicked() {
        LogTracer.print(TAG, "onItemSettingClicked")
        startActivity(SettingsActivity.generateIntent(this))
    }

    private fun onItemIgnoreListClicked() {
        LogTracer.print(TAG, "onItemIgnoreListClicked")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName

        fun generateIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }
}
