/*
 * Hosts the app's three-tab home screen and routes picture, play, theme and purchase actions to
 * the panels and lists that show them. MainPresenter holds the picture, find, theme and play
 * lists. Each change is written through it, and the returned list position (or -1 for no match)
 * decides which registered callback gets an item refresh. The callbacks and the Navigator are
 * handed in through the set overrides, so each may be null and is checked before use. Overlay
 * panels are built lazily on rootLayout and held only weakly, while a day-long countdown, the
 * rating prompt and interstitial ads are gated by SPConfig values and the resumed and started
 * flags.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Time
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import app.util.ClickGuard
import app.util.DateUtil
import app.util.FragmentClearer
import app.util.NetworkUtils
import app.util.SystemUiHelper

import app.dialog.SuccessDialog

import app.ads3.AdManager
import app.ads3.Analytics
import app.ads3.DateUtils
import app.ads3.EventTracker
import app.ads3.LocaleHelper
import app.ads3.SvgThumbnailCache

import app.editor.EditPanel
import app.editor.EditorView
import app.editor.IntListener
import app.editor.Navigator
import app.editor.ToolCallback
import app.editor.ViewCallback
import app.editor.ZoomController

import app.gallery.FindFragment
import app.gallery.GalleryTabFragment
import app.gallery.MineFragment

import app.gameinfo.GameInfoView
import app.gameinfo.PlayView
import app.gameinfo.PreviewHolder
import app.gameinfo.ThemeInfoView
import app.gameinfo.VideoLockView

import app.ui.panel.AboutPanel
import app.ui.panel.SettingsPanel
import app.ui.panel.SubscribePanel

import com.ixtafen.color.crystal.zaldelia.R
import com.ixtafen.color.crystal.zaldelia.base.tab.ViewTabPager
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout
import com.ixtafen.color.crystal.zaldelia.config.SPConfig
import com.ixtafen.color.crystal.zaldelia.game.ui.activity.CourseActivity
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean
import com.ixtafen.color.crystal.zaldelia.ui.activity.base.EWDefaultBaseActivity
import com.ixtafen.color.crystal.zaldelia.ui.presenter.MainPresenter
import com.ixtafen.color.crystal.zaldelia.ui.view.ClueView
import com.ixtafen.color.crystal.zaldelia.ui.view.PolyDrawView
import com.ixtafen.dialog.rate.RatingDialog
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.safedk.android.utils.Logger

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID

import kotlin.math.abs

import feedback.callback.FeedbackCallback
import settings.Action
import loading.LoadingDialog
import settings.EncoderSettings
import startup.Bootstrap
import timer.CountdownController
import timer.TickListener

class MainActivity : EWDefaultBaseActivity(), EditorView, TickListener, FeedbackCallback {

    /**
     * Created on first access, with this activity passed as both constructor arguments.
     * loadFindInfos in initViews is normally its first use.
     */
    private val presenter by lazy { MainPresenter(this, this) }

    /**
     * The navigator, callbacks, panel and controller stay null until the matching set override
     * below stores them. Every use checks for null, and a null navigator counts as not having
     * handled an update.
     */
    private var navigator: Navigator? = null
    private var viewCallback: ViewCallback? = null
    private var intListener: IntListener? = null
    private var editPanel: EditPanel? = null
    private var tabPager: ViewTabPager? = null
    private var toolCallback: ToolCallback? = null
    private var zoomController: ZoomController? = null
    /**
     * Overlay panels, all attached to rootLayout and held weakly. Each show method rebuilds its
     * panel when get() returns null, so no method may assume an earlier instance still exists.
     */
    private var syncView: WeakReference<SettingsPanel>? = null
    private var loadingView: WeakReference<SubscribePanel>? = null
    private var previewView: WeakReference<PolyDrawView>? = null
    private var playView: WeakReference<PlayView>? = null
    private var mapView: WeakReference<GameInfoView>? = null
    private var tipView: WeakReference<PreviewHolder>? = null
    private var lockView: WeakReference<VideoLockView>? = null
    private var dialogView: WeakReference<AboutPanel>? = null
    private var themeView: WeakReference<ThemeInfoView>? = null
    private var sizeView: WeakReference<ClueView>? = null
    private var rateDialog: WeakReference<RatingDialog>? = null
    private var rootLayout: FakeViewParentLayout? = null
    /**
     * Created on the first onStartTimeDown and reused afterwards. onClickNewestSvg stops it.
     */
    private var countdownTimer: CountdownController? = null
    /**
     * Set in initData. isShowRate measures its four-minute session rule from this value.
     */
    private var startTime: Long = 0
    private var busy = false
    /**
     * True between onResume and onPause. onTick skips its tab updates while it is false.
     */
    private var resumed = false
    /**
     * Becomes true on the first onResume and is never reset (see onReallyShowInterstitial).
     */
    private var started = false

    override fun getLayoutResId(): Int {
        // Immersive mode is applied as a side effect of supplying the layout. onWindowFocusChanged
        // applies it again whenever focus returns.
        SystemUiHelper.setImmersiveMode(window, 0, true)
        return R.layout.activtiy_main
    }

    override fun parseArguments(savedInstanceState: Bundle?) {
        super.parseArguments(savedInstanceState)
        // If the SDK launch flow reports that it did not finish, the activity closes and the
        // process exits with status 0.
        sdkX.launchFlow(this) { action, finished ->
            if (!finished) {
                finish()
                System.exit(0)
            }
        }
    }

    override fun initViews() {
        // Any fragments the manager already holds are removed, so the tabs added in refresh start
        // from new instances.
        FragmentClearer.removeAllFragments(supportFragmentManager)
        // The same tab pager view is looked up twice: once to apply the status-bar margin and once
        // to keep it in tabPager.
        SystemUiHelper.applyStatusBarMargin(findViewById<View>(R.id.view_tab_pager)!!)
        tabPager = findViewById(R.id.view_tab_pager)
        rootLayout = findViewById(R.id.rl)
        presenter.loadFindInfos()
    }

    override fun initData(savedInstanceState: Bundle?) {
        Bootstrap.start(this)
        val isFirstGame = SPConfig.IS_FIRST_GAME
        // Ads stay off while either the first-game flag or the course flag is true. Example: on a
        // first launch with IS_FIRST_GAME true, setAdsEnabled(false) is called. The flag is then
        // cleared, so a later launch with IS_SHOW_COURSE false enables ads.
        AdManager.setAdsEnabled(!(isFirstGame.getValue() as Boolean) && !(SPConfig.IS_SHOW_COURSE.getValue() as Boolean))
        isFirstGame.value(false)
        startTime = System.currentTimeMillis()
    }

    override fun loadData() {
        super.loadData()
        // Registers on MainPresenter's static listener list. onDestroy removes the same instance,
        // and the two calls must stay paired.
        MainPresenter.addListener(this)
        tabPager!!.addPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                Analytics.report()
                // Opening tab 0 clears the badge that onStartTimeDown may have set on it.
                if (position == 0) {
                    tabPager!!.setMsgState(0, false)
                } else if (position == 2 && viewCallback != null) {
                    // Selecting the third tab tells the registered view callback, if any, that the
                    // mine page was opened.
                    viewCallback!!.onClickMinePage()
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun refresh() {
        // Tab order fixes the indexes used elsewhere: 0 is find, 1 is gallery and 2 is mine.
        // setCurrentTab(1) and the position checks in onPageSelected rely on this order.
        tabPager!!.addTab(FindFragment(), R.drawable.find_selector)
        tabPager!!.addTab(GalleryTabFragment(), R.drawable.gallery_selector)
        tabPager!!.addTab(MineFragment(), R.drawable.mine_selector)
        // This badge drawable is what setMsgState toggles on tab 0.
        tabPager!!.setMsgResId(R.drawable.new_clue)
        // Swiping is turned off, so pages change only through tab selection or setCurrentTab.
        tabPager!!.setIsScroll(false)
        tabPager!!.hideLine()
        tabPager!!.refresh()
    }

    private fun formatTime(millis: Long): String {
        // Converts a remaining duration into a clock string. It writes hours, minutes and seconds
        // into a Calendar for now and formats it with the format_hour pattern. Example: 3,725,000
        // ms gives second 3725, minute 62, hour 1 and minuteOfHour 2. The second field is 3725 -
        // 3600 - 120 = 5, so the calendar reads 01:02:05. The date and millisecond fields are left
        // untouched.
        val calendar = Calendar.getInstance()
        val second = millis / 1000
        val minute = second / 60
        val hour = (minute / 60).toInt()
        val minuteOfHour = (minute - hour * 60).toInt()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minuteOfHour
        calendar[Calendar.SECOND] = (second - hour * 3600 - minuteOfHour * 60).toInt()
        return SimpleDateFormat(context.getString(R.string.format_hour)).format(Date(calendar.timeInMillis))
    }

    override fun onBackPressed() {
        // When rootLayout consumes the back press, the activity stays open and only the press is
        // reported.
        if (rootLayout!!.handleBackPressed()) {
            Analytics.reportBackPress()
        } else if (!ClickGuard.isRepeatClick(-1, 3000L)) {
            Toast.makeText(context, R.string.app_click_exit_tip, Toast.LENGTH_SHORT).show()
            Analytics.reportBackPress()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the addListener call from loadData and releases the presenter's receiver.
        MainPresenter.removeListener(this)
        presenter.unregisterReceiver()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // While the activity is in the background, an open drawing view is told its timeout ended
        // and a showing video is paused. onResume resumes that video.
        previewView?.get()?.let { if (it.isShowing) it.onTimeoutEnd() }
        playView?.get()?.let { if (it.isShowing) it.pauseVideo() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to rootLayout so the views inside it can receive them.
        rootLayout!!.dispatchPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Runs before onCheckShowRate, so the active-day count that check reads already reflects
        // this resume.
        recordActiveDay()
        resumed = true
        playView?.get()?.let { if (it.isShowing) it.resumeVideo() }
        previewView?.get()?.let { if (it.isShowing) it.clearTipOnly() }
        onCheckShowRate()
        // Set only after the first resume. onReallyShowInterstitial shows no interstitial before this.
        started = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // This needs focus and a laid-out window. The window-relative top of R.id.view is stored
        // as the status bar height if it is under a tenth of the window height. Example: a decor
        // height of 2000 gives a limit of 200, so a top of 72 is stored and a top of 300 is
        // ignored.
        if (hasFocus && window.decorView.height > 0) {
            val view = findViewById<View>(R.id.view)!!
            val loc = IntArray(2)
            view.getLocationInWindow(loc)
            val top = loc[1]
            if (top < window.decorView.height / 10) {
                SystemUiHelper.updateStatusBarHeight(top)
            }
        }
        if (hasFocus) {
            // Immersive mode is reapplied each time focus returns.
            SystemUiHelper.setImmersiveMode(window, 0, true)
        }
    }

    /**
     * Called on each tick of the countdown started in onStartTimeDown, at 1000 ms intervals.
     */
    override fun onTick(millisTotal: Long, millisRemain: Long) {
        val time = formatTime(millisRemain)
        // The tip panel's clock updates on every tick while it is showing, even when the activity
        // is paused.
        if (tipView?.get()?.isShowing == true) {
            tipView!!.get()!!.setTime(time)
        }
        // Tab updates and the newest-picture tip run only while resumed, with no rating dialog
        // showing and no child view in rootLayout. This keeps the tip from starting while another
        // view sits in rootLayout.
        if (resumed && rateDialog?.get()?.isShowing != true) {
            if (rootLayout!!.childCount == 0) {
                toolCallback?.onUpDownTime(time)
                showNewestSvg()
            }
        }
    }

    private fun recordActiveDay() {
        val day = SPConfig.LAST_ACTIVE_DAY_TIME
        // When DateUtil puts the stored last-active stamp in category 2, the active-day sum grows
        // by one and the stamp moves to now. This sum feeds the day lists in isShowRate.
        if (DateUtil.INSTANCE.getDateCategory((day.getValue() as Number).toLong()) == 2) {
            val count = SPConfig.ACTIVE_DAY_SUM
            count.setValue((count.value() as Number).toInt() + 1)
            day.setValue(System.currentTimeMillis())
        }
    }

    private fun showNewestSvg() {
        val newestShownTime = SPConfig.SHOW_NEWEST_SVG_TIME
        // The stored time is rewritten only after showTip. Later ticks stop here for as long as
        // DateUtils.isSameDay accepts that stamp.
        val refreshTime = (newestShownTime.value() as Number).toLong()
        if (DateUtils.isSameDay(refreshTime).not()) {
            val findInfo = presenter.getFirstFindInfo()
            // The tip shows only when the first find entry is an SVG item whose showAt passes
            // isPostRelease and the device is online. Otherwise the stamp stays unchanged and the
            // next tick checks again.
            if (findInfo != null && findInfo.type == FindInfoBean.TYPE_SVG && isPostRelease(findInfo.showAt) && !NetworkUtils.isOffline(context)) {
                // For SVG entries the obj payload is cast to EncoderSettings, so any other payload
                // type throws here.
                val srcInfo = findInfo.obj as EncoderSettings
                val key = srcInfo.svgKey
                val url = srcInfo.srcImgPath
                showTip(key, url)
                newestShownTime.value(System.currentTimeMillis())
            }
        }
    }

    private fun isPostRelease(showTime: Long): Boolean {
        // True only when showTime passes DateUtils.isSameDay and DateUtils.isDatePassed accepts
        // the fixed date arguments.
        return DateUtils.isSameDay(showTime) && DateUtils.isDatePassed(2018, 10, 1)
    }

    override fun isShowRate(): Boolean {
        val lastShow = SPConfig.LAST_SHOW_RATE_TIME
        // No prompt appears when the last prompt stamp falls in DateUtil category 1.
        // showRateDialog writes that stamp.
        if (DateUtil.INSTANCE.getDateCategory((lastShow.getValue() as Number).toLong()) == 1) return false
        val count = (SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value() as Number).toInt()
        val rate = (SPConfig.IS_DONE_RATE_STAR_SUM.value() as Number).toInt()
        // First rule, for users who have not rated: more than two completions and over four
        // minutes since initData. Example: count 3, five minutes in and rate -1 returns true.
        if (count > 2 && abs(System.currentTimeMillis() - startTime) > 1000 * 60 * 4 && rate == -1) {
            return true
        }
        val days = (SPConfig.ACTIVE_DAY_SUM.value() as Number).toInt()
        // Second rule, still unrated: more than nine completions on one of the listed active-day
        // counts. Example: count 10 on day 5 returns true.
        if (rate == -1 && count > 9 && (days == 3 || days == 5 || days == 11 || days == 23 || days == 45 || days == 70)) {
            return true
        }
        // The third rule also matches rate -1, because it only needs a rating below 4. Example: a
        // rating of 3 with count 12 on day 18 shows the prompt again.
        return if (rate < 4 && count > 9 && (days == 18 || days == 52 || days == 75)) {
            true
        } else false
    }

    fun showRateDialog() {
        // Stored before the dialog is built, so the next isShowRate check sees this prompt.
        SPConfig.LAST_SHOW_RATE_TIME.setValue(System.currentTimeMillis())
        var rateDialog = rateDialog?.get()
        // A new dialog is built whenever none is held or the held one is not showing. A dialog
        // that is already showing is left alone and not shown twice.
        if (rateDialog == null || !rateDialog.isShowing) {
            rateDialog = RatingDialog.Builder()
                .setThreshold(3)
                .setDismissOnRate(true)
                .build(this, getString(R.string.ixtafen_id), useInAppReview = true)
                .setListener(object : RatingDialog.OnRateListener {
                    override fun onRate(star: Int) {
                        // The chosen star count replaces -1, which switches isShowRate to the rated
                        // rules.
                        SPConfig.IS_DONE_RATE_STAR_SUM.setValue(star)
                    }
                })
            this.rateDialog = WeakReference(rateDialog)
        }
        if (!rateDialog.isShowing) {
            rateDialog.show()
        }
    }

    override fun onClickNewestSvg(svgKey: String) {
        Analytics.report()
        // The day-video unlock is saved first and then mirrored into the picture, find and play
        // lists. Each mark call returns the changed position or -1.
        val srcInfoBean = presenter.saveSvgDayVideoUnlocked(svgKey)
        var position = presenter.markSvgInfosDayVideoUnlocked(svgKey)
        if (position > -1) {
            zoomController?.onNotifyItemChanged(position)
        }
        position = presenter.markFindInfosDayVideoUnlocked(svgKey)
        if (position > -1 && toolCallback != null) {
            // This applies only when the find list changed and a tool callback exists. Any running
            // countdown is stopped, and the tab 0 badge is cleared 50 ms later.
            if (countdownTimer != null && countdownTimer!!.isRunning) {
                countdownTimer!!.stop()
            }
            tabPager!!.postDelayed({ clearTabMessage() }, 50)
            toolCallback!!.onNotifyItemChanged(position)
        }
        if (presenter.markPlayInfosDayVideoUnlocked(svgKey)) {
            viewCallback?.onNotifyItemChanged()
        }
        if (srcInfoBean != null) {
            // When the presenter returned the saved picture info, a new game starts under a fresh
            // random play key.
            onClickStartGame(svgKey, srcInfoBean.svgPath, UUID.randomUUID().toString(), true)
        }
    }

    private fun showMsgRed() {
        tabPager!!.setMsgState(0, true)
    }

    private fun clearTabMessage() {
        tabPager!!.setMsgState(0, false)
    }

    private fun showTip(key: String, url: String) {
        // Nothing is shown offline. The PreviewHolder is built on first use or after its weak
        // reference was cleared.
        if (NetworkUtils.isOffline(context)) return
        if (tipView?.get() == null) {
            tipView = WeakReference(PreviewHolder(context, rootLayout!!, this))
        }
        // The first two values of location are offset by half the third and fourth. Example: [100,
        // 1800, 200, 120] gives a start point of (200, 1860).
        val location = tabPager!!.getTabLocation(1003, 0)
        var icon: Drawable? = null
        if (toolCallback != null) {
            if (tabPager!!.currentItem == 0) {
                // The find tab's first image is hidden while the tip runs. onNewestViewDismiss shows it
                // again.
                toolCallback!!.onFirstImageDisplayChange(false)
            }
            // Without a tool callback, icon stays null and the preview is shown with a null icon.
            icon = toolCallback!!.newestDrawable
        }
        val centerX = location[0] + (location[2] / 2f).toInt()
        val centerY = location[1] + (location[3] / 2f).toInt()
        tipView?.get()?.let {
            it.setStartPosition(centerX, centerY)
            it.showPreview(key, url, icon)
        }
    }

    private fun showVideoLock(key: String, url: String) {
        Analytics.report()
        // Built on first use or after collection. The lock view gets only the key and the preview
        // image path.
        if (lockView?.get() == null) {
            lockView = WeakReference(VideoLockView(context, rootLayout!!, this))
        }
        lockView!!.get()!!.showLock(key, url)
    }

    override fun onAddPlayInfo(svgKey: String, playKey: String) {
        // A failed add is only logged as an event. The play list view is refreshed only on
        // success.
        val success = presenter.addPlayFromSvg(svgKey, playKey)
        if (success) {
            viewCallback?.onNotifyItemAddChanged()
        } else {
            EventTracker.logEvent(context, "add_play_info_fail")
        }
    }

    private fun showGame(svgKey: String, svgPath: String, playKey: String) {
        // With no play key, the editor opens directly under a new play key instead of the game
        // info view.
        if (TextUtils.isEmpty(playKey)) {
            onClickStartGame(svgKey, svgPath, UUID.randomUUID().toString(), true)
        } else {
            Analytics.report()
            if (mapView?.get() == null) {
                mapView = WeakReference(GameInfoView(context, rootLayout!!, this))
            }
            mapView!!.get()!!.show(svgKey, svgPath, playKey)
        }
    }

    fun resetProgress() {
        toolCallback?.onNotifyItemChanged(0)
    }

    override fun onClickGoPlay() {
        Analytics.report()
        // Switches to the gallery tab and asks the int listener for position 0. onClickMoreTheme
        // does the same with position 1.
        tabPager!!.setCurrentTab(1)
        intListener?.onSkipPositionFragment(0)
    }

    override fun onClickTheme(themeName: String, colors: IntArray?, icon: Drawable?) {
        Analytics.report()
        // Unlike the other panels, this one receives rootLayout without a non-null assertion.
        if (themeView == null || themeView!!.get() == null) {
            themeView = WeakReference(ThemeInfoView(context, rootLayout, this))
        }
        themeView!!.get()!!.showTheme(themeName, colors, icon)
    }

    override fun onWatchVideo(svgKey: String) {
        // The navigator gets first claim on the update. When it returns true, the picture and find
        // lists are not touched, but the play list refresh and the new game still follow.
        val srcInfo = presenter.saveSvgVideoUnlocked(svgKey)
        val close = navigator != null && navigator!!.onNotifyItemChanged(svgKey, srcInfo)
        if (!close) {
            var position = presenter.markSvgInfosVideoUnlocked(svgKey)
            if (position > -1) {
                zoomController?.onNotifyItemChanged(position)
            }
            position = presenter.markFindInfosVideoUnlocked(svgKey)
            if (position > -1) {
                toolCallback?.onNotifyItemChanged(position)
            }
        }
        if (presenter.markPlayInfosVideoUnlocked(svgKey)) {
            viewCallback?.onNotifyItemChanged()
        }
        onClickStartGame(svgKey, srcInfo.svgPath, UUID.randomUUID().toString(), true)
    }

    override fun onClickDeleteGame(svgKey: String, playKey: String) {
        Analytics.report()
        // Deletion waits for the positive button. Both button colours are set after show, because
        // AlertDialog returns its buttons only once the dialog has been shown.
        val dialog = AlertDialog.Builder(context)
            .setMessage(R.string.dialog_tip_del)
            .setPositiveButton(R.string.app_yes_big) { dialogInterface: DialogInterface, which: Int ->
                Analytics.report()
                deletePlay(svgKey, playKey)
                dialogInterface.dismiss()
            }
            .setNegativeButton(R.string.app_cancel_big) { dialogInterface: DialogInterface, which: Int ->
                Analytics.report()
                dialogInterface.dismiss()
            }
            .create()
        val closeColor = ContextCompat.getColor(context, R.color.color_5840FF)
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(closeColor)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(closeColor)
    }

    override fun onUpPlayInfo(playKey: String) {
        // Resets the play for this key in the presenter, then refreshes the whole play view.
        presenter.resetPlaySvg(playKey)
        viewCallback?.onNotifyItemChanged()
    }

    override fun onStartTimeDown(svgKey: String, preImg: String) {
        // The controller calls back into onTick with this activity as its listener. A second call
        // while the countdown runs does nothing.
        if (countdownTimer == null) {
            countdownTimer = CountdownController(this)
        }
        if (countdownTimer!!.isRunning) return
        val now = Time()
        now.setToNow()
        // Time left until the end of the day, plus two seconds
        val countdown = (23 - now.hour) * 60 * 60 * 1000L + (59 - now.minute) * 60 * 1000L + (59 - now.second) * 1000L + 2000L
        // Example: at 10:15:20 this gives 13 h + 44 min + 39 s + 2 s = 49,481,000 ms. At 23:59:30
        // it gives 31,000 ms.
        if (countdown > 0) {
            countdownTimer!!.start(countdown, 1000L)
            // The tab 0 badge is raised 50 ms later, and only when another tab is current.
            if (getCurrentItem() != 0) {
                tabPager!!.postDelayed({ showMsgRed() }, 50)
            }
        }
    }

    override fun onUpSvgInfo(svgKey: String) {
        val svgInfo = presenter.getSvgInfo(svgKey)
        // Same navigator-first rule as onWatchVideo: if the navigator handles the change, the list
        // positions are not recomputed.
        val close = navigator != null && navigator!!.onNotifyItemChanged(svgKey, svgInfo)
        if (!close) {
            var position = presenter.updateSvgPlayPosition(svgInfo)
            if (position > -1) {
                zoomController?.onNotifyItemChanged(position)
            }
            position = presenter.updateFindSvg(svgInfo)
            if (position > -1) {
                toolCallback?.onNotifyItemChanged(position)
            }
        }
    }

    override fun onClickStartGame(svgKey: String, filePath: String, playKey: String, isNewGame: Boolean) {
        Analytics.report()
        // Game starts reuse one PolyDrawView while its weak reference holds. The event log records
        // the picture key under "name".
        if (previewView?.get() == null) {
            previewView = WeakReference(PolyDrawView(context, rootLayout!!, this))
        }
        previewView!!.get()!!.startGame(svgKey, filePath, playKey, isNewGame)
        EventTracker.logEvent(context, context.getString(R.string.umeng_RES_GAME_NUM), "name", svgKey)
    }

    override fun onClickSale() {
        Analytics.report()
    }

    override fun onTestDoneAll() {
        // Thumbnails are generated with the argument 2. The activity restarts in the callback
        // passed to generateAll.
        SvgThumbnailCache.generateAll(2) { restartActivity() }
    }

    private fun restartActivity() {
        // A new MainActivity is started before this one finishes.
        safeStartActivity(this, Intent(context, MainActivity::class.java))
        finish()
    }

    override fun onClickCourse() {
        Analytics.report()
        safeStartActivity(context, Intent(context, CourseActivity::class.java))
    }

    override fun onClickSub() {
        Analytics.report()
        // The subscribe panel, like the about and settings panels below, is rebuilt when collected
        // and then entered.
        if (loadingView?.get() == null) {
            loadingView = WeakReference(SubscribePanel(context, rootLayout!!, this))
        }
        loadingView!!.get()!!.onEnter()
    }

    override fun onClickAbout() {
        Analytics.report()
        if (dialogView?.get() == null) {
            dialogView = WeakReference(AboutPanel(context, rootLayout!!))
        }
        dialogView!!.get()!!.onEnter()
    }

    override fun onClickMineSet() {
        Analytics.report()
        if (syncView?.get() == null) {
            syncView = WeakReference(SettingsPanel(context, rootLayout!!, this))
        }
        syncView!!.get()!!.onEnter()
    }

    override fun onReallyShowInterstitial() {
        // No interstitial appears before the first resume, and only when ads are enabled and one
        // is ready. A loading dialog runs first. Ads are checked again after it closes, because
        // the enabled state can change in the meantime.
        if (started) {
            if (AdManager.isAdsEnabled() && AdManager.isInterstitialReady()) {
                LoadingDialog.show(context, object : LoadingDialog.DismissCallback {
                    override fun onFinished() {
                        if (AdManager.isAdsEnabled()) {
                            ads.showAd(AdType.INTERSTITIAL) {
                                EventTracker.logEvent("v8trmw")
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onClickShare(playKey: String) {
        // Share opens the video view for that play key. onPause and onResume pause and resume it.
        if (playView?.get() == null) {
            playView = WeakReference(PlayView(context, rootLayout!!, this))
        }
        playView!!.get()!!.showVideo(playKey)
    }

    override fun onClickWeb(title: String, htmlPath: String) {
        Analytics.report()
        // The title is not used; only the path is opened through LocaleHelper.
        LocaleHelper.openUrl(context, htmlPath)
    }

    fun deletePlay(svgKey: String, playKey: String) {
        // Order: reset the picture's play, remove it from the play list, then let the navigator
        // claim the change. Only if the navigator does not claim it are the find and picture lists
        // updated.
        presenter.resetSvgPlay(svgKey, playKey)
        val removedIndex = presenter.removePlayIndex(playKey)
        if (removedIndex > -1) {
            viewCallback?.onNotifyItemRemoveChanged(removedIndex)
        }
        val close = navigator != null && navigator!!.onNotifyItemRemoveChanged(svgKey, playKey)
        if (!close) {
            val playInfoPosition = presenter.updatePlayForSvg(svgKey, playKey)
            if (playInfoPosition > -1) {
                toolCallback?.onNotifyItemChanged(playInfoPosition)
            }
            val svgListPosition = presenter.clearSvgPlay(svgKey)
            if (svgListPosition > -1 && zoomController != null) {
                zoomController!!.onNotifyItemChanged(svgListPosition)
            }
        }
    }

    override fun getCurrentItem(): Int {
        return tabPager!!.currentItem
    }

    override fun getController(): ZoomController? {
        return zoomController
    }

    override fun getToolState(): ToolCallback? {
        return toolCallback
    }

    override fun getNavigator(): Navigator? {
        return navigator
    }

    override fun getPanel(): EditPanel? {
        return editPanel
    }

    override fun onClickMoreTheme() {
        Analytics.report()
        tabPager!!.setCurrentTab(1)
        intListener?.onSkipPositionFragment(1)
    }

    override fun onCheckShowRate() {
        // The rate prompt appears only when isShowRate passes and rootLayout holds no child view,
        // so it does not open over a panel.
        if (isShowRate()) {
            if (rootLayout!!.childCount == 0) {
                showRateDialog()
            }
        }
    }

    override fun onNewestViewDismiss() {
        // Undoes the hiding done in showTip, but only if the find tab is still current.
        if (tabPager!!.currentItem == 0) {
            toolCallback?.onFirstImageDisplayChange(true)
        }
    }

    override fun isShowSale(): Boolean {
        return busy
    }

    override fun onShowBanner(): Boolean {
        // Returns whether a banner was requested, as decided by AdManager.shouldShowBanner.
        if (AdManager.shouldShowBanner()) {
            ads.showAd(AdType.BANNER)
            return true
        }
        return false
    }

    override fun getFindInfoList(): List<*>? {
        return presenter.getFindInfos()
    }

    override fun getThemeInfoList(): List<*>? {
        return presenter.getThemeInfos()
    }

    override fun getFindFmgFirstImageInfo(): IntArray? {
        // Returns null when no tool callback is registered.
        return if (toolCallback != null) {
            toolCallback!!.firstImageInfo
        } else null
    }

    override fun getSvgInfoList(): List<*>? {
        return presenter.getSvgInfos()
    }

    override fun getPlayInfoList(): List<*>? {
        return presenter.getPlayInfos()
    }

    override fun setNavigator(navigator: Navigator?) {
        this.navigator = navigator
    }

    override fun setViewCallback(callback: ViewCallback?) {
        viewCallback = callback
    }

    override fun setIntListener(listener: IntListener?) {
        intListener = listener
    }

    override fun setController(controller: ZoomController?) {
        zoomController = controller
    }

    override fun setPanel(listener: EditPanel?) {
        editPanel = listener
    }

    override fun setToolCallback(callback: ToolCallback?) {
        toolCallback = callback
    }

    override fun onClickBuyClue(x: Int, y: Int, callback: ClueView.ClueCallback?) {
        // The callback is passed only when the ClueView is created. While the weak reference still
        // holds it, later calls reuse that view with the callback it was built with.
        if (sizeView?.get() == null) {
            sizeView = WeakReference(ClueView(context, rootLayout!!, callback))
        }
        sizeView!!.get()!!.showAt(x, y)
    }

    override fun onImageUp(key: String) {
        // The downloaded theme image is marked in the presenter. Then each receiver that may show
        // it is told: the tool callback, the edit panel and an open theme view.
        presenter.markThemeImageDownloaded(key)
        toolCallback?.onThemeImageUp(key)
        editPanel?.onThemeImageUp(key)
        themeView?.get()?.onThemeChanged(key)
    }

    override fun onSubSuccess() {
        // After a subscription, the success dialog opens and all four registered list receivers
        // are fully refreshed.
        SuccessDialog(context).show()
        toolCallback?.onNotifyAll(false)
        viewCallback?.onNotifyItemChanged()
        zoomController?.onNotifyAll()
        navigator?.onNotifyAll()
    }

    override fun onSvgUp(svgKey: String) {
        // The refreshed info arrives in the callback and is passed on to handleSrcInfo.
        presenter.updateSvgAsync(svgKey) { srcInfoBean: EncoderSettings -> handleSrcInfo(svgKey, srcInfoBean) }
    }

    private fun handleSrcInfo(svgKey: String, srcInfoBean: EncoderSettings) {
        // The navigator goes first. If it does not claim the download, both mark calls report
        // positions through their callbacks to the zoom controller and the tool callback.
        val close = navigator != null && navigator!!.onDownloadSvgSuccess(svgKey, srcInfoBean)
        if (!close) {
            presenter.markSvgCopiesAt(svgKey, srcInfoBean.svgPath) { value: Int -> zoomController?.onDownloadSvgSuccess(value) }
            presenter.markSvgCopies(svgKey, srcInfoBean.svgPath) { value: Int -> toolCallback?.onDownloadSvgSuccess(value) }
        }
    }

    override fun onClickSvgInfo(
            svgKey: String, svgFilePath: String, preImgPath: String, playKey: String,
            isVideoUnLocked: Boolean, isNewest: Boolean, isDayVideoUnLocked: Boolean,
            isVideo: Boolean, isFree: Boolean
    ) {
        // Routing order matters. An unsubscribed user on today's newest picture goes to onClickNewestSvg
        // before any play checks.
        val subscribe = SPConfig.IS_SUBSCRIBE.value() as Boolean
        if (subscribe.not()) {
            if (isNewest) {
                onClickNewestSvg(svgKey)
                return
            }
        }

        // Any one of these opens the picture: free, subscribed, unlocked for the day, an unlocked
        // video picture, or Action.skipAction set. Example: a locked video picture with
        // isVideoUnLocked false falls through to the video lock.
        if (isFree || subscribe || isDayVideoUnLocked || (isVideo && isVideoUnLocked) || Action.skipAction) {
            showGame(svgKey, svgFilePath, playKey)
            return
        }

        // Otherwise a video picture shows the video lock, and anything else shows the subscribe
        // panel.
        if (isVideo) {
            showVideoLock(svgKey, preImgPath)
        } else {
            onClickSub()
        }
    }

    companion object {
        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
