/*
 * Shows a launch screen that plays a Lottie start animation and prepares bundled game resources,
 * then opens MainActivity. Two steps share the pendingLoadSteps counter: the animation side counts
 * down one second after the animation ends, or at once if loading fails, and the FileCallback
 * counts down on success or on error. The callback's work first runs one-time preference
 * migrations. It then either copies assets listed in a JSON config into SvgInfoDb and
 * ThemeRepository, or, once that copy has succeeded, repairs the stored records. Whichever step
 * finishes second starts MainActivity and finishes this screen.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.db.SvgInfoDb
import app.db.ThemeRepository
import app.util.FileUtils
import app.util.LogUtils
import app.util.LottieCache
import app.util.SimpleObserver
import app.util.SystemUiHelper
import task.FileCallback
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.color.crystal.zaldelia.MainApplication
import com.ixtafen.color.crystal.zaldelia.R
import com.ixtafen.color.crystal.zaldelia.config.SPConfig
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResBean
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResConfigBean
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ThemeBean
import com.ixtafen.color.crystal.zaldelia.ui.activity.base.EWDefaultBaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bumptech.glide.Glide
import io.reactivex.Emitter
import settings.EncoderSettings
import settings.PreviewSettings
import settings.Action
import app.ads3.DateUtils
import app.ads3.PathUtils as IgniteServiceManager
import app.ads3.LocaleHelper
import java.io.File
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

class LauncherActivity : EWDefaultBaseActivity() {
    // Both the start animation and the asset preparation must finish before MainActivity opens
    private val pendingLoadSteps = AtomicInteger(2)
    /**
     * Set in initViews; playStartAnimation dereferences it with !!, so initViews must have run
     * before initData.
     */
    private var animationView: LottieAnimationView? = null

    /**
     * If the config asset is empty, nothing is written and COPY_ASSETS_RES_RESULT stays false, so
     * the next launch takes the copy branch again.
     */
    private fun copyAssetsRes(context: Context) {
        val fileName = "inpoly_res_location.config"
        val data = FileUtils.readAsset(context, fileName)
        if (!TextUtils.isEmpty(data)) {
            val type = object : TypeToken<ResConfigBean>() {}.type
            val resConfigBean = Gson().fromJson<ResConfigBean>(data, type)
            val listSvg = ArrayList<EncoderSettings>(resConfigBean.extras.size)
            val afterUser = SPConfig.AFTER_17_USER.value<Int>() == 1
            for (bean in resConfigBean.extras) {
                val imgName = IgniteServiceManager.imageName(bean.img)
                val imgPath = IgniteServiceManager.imagePath(context, bean.img)
                // An entry is stored only when both its image and its name file copy; a failure on
                // either skips that entry and does not stop the loop.
                if (FileUtils.copyAsset(context, imgName, imgPath, false, true)) {
                    val nameName = IgniteServiceManager.nameFile(bean.name)
                    val namePath = IgniteServiceManager.namePath(context, bean.name)
                    if (FileUtils.copyAsset(context, nameName, namePath, false, true)) {
                        // The showAt value from the config is kept only for existing users whose
                        // AFTER_17_USER is 1. New users and all others get 0, which also leaves
                        // isShowed false.
                        val showAt = if (Action.isNewUser || !afterUser) 0L else bean.showAt
                        listSvg.add(buildGameRes(bean, imgPath, namePath, showAt))
                    }
                }
            }
            // The theme list is saved even when some or all theme images failed to copy; those
            // themes are simply left out.
            SvgInfoDb.getInstance().insertNewSvgInfos(listSvg)
            val listTheme = ArrayList<PreviewSettings>(resConfigBean.topics.size)
            for (themeBean in resConfigBean.topics) {
                val name = IgniteServiceManager.imageName(themeBean.img)
                val path = IgniteServiceManager.imagePath(context, themeBean.img)
                if (FileUtils.copyAsset(context, name, path, false, true)) {
                    listTheme.add(buildThemeRes(themeBean, path))
                }
            }
            ThemeRepository.getInstance().saveThemes(listTheme)
            // Set last, so an exception anywhere above leaves the flag false and the copy is
            // retried on a later launch.
            SPConfig.COPY_ASSETS_RES_RESULT.value(true)
        }
    }


    private fun startCopyAssetsAsync() {
        val fileCallback = object : FileCallback<Any>() {
            override fun onSuccess() {
                onLoadStepDone()
            }

            override fun onError(e: Throwable) {
                LogUtils.logError("onError", e.message)
                onLoadStepDone()
            }

            override fun onStart(emitter: Emitter<Any>) {
                // Runs before the copy, so AFTER_17_USER is already decided when copyAssetsRes
                // reads it. For example, a user who is not new and has no stored SVG info gets 1,
                // so copyAssetsRes keeps each bean's showAt.
                migrateSettings()
                val result = SPConfig.COPY_ASSETS_RES_RESULT.value() as Boolean
                if (!result) {
                    // A fresh copy writes clean records, so the repair in fixBateUserData is
                    // turned off before it could ever run.
                    SPConfig.FIX_BATE_USER_DB.value(false)
                    copyAssetsRes(context.applicationContext)
                } else {
                    fixBateUserData()
                    cacheSvgFiles()
                }
                emitter.onComplete()
            }
        }
    }

    /**
     * One-shot repair: clears isDayVideoUnLocked on the records returned for the range between now
     * and a fixed calendar moment, then resets the flag so it never repeats.
     */
    private fun fixBateUserData() {
        val fixResult = SPConfig.FIX_BATE_USER_DB.value() as Boolean
        if (fixResult) {
            val timeMillis = System.currentTimeMillis()
            val calendar = Calendar.getInstance()
            calendar.set(2018, 9, 1, 0, 0, 10)
            val svgInfoList = SvgInfoDb.getInstance().getVisibleInTimeRange(timeMillis, calendar.timeInMillis)
            for (bean in svgInfoList) {
                bean.isDayVideoUnLocked = false
            }
            SvgInfoDb.getInstance().saveSvgInfoList(svgInfoList)
            SPConfig.FIX_BATE_USER_DB.value(false)
        }
    }

    /**
     * Repoints srcImgPath to the file built from the svgKey passed through
     * LocaleHelper.stripCopySuffix plus ".png", but only when the stored path is not already
     * contained in that path (case-sensitive) and the new file exists.
     */
    private fun cacheSvgFiles() {
        val list = SvgInfoDb.getInstance().allSvgInfo
        val needCacheList = ArrayList<EncoderSettings>()
        val cacheNameList = ArrayList<EncoderSettings>()
        list.forEach {
            val context = MainApplication.getInstance()
            val svgKey = it.svgKey
            val path: String = IgniteServiceManager.imagePath(context, "${LocaleHelper.stripCopySuffix(svgKey)}.png")
            if (!path.contains(it.srcImgPath, false)) {
                cacheNameList.add(it)
                if (File(path).exists()) {
                    it.srcImgPath = path
                    needCacheList.add(it)
                }
            }
        }
        if (needCacheList.isNotEmpty()) {
            SvgInfoDb.getInstance().saveSvgInfoList(needCacheList)
            // Glide's disk cache is cleared only if every mismatched entry was found on disk.
            if (cacheNameList.size == needCacheList.size) {
                // Glide requires clearDiskCache to run off the main thread.
                Glide.get(MainApplication.getInstance())
                        .clearDiskCache()
            }
        }
    }

    /**
     * Each block is guarded by a flag and then resets that flag, so the migration runs at most
     * once per install.
     */
    private fun migrateSettings() {
        if (SPConfig.IS_SUBSCRIBE.value() as Boolean) {
            SPConfig.setSubscribeState(true, true)
        }
        if (SPConfig.CHECK_IS_LOW_1_0_1_USER.value() as Boolean) {
            val isFirstGame = SPConfig.IS_FIRST_GAME.value() as Boolean
            // First-game users get a zoom-hint count of 3 and the course shown; everyone else gets
            // 0 and no course.
            SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value(if (isFirstGame) 3 else 0)
            SPConfig.IS_SHOW_COURSE.value(isFirstGame)
            SPConfig.CHECK_IS_LOW_1_0_1_USER.value(false)
        }
        if (SPConfig.CHECK_IS_LOW_1_0_2_USER.value() as Boolean) {
            val isFirstGame = SPConfig.IS_FIRST_GAME.value() as Boolean
            if (isFirstGame) {
                SPConfig.IS_OPEN_VIBRATE.value(false)
            }
            // Records 1 for first-game users, whose vibration is also turned off above, and 2 for
            // all others.
            SPConfig.CHECK_VIBRATE_VERSION_USER_STATE.value(if (isFirstGame) 1 else 2)
            SPConfig.CHECK_IS_LOW_1_0_2_USER.value(false)
        }
        if (SPConfig.AFTER_17_USER.value<Int>() == -1) {
            val isNewUser = Action.isNewUser
            // -1 marks the value as unset. New users and users with any stored SVG info get 0;
            // only an existing user with an empty table gets 1.
            SPConfig.AFTER_17_USER.value(if (isNewUser) 0 else if (SvgInfoDb.getInstance().allSvgInfo.size > 0) 0 else 1)
            // Sets the last-update time to the start of yesterday: today's start minus 86,400,000
            // ms.
            SPConfig.GET_LAST_UP_SVG_TIME.value(DateUtils.todayStart() - 24 * 60 * 60 * 1000)
        }
    }

    /**
     * Only called after both files were copied, which is why isExistsSvgFile is fixed to true and
     * the unlock flags start false.
     */
    private fun buildGameRes(bean: ResBean, imagePath: String, namePath: String, adjustedShowAt: Long): EncoderSettings {
        return EncoderSettings().apply {
            svgKey = bean.code
            fileName = bean.name
            version = bean.version
            theme = bean.theme
            // showAt keeps the raw config showAt, while newShowTime gets the adjusted one.
            showAt = bean.showAt
            srcImgPath = imagePath
            svgPath = namePath
            isFree = bean.isFree
            isVideo = bean.isCanVideo
            playImgPath = ""
            playKey = ""
            isVideoUnLocked = false
            isDayVideoUnLocked = false
            isExistsSvgFile = true
            isEncryption = bean.isEncryption
            newShowTime = adjustedShowAt
            // Example: adjustedShowAt 0 gives isShowed false; any non-zero value such as 1500
            // gives true.
            isShowed = adjustedShowAt != 0L
        }

    }

    override fun getLayoutResId(): Int {
        // Sets immersive mode as a side effect before handing back the layout.
        SystemUiHelper.setImmersiveMode(window, 0, true)
        return R.layout.activity_launcher
    }

    override fun initViews() {
        animationView = findViewById(R.id.la_anim)
    }

    override fun initData(bundle: Bundle?) {
        playStartAnimation()
        startCopyAssetsAsync()
    }

    /**
     * Left empty so Back cannot close the launcher while steps are still pending.
     */
    override fun onBackPressed() {
    }

    private fun playStartAnimation() {
        // The listener is attached before loading, so an animation that plays right away still
        // reports its end.
        animationView!!.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Holds the last frame for one second before this step counts as done.
                animationView!!.postDelayed({ onLoadStepDone() }, 1000)
            }
        })
        LottieCache.loadAnimation(context!!, "anim/start.json", LottieCache.CacheStrategy.Weak, object : SimpleObserver() {
            override fun onFailure(e: Throwable) {
                // A missing or broken animation still counts its step, so launch is not blocked.
                onLoadStepDone()
            }

            override fun onValue(value: Any?) {
                showComposition(value as LottieComposition)
            }

            private fun showComposition(composition: LottieComposition) {
                animationView!!.setComposition(composition)
                animationView!!.playAnimation()
            }
        })
    }

    private fun onLoadStepDone() {
        // Callbacks may arrive on different threads. Only the call that brings the count from 1 to
        // 0 launches, so MainActivity opens once. For example, animation end gives 1, then copy
        // success gives 0 and starts it.
        if (pendingLoadSteps.decrementAndGet() == 0) {
            startActivity(Intent(context, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Called only after the theme image copied, hence isExistImg is true.
     */
    private fun buildThemeRes(bean: ThemeBean, imagePath: String): PreviewSettings {
        return PreviewSettings().apply {
            theme = bean.name
            language = bean.nameLanguage
            bgColor = bean.bgColor
            btColor = bean.btColor
            showAt = bean.showAt
            imgPath = imagePath
            isExistImg = true
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Height 0 means the window is not laid out yet, so the measurement is skipped.
        if (hasFocus && window.decorView.height > 0) {
            val view = findViewById<View>(R.id.view)!!
            val loc = IntArray(2)
            view.getLocationInWindow(loc)
            // Accepts the view's window Y as the status-bar height only if it lies in the top
            // tenth. For example, with a decor height of 2000, a Y of 72 is accepted and a Y of
            // 300 is ignored.
            if (loc[1] < window.decorView.height / 10) {
                SystemUiHelper.updateStatusBarHeight(loc[1])
            }
        }
    }

    companion object
}
