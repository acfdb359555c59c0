/*
 * Loads picture, theme, play and feed lists from the local databases and keeps in-memory lists of
 * them for an editor view, then applies remote resource and correction configs. Background work
 * posts its results as Message codes to a main-looper Handler, and MessageHandler fills or
 * prepends the four LinkedLists and notifies the view parts. loadFindInfos ends with code 1005.
 * That code refreshes the view and starts loadOnlineRes, which compares remote config versions
 * with stored ones and downloads the correction file, the resource file or both. Those steps
 * update the databases and send the 2001–2003 codes. Construction also checks billing state and
 * registers a local broadcast receiver, which the owner must release with unregisterReceiver.
 */
package com.ixtafen.color.crystal.zaldelia.ui.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.FileUtils
import app.util.LogUtils
import app.util.NetworkUtils
import com.ixtafen.color.crystal.zaldelia.MainApplication
import com.ixtafen.color.crystal.zaldelia.config.SPConfig
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean
import com.ixtafen.color.crystal.zaldelia.model.errRes.ErrConfigList
import com.ixtafen.color.crystal.zaldelia.model.errRes.SvgErrBean
import com.ixtafen.color.crystal.zaldelia.model.errRes.ThemeErrBean
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ConfigVersion
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResBean
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResConfigBean
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ThemeBean
import com.zaldelia.google.bilinig2.BillingManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import task.FileCallback as FileObservable
import billing.SubscriptionRepo
import feedback.callback.FeedbackCallback
import download.DownloadTasks
import io.reactivex.Emitter
import org.json.JSONException
import app.editor.EditorView
import app.editor.ResultCallback
import settings.Action
import app.ads3.DateUtils
import app.ads3.LocaleHelper
import app.ads3.PathUtils
import app.db.PlayInfoDb
import app.db.SvgInfoDb
import app.db.ThemeRepository
import settings.ExportSettings as PlayInfoBean
import settings.EncoderSettings as SvgInfoBean
import settings.PreviewSettings as ThemeInfoBean
import java.io.File
import java.util.Calendar
import java.util.LinkedList
import java.util.UUID

/**
 * context is used for local broadcasts, save paths and network checks. mainView receives refresh,
 * insert and notify-all calls, and its callbacks for broadcasts.
 */
class MainPresenter(private val context: Context, private val mainView: EditorView) {

    /**
     * Picture beans for the picture list, newest first. Code 1001 appends to it and 2001 prepends.
     * The getters hand out this live list, so callers see every later change.
     */
    private val svgInfos: LinkedList<SvgInfoBean> = LinkedList()
    /**
     * Theme beans, filled by code 1002 and prepended by 2002. loadThemeInfos reads its first
     * showAt.
     */
    private val themeInfos: LinkedList<ThemeInfoBean> = LinkedList()
    /**
     * Play beans, filled by code 1003. addPlayFromSvg inserts at the front and removePlayIndex
     * removes by playKey.
     */
    private val playInfos: LinkedList<PlayInfoBean> = LinkedList()
    /**
     * Mixed feed of picture and theme entries. Code 1004 appends up to 30 entries and 2003
     * replaces the whole list with up to 30.
     */
    private val findInfos: LinkedList<FindInfoBean> = LinkedList()
    private val receiver: ActionReceiver = ActionReceiver()

    /**
     * Initializers run in declaration order, so billing starts before handler is assigned.
     * setupBilling never uses handler.
     */
    init {
        setupBilling()
    }

    /**
     * Bound to the main looper, so every list change made in MessageHandler runs on the main
     * thread, in the order the messages were sent.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), MessageHandler())

    /**
     * Registered at construction, after handler exists. Each presenter must later call
     * unregisterReceiver.
     */
    init {
        registerReceiver()
    }

    /**
     * The getter runs on every access and looks up the billing manager for the shared listenerKey
     * each time.
     */
    private val billingInstance: BillingManager
        get() {
            return SubscriptionRepo.billingManager.withKey(listenerKey)
        }

    /**
     * 谷歌支付
     */
    private fun setupBilling() {
        // When the manager is not ready, it connects and calls setupBilling again only on success.
        // A failed connect is not retried here.
        if (!billingInstance.isReady) {
            billingInstance.connect { ok, msg ->
                if (ok) {
                    setupBilling()
                }
            }
        } else {
            // Any returned subscription acknowledges the unacknowledged ones and stores the
            // subscribed state as (true, true). An empty result keeps the first flag at its stored
            // IS_USE_SUB value and sets the second to false. A failed query changes nothing.
            billingInstance.querySubsPurchases { ok, msg, purchases ->
                if (ok) {
                    if (purchases.isNotEmpty()) {
                        for (e in purchases) {
                            if (!e.isAcknowledged) {
                                billingInstance.acknowledgePurchase(e, null, null)
                            }
                        }
                        SPConfig.setSubscribeState(true, true)
                    } else {
                        SPConfig.setSubscribeState(SPConfig.IS_USE_SUB.value<Boolean>(), false)
                    }
                }
            }

            // Each in-app purchase adds hint clues by its first product id: 30, 200 or 1600. The
            // purchase is then consumed so it can be bought again. Other product ids are ignored
            // and not consumed.
            billingInstance.queryInAppPurchases { ok, msg, purchases ->
                if (ok) {
                    val num = SPConfig.GAME_CLUE_NUMBER.value<Int>()
                    for (e in purchases) {
                        val productId = e.products[0]
                        when (productId) {
                            "tip_level1" -> {
                                SPConfig.GAME_CLUE_NUMBER.value(num + 30)
                                billingInstance.consumePurchase(e, null, null)
                            }
                            "tip_level2" -> {
                                SPConfig.GAME_CLUE_NUMBER.value(num + 200)
                                billingInstance.consumePurchase(e, null, null)
                            }
                            "tip_level3" -> {
                                SPConfig.GAME_CLUE_NUMBER.value(num + 1600)
                                billingInstance.consumePurchase(e, null, null)
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Applies a downloaded correction file at path to the database and the in-memory beans. Once
     * the file yields data, it stores ver as the correction file version and tells every view part
     * to redraw. callback receives onSuccess(0) whether or not anything was applied.
     */
    private fun refreshErrGameRes(ver: Int, path: String, callback: ResultCallback<Int>?) {
        object : FileObservable<Boolean>() {
            override fun onNext(res: Boolean) {
                if (res!!) {
                    SPConfig.NET_SVG_ERR_FILE_VERSION.value(ver)
                    // Each view part can be null, so each is notified only when present.
                    if (mainView.toolState != null) {
                        mainView.toolState.onNotifyAll(false)
                    }
                    if (mainView.controller != null) {
                        mainView.controller.onNotifyAll()
                    }
                    if (mainView.panel != null) {
                        mainView.panel.onNotifyAll()
                    }
                    if (mainView.navigator != null) {
                        mainView.navigator.onNotifyAll()
                    }
                }
                callback?.onSuccess(0)
            }

            @Throws(JSONException::class)
            override fun subscribe(g: Emitter<Boolean>?) {
                super.subscribe(g)
                // The file is read inside subscribe, so an exception from reading or parsing
                // leaves subscribe before it emits.
                val responseContent = FileUtils.readText(path, "UTF-8")
                // Empty content or null data emits false: the err file version stays and the
                // callback still fires.
                if (!TextUtils.isEmpty(responseContent)) {
                    val gson = Gson()
                    val gameBean = gson.fromJson<ErrConfigList>(responseContent, object : TypeToken<ErrConfigList>() {}.type)
                    if (gameBean?.data != null) {
                        // The stored child version must exist and be numeric, or the cast or !!
                        // throws.
                        val newChildVer = (SPConfig.NET_SVG_ERR_CHILD_VERSION.value<Any>()!! as Number).toInt()
                        val temList: MutableList<SvgInfoBean> = ArrayList()
                        val changedThemes: MutableList<ThemeInfoBean> = ArrayList()
                        // Holds the version of the last newer batch in file order. With a stored
                        // value of 3 and batches 4, 6 and 5, it ends at 5.
                        var newestVer = newChildVer
                        for (errResBean in gameBean.data!!) {
                            // Only batches newer than the stored child version are applied. Older
                            // or equal ones are skipped entirely.
                            if (errResBean.version > newChildVer) {
                                newestVer = errResBean.version
                                if (errResBean.extras != null) {
                                    for (errSvg in errResBean.extras!!) {
                                        var has = false
                                        val svgInfo = SvgInfoDb.getInstance().getSvg(errSvg.code)
                                        // A database record whose theme is not "default" is
                                        // updated directly. Otherwise the in-memory bean with that
                                        // key is updated, and the database record is used only
                                        // when none is in memory. Keys found in neither place are
                                        // skipped.
                                        if (svgInfo != null && !"default".equals(svgInfo.theme, ignoreCase = true)) {
                                            applySvgErr(errSvg, svgInfo)
                                            temList.add(svgInfo)
                                            continue
                                        } else {//数据库中没有，检查是否已在线上获取到
                                            for (e in svgInfos) {
                                                if (e.svgKey == errSvg.code) {
                                                    applySvgErr(errSvg, e)
                                                    temList.add(e)
                                                    has = true
                                                    break
                                                }
                                            }
                                        }

                                        if (svgInfo != null && !has) {
                                            applySvgErr(errSvg, svgInfo)
                                            temList.add(svgInfo)
                                        }
                                    }
                                }
                                if (errResBean.topics != null) {
                                    for (errTheme in errResBean.topics!!) {
                                        // In-memory themes are patched first, stopping at the
                                        // first name match. The database copy is then patched
                                        // separately and queued for one updateThemes call.
                                        for (e in themeInfos) {
                                            if (e.theme == errTheme.name) {
                                                applyThemeErr(errTheme, e)
                                                break
                                            }
                                        }
                                    }
                                    for (errTheme in errResBean.topics!!) {
                                        val themeInfo = ThemeRepository.getInstance().getThemeByName(errTheme.name)
                                        if (themeInfo != null) {
                                            applyThemeErr(errTheme, themeInfo)
                                            changedThemes.add(themeInfo)
                                        }
                                    }
                                }
                            }
                        }
                        // All changed pictures are saved in one call before their images are
                        // replaced.
                        if (temList.size > 0) {
                            SvgInfoDb.getInstance().saveSvgInfoList(temList)
                            for (e in temList) {
                                // isExistsSvgFile is false for every bean renamed by applySvgErr. Its
                                // saved image is deleted and fetched again under the new fileName.
                                if (!e.isExistsSvgFile) {
                                    val imgPath = PathUtils.getSavePath(context, e.fileName)
                                    val svgImg = File(imgPath)
                                    svgImg.delete()
                                    DownloadTasks.downloadSvg(e.svgKey, e.fileName)
                                }
                            }
                        }
                        if (changedThemes.size > 0) {
                            ThemeRepository.getInstance().updateThemes(changedThemes)
                        }
                        // Stored even when no bean matched, so the same batches are not applied
                        // again.
                        SPConfig.NET_SVG_ERR_CHILD_VERSION.value(newestVer)
                        g!!.onNext(true)
                        return
                    }
                }
                g!!.onNext(false)
            }
        }
    }

    /**
     * Reads a downloaded resource file and inserts its pictures and themes into the databases.
     * Nothing is emitted to g. Empty content or a null parse result returns with no version
     * change, so the same version is tried again on a later check.
     */
    private fun insertGameRes(ver: Int, path: String) {
        object : FileObservable<Any?>() {
            @Throws(JSONException::class)
            override fun subscribe(g: Emitter<Any?>?) {
                super.subscribe(g)
                val responseContent = FileUtils.readText(path, "UTF-8")
                if (TextUtils.isEmpty(responseContent)) {
                    return
                }
                val gson = Gson()
                val gameBean = gson.fromJson<ResConfigBean>(responseContent, object : TypeToken<ResConfigBean>() {}.type)
                gameBean ?: return
                var svgResult = false
                var themeResult = false
                if (gameBean.extras != null) {
                    val list: MutableList<SvgInfoBean> = ArrayList(gameBean.extras.size)
                    for (info in gameBean.extras) {
                        // Each picture's source image path is built from its img field under the
                        // application's file path.
                        val imgPath = PathUtils.getFilePath(MainApplication.getInstance(), info.img)
                        list.add(toSvgInfo(info, imgPath))
                    }
                    svgResult = SvgInfoDb.getInstance().insertNewSvgInfos(list)
                }
                if (gameBean.topics != null) {
                    val list: MutableList<ThemeInfoBean> = ArrayList(gameBean.topics.size)
                    for (info in gameBean.topics) {
                        list.add(toThemeInfo(info))
                    }
                    themeResult = ThemeRepository.getInstance().saveThemes(list)
                }
                // The version is stored only when at least one insert reports success. The
                // in-memory lists are then extended from the database and the feed is rebuilt
                // through code 2003.
                if (svgResult || themeResult) {
                    SPConfig.NET_SVG_FILE_VERSION.value(ver)
                    val newSvgInfos: MutableList<SvgInfoBean> = loadSvgInfos()
                    val newThemeInfos: MutableList<ThemeInfoBean> = loadThemeInfos()
                    buildFindInfos(newSvgInfos, newThemeInfos)
                }
            }
        }
    }

    /**
     * Builds the feed from full picture and theme lists and sends at most 30 entries as code 2003,
     * which replaces findInfos. When AFTER_17_USER is 1, themes are interleaved in picture order.
     * Otherwise both kinds are merged and sorted by showAt, newest first.
     */
    private fun buildFindInfos(newSvgInfos: List<SvgInfoBean>, newThemeInfos: List<ThemeInfoBean>) {
        var isNewGame = false
        val code = SPConfig.AFTER_17_USER.value<Int>()
        if (code != null && code == 1) {
            isNewGame = true
        }
        val tempList = LinkedList<FindInfoBean>()
        if (isNewGame) {
            // a theme entry after every six pictures
            for (e in newSvgInfos) {
                val svgEntry = FindInfoBean()
                svgEntry.type = FindInfoBean.TYPE_SVG
                svgEntry.obj = e
                svgEntry.showAt = e.showAt
                tempList.add(svgEntry)
                // tempList.size also counts the theme entries already added. With enough themes, a
                // theme lands after the 6th, 11th and 16th pictures (sizes 6, 12 and 18), and so
                // on. When themes run out, pictures continue without them.
                if (tempList.size % 6 == 0) {
                    val index = tempList.size / 6 - 1
                    if (index < newThemeInfos.size) {
                        val themeEntry = FindInfoBean()
                        themeEntry.type = FindInfoBean.TYPE_THEME
                        themeEntry.showAt = newThemeInfos[index].showAt
                        themeEntry.obj = newThemeInfos[index]
                        tempList.add(themeEntry)
                    }
                }
            }
        } else {
            for (e in newThemeInfos) {
                val themeEntry = FindInfoBean()
                themeEntry.type = FindInfoBean.TYPE_THEME
                themeEntry.showAt = e.showAt
                themeEntry.obj = e
                tempList.add(themeEntry)
            }
            for (e in newSvgInfos) {
                val svgEntry = FindInfoBean()
                svgEntry.type = FindInfoBean.TYPE_SVG
                svgEntry.obj = e
                svgEntry.showAt = e.showAt
                tempList.add(svgEntry)
            }
            tempList.sortWith(Comparator { c1: FindInfoBean, c2: FindInfoBean ->
                compareFindInfos(c1, c2)
            })
        }
        // The 30-entry cut happens after reordering, so the first two entries are already settled.
        orderFindInfos(tempList)
        // subList is a view of tempList and is handed to the handler. MessageHandler copies its
        // elements into findInfos.
        sendMessage(2003, tempList.subList(0, if (tempList.size <= 30) tempList.size else 30))
    }

    /**
     * Maps a remote picture entry to a new, not-yet-downloaded bean. Play fields are empty and the
     * video unlock is false. path becomes srcImgPath.
     */
    private fun toSvgInfo(info: ResBean, path: String): SvgInfoBean {
        val bean = SvgInfoBean()
        bean.svgKey = info.code
        bean.version = info.version
        bean.fileName = info.name
        bean.theme = info.theme
        bean.showAt = info.showAt
        bean.srcImgPath = path
        bean.svgPath = ""
        bean.isFree = info.isFree
        bean.isVideo = info.isCanVideo
        bean.playImgPath = ""
        bean.playKey = ""
        bean.isVideoUnLocked = false
        // isDayVideoUnLocked starts true for every picture whose theme is not "default".
        bean.isDayVideoUnLocked = !"default".equals(bean.theme, ignoreCase = true)
        bean.isExistsSvgFile = false
        bean.isEncryption = info.isEncryption
        return bean
    }

    /**
     * obj is left unset for null, so the handler gets a message with only what.
     */
    private fun sendMessage(what: Int, obj: Any?) {
        val message = handler.obtainMessage()
        message.what = what
        if (obj != null) {
            message.obj = obj
        }
        handler.sendMessage(message)
    }

    /**
     * Maps a remote theme entry. Fields not set here keep the bean's defaults.
     */
    private fun toThemeInfo(info: ThemeBean): ThemeInfoBean {
        val theme = ThemeInfoBean()
        theme.theme = info.name
        theme.language = info.nameLanguage
        theme.bgColor = info.bgColor
        theme.btColor = info.btColor
        theme.showAt = info.showAt
        return theme
    }

    /**
     * Returns the in-memory pictures plus newly due ones, new ones first. This is used after an
     * online insert. When AFTER_17_USER is 1 outside review mode, it pulls unshown pictures for
     * the missed days. Otherwise it queries the database by time and sends the new ones as code
     * 2001.
     */
    private fun loadSvgInfos(): MutableList<SvgInfoBean> {
        val code = SPConfig.AFTER_17_USER.value<Int>()
        if (code != null && code == 1 && !Action.isReviewMode) {
            val newSvgInfos: MutableList<SvgInfoBean> = ArrayList()
            newSvgInfos.addAll(svgInfos)
            // Mirrors the same block in loadFindInfos. Both pick and stamp the day's pictures the
            // same way, so a change to one needs the same change in the other.
            if (LocaleHelper.shouldUpdateSvg()) {
                val updateDay = LocaleHelper.daysSinceLastSvgUpdate
                val lastTime = SPConfig.GET_LAST_UP_SVG_TIME.value<Long>()
                val readPics: MutableList<SvgInfoBean> = ArrayList()
                // Starts the search at the later of the last update time minus 2999 ms and the
                // fixed start time.
                val lastInstallTime = if (lastTime > getFixedStartTime()) lastTime - 2999L else getFixedStartTime()
                // Asks for up to updateDay unshown pictures between that start and today's start
                // plus 86395000 ms.
                val storedPics = SvgInfoDb.getInstance().getUnshownInRangeLimited(DateUtils.todayStart() + 86395000L, lastInstallTime, updateDay)
                readPics.addAll(storedPics)
                val today = DateUtils.todayStart()
                // When fewer than updateDay were found, the ones found are stamped and saved at
                // once, and the shortfall is taken from unshown pictures after the fixed start.
                if (storedPics.size < updateDay) {
                    if (!storedPics.isEmpty()) {
                        var index = 0
                        for (e in storedPics) {
                            e.isShowed = true
                            // Stamps descend by list position. Three pictures get today+1000,
                            // today+999 and today+998 ms, so sorting by showAt newest-first keeps
                            // this order.
                            e.newShowTime = today + 1000L - index
                            e.showAt = e.newShowTime
                            index++
                        }
                        SvgInfoDb.getInstance().saveSvgInfoList(storedPics)
                    }
                    // Asks for exactly the missing count. With updateDay 5 and 2 found, it asks
                    // for 3.
                    val difPics = SvgInfoDb.getInstance().getUnshownAfter(getFixedStartTime(), updateDay - storedPics.size)
                    readPics.addAll(difPics)
                }
                if (!readPics.isEmpty()) {
                    // The day's pictures go before the in-memory ones. The pictures from the first
                    // query are stamped again with the same values, since they lead readPics.
                    newSvgInfos.addAll(0, readPics)
                    var index = 0
                    for (e in readPics) {
                        e.isShowed = true
                        e.newShowTime = today + 1000L - index
                        e.showAt = e.newShowTime
                        index++
                    }
                    SvgInfoDb.getInstance().saveSvgInfoList(readPics)
                    // Records today's start as the last update, and the next search begins from
                    // it.
                    SPConfig.GET_LAST_UP_SVG_TIME.value(DateUtils.todayStart())
                }
            }
            return newSvgInfos
        } else {
            // The query starts at the showAt of the first in-memory picture, or at 0 when
            // there is none. New batches are always prepended, so the first picture is the newest
            // added.
            val lastTime = if (svgInfos.size > 0) svgInfos[0].showAt else 0L
            // Fetches pictures with showAt from lastTime up to getTimeLimit().
            val timeInfos = SvgInfoDb.getInstance().getSvgInTimeRange(lastTime, getTimeLimit())
            val newTimeInfos: MutableList<SvgInfoBean> = ArrayList(timeInfos.size + svgInfos.size)
            newTimeInfos.addAll(svgInfos)
            if (timeInfos.size > 0) {
                newTimeInfos.addAll(0, timeInfos)
                var i = 0
                // The first new picture is left out of code 2001 when it falls within
                // isWithinRange. The returned list still includes it.
                if (timeInfos.size > 0 && isWithinRange(timeInfos[0].showAt)) {
                    i = 1
                }
                if (timeInfos.size > i) {
                    sendMessage(2001, timeInfos.subList(i, timeInfos.size))
                }
            }
            return newTimeInfos
        }
    }

    /**
     * Calendar set(year, month, day, hour, minute, second) keeps the current millisecond field.
     * Two calls can therefore differ by up to 999 ms, which matters for the strict comparisons
     * against it.
     */
    private fun getFixedStartTime(): Long {
        val cal = Calendar.getInstance()
        cal[2018, 9, 1, 0, 0] = 10
        return cal.timeInMillis
    }

    /**
     * Debug builds use a fixed later instant. Other builds use the later of the fixed instant and
     * the current time, so the limit is normally now.
     */
    private fun getTimeLimit(): Long {
        var timeLimit: Long
        if (Action.isDebug) {
            val cal = Calendar.getInstance()
            cal[2030, 9, 1, 0, 0] = 10
            timeLimit = cal.timeInMillis
        } else {
            val cal = Calendar.getInstance()
            cal[2018, 9, 1, 0, 0] = 10
            timeLimit = if (cal.timeInMillis < System.currentTimeMillis()) {
                System.currentTimeMillis()
            } else {
                cal.timeInMillis
            }
        }
        return timeLimit
    }

    /**
     * True only when DateUtils.isSameDay accepts the time and DateUtils.isDatePassed reports the
     * fixed date as passed.
     */
    private fun isWithinRange(time: Long): Boolean {
        if (DateUtils.isSameDay(time)) {
            if (DateUtils.isDatePassed(2018, 10, 1)) {
                return true
            }
        }
        return false
    }

    /**
     * Downloads the correction config and applies it with the given version. A download error goes
     * straight to callback.onError.
     */
    private fun downloadGameErrConfig(ver: Int, callback: ResultCallback<Int>?) {
        DownloadTasks.downloadErrConfig(object : ResultCallback<String> {
            override fun onSuccess(path: String) {
                try {
                    refreshErrGameRes(ver, path, callback)
                } catch (e: Exception) {
                    LogUtils.logError("downloadGameErrConfig", e.message)
                }
            }

            override fun onError(throwable: Throwable) {
                callback?.onError(throwable)
            }
        })
    }

    /**
     * Downloads the resource config and inserts it. Download errors are ignored, and the stored
     * version stays old, so a later check tries again.
     */
    private fun downloadGameResConfig(ver: Int) {
        DownloadTasks.downloadResConfig(object : ResultCallback<String> {
            override fun onSuccess(path: String) {
                try {
                    insertGameRes(ver, path)
                } catch (e: Exception) {
                    LogUtils.logError("downloadGameResConfig", e.message)
                }
            }

            override fun onError(throwable: Throwable) {}
        })
    }

    /**
     * Fetches themes newer than the first in-memory one, sorts them newest first, and sends them
     * as code 2002 to be prepended. It returns them placed before the in-memory themes.
     */
    private fun loadThemeInfos(): MutableList<ThemeInfoBean> {
        // themeInfos is treated as newest-first, so its first showAt is the lower bound of the
        // query, or 0 when the list is empty.
        val lastTime = if (themeInfos.size > 0) themeInfos[0].showAt else 0L
        val timeInfos = ThemeRepository.getInstance().getThemesInRange(lastTime, getTimeLimit())
        val newTimeInfos: MutableList<ThemeInfoBean> = ArrayList(timeInfos.size + themeInfos.size)
        newTimeInfos.addAll(themeInfos)
        if (timeInfos.size > 0) {
            timeInfos.sortWith(Comparator { c1: ThemeInfoBean, c2: ThemeInfoBean ->
                compareThemeInfos(c1, c2)
            })
            newTimeInfos.addAll(0, timeInfos)
            sendMessage(2002, timeInfos)
        }
        return newTimeInfos
    }

    private fun applySvgErr(errRes: SvgErrBean, target: SvgInfoBean?) {
        // A zero showAt, an empty string or a displayState of 0 leaves that field unchanged. A
        // displayState of -1 sets isHide and any other non-zero value clears it;
        // loadFindInfos drops plays of pictures with isHide. target must be non-null
        // whenever any field is set.
        if (errRes.showAt != 0L) {
            target!!.showAt = errRes.showAt
        }
        if (!TextUtils.isEmpty(errRes.name)) {
            target!!.fileName = errRes.name
            target.isExistsSvgFile = false
        }
        if (!TextUtils.isEmpty(errRes.theme)) {
            target!!.theme = errRes.theme
        }
        if (errRes.displayState != 0) {
            target!!.isHide = errRes.displayState == -1
        }
    }

    /**
     * Patches a theme in place. A zero showAt, an empty string or a displayState of 0 leaves that
     * field as it is. A displayState of -1 hides the theme and any other non-zero value shows it.
     */
    private fun applyThemeErr(errRes: ThemeErrBean, target: ThemeInfoBean) {
        if (errRes.showAt != 0L) {
            target.showAt = errRes.showAt
        }
        if (!TextUtils.isEmpty(errRes.nameLanguage)) {
            target.language = errRes.nameLanguage
        }
        if (!TextUtils.isEmpty(errRes.bgColor)) {
            target.bgColor = errRes.bgColor
        }
        if (!TextUtils.isEmpty(errRes.btColor)) {
            target.btColor = errRes.btColor
        }
        // A non-empty img sets the path to name + ".png" and starts a thumbnail download by name.
        // The img value itself is not stored.
        if (!TextUtils.isEmpty(errRes.img)) {
            target.imgPath = PathUtils.getFilePath(MainApplication.getInstance(), errRes.name + ".png")
            DownloadTasks.downloadThumbnail(errRes.name)
        }
        if (errRes.displayState != 0) {
            target.isHide = errRes.displayState == -1
        }
    }

    /**
     * Swaps the first two feed entries when a theme leads a picture and both pass isWithinRange.
     * Lists of one or zero entries stay as they are.
     */
    private fun orderFindInfos(list: MutableList<FindInfoBean>) {
        if (list.size > 1) {
            val aBean = list[0]
            val bBean = list[1]
            if (aBean.type == FindInfoBean.TYPE_THEME && bBean.type == FindInfoBean.TYPE_SVG) {
                if (isWithinRange(aBean.showAt) && isWithinRange(bBean.showAt)) {
                    list[0] = bBean
                    list[1] = aBean
                }
            }
        }
    }

    /**
     * Compares remote versions with stored ones: assets with the resource file version and model
     * with the correction file version. Only the steps whose version changed run. Equal versions
     * do nothing.
     */
    private fun checkConfigVersion(assets: Int, model: Int) {
        // Both stored versions must exist and be numeric, or this throws.
        val oldAssets = (SPConfig.NET_SVG_FILE_VERSION.value<Any>()!! as Number).toInt()
        val oldModel = (SPConfig.NET_SVG_ERR_FILE_VERSION.value<Any>()!! as Number).toInt()
        // When both versions changed, the err config runs first. The resource config follows on
        // either success or error of that step, also when the err file yields no data.
        if (oldAssets != assets && oldModel != model) {
            downloadGameErrConfig(model, object : ResultCallback<Int> {
                override fun onSuccess(result: Int?) {
                    try {
                        downloadGameResConfig(assets)
                    } catch (e: Exception) {
                        LogUtils.logError("checkConfigVersion", e.message)
                    }
                }

                override fun onError(throwable: Throwable) {
                    downloadGameResConfig(assets)
                    LogUtils.logError("onError", throwable.message)
                }
            })
        } else if (oldAssets != assets) {
            downloadGameResConfig(assets)
        } else if (oldModel != model) {
            downloadGameErrConfig(model, null)
        }
    }

    /**
     * Listens for the three local actions sent by the companion broadcast helpers.
     */
    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("action_refresh_adapter")
        filter.addAction("action_image_up")
        filter.addAction("action_svg_up")
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    /**
     * Must be called once when the presenter is discarded. The receiver holds the presenter and
     * its view.
     */
    fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    /**
     * Downloads the version file, stores the stop flag, then runs checkConfigVersion. Empty
     * content, a null parse result or a parse exception stops here with no version change.
     */
    private fun loadOnlineRes() {
        DownloadTasks.downloadConfig(object : ResultCallback<String> {
            override fun onSuccess(s: String) {
                val jsonStr = FileUtils.readFile(s)
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        val gson = Gson()
                        val version = gson.fromJson<ConfigVersion>(jsonStr, object : TypeToken<ConfigVersion>() {}.type)
                        if (version != null) {
                            // The stop flag stays false for any value other than 1. loadFindInfos
                            // reads it on a later load.
                            SPConfig.IS_STOP_UP_SVG.value(version.stop == 1)
                            checkConfigVersion(version.svg, version.err)
                        }
                    } catch (e: Exception) {
                        LogUtils.logError("loadOnlineRes fromJson", e.message)
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                LogUtils.logError("onError", throwable.message)
            }
        })
    }

    /**
     * Returns the live list, not a copy. It changes when main-looper messages arrive.
     */
    fun getSvgInfos(): List<SvgInfoBean> {
        return svgInfos
    }

    fun getThemeInfos(): List<ThemeInfoBean> {
        return themeInfos
    }

    fun getPlayInfos(): List<PlayInfoBean> {
        return playInfos
    }

    fun getFindInfos(): List<FindInfoBean> {
        return findInfos
    }

    /**
     * Null when the feed is empty.
     */
    fun getFirstFindInfo(): FindInfoBean? {
        return if (!findInfos.isEmpty()) {
            findInfos[0]
        } else null
    }

    /**
     * Marks the picture and its copy pair in the feed as downloaded with svgPath. end runs once
     * for each match, with the position counted over all feed entries, themes included. Null
     * arguments do nothing.
     */
    fun markSvgCopies(svgKey: String?, svgPath: String?, end: (Int) -> Unit) {
        if (svgPath == null || svgKey == null) {
            return
        }
        // Pairs a key with its copy. "a" pairs with "a_copy" and "a_copy" pairs with "a". replace
        // removes every "_copy", so "a_copy_copy" pairs with "a".
        val copyKeyName = if (svgKey.endsWith("_copy")) {
            svgKey.replace("_copy", "")
        } else {
            svgKey + "_copy"
        }
        var position = 0
        for (e in findInfos) {
            if (e.type == FindInfoBean.TYPE_SVG) {
                val svgInfoBean = e.obj as SvgInfoBean
                if (svgInfoBean.svgKey == svgKey || copyKeyName == svgInfoBean.svgKey) {
                    svgInfoBean.isExistsSvgFile = true
                    svgInfoBean.svgPath = svgPath
                    end.invoke(position)
                }
            }
            position++
        }
    }

    /**
     * Marks only the first matching feed picture and returns its position in the feed, or -1 when
     * none matches.
     */
    fun markFindInfosDayVideoUnlocked(svgKey: String): Int {
        var position = 0
        for (e in findInfos) {
            if (e.type == FindInfoBean.TYPE_SVG) {
                val svgInfoBean = e.obj as SvgInfoBean
                if (svgInfoBean.svgKey == svgKey) {
                    svgInfoBean.isDayVideoUnLocked = true
                    return position
                }
            }
            position++
        }
        return -1
    }

    fun markFindInfosVideoUnlocked(svgKey: String): Int {
        var position = 0
        for (e in findInfos) {
            if (e.type == FindInfoBean.TYPE_SVG) {
                val svgInfoBean = e.obj as SvgInfoBean
                if (svgInfoBean.svgKey == svgKey) {
                    svgInfoBean.isVideoUnLocked = true
                    return position
                }
            }
            position++
        }
        return -1
    }

    /**
     * Marks every play with the key and reports whether any matched. No position is returned.
     */
    fun markPlayInfosDayVideoUnlocked(svgKey: String): Boolean {
        var has = false
        for (e in playInfos) {
            if (e.svgKey == svgKey) {
                has = true
                e.isDayVideoUnLocked = true
            }
        }
        return has
    }

    fun markPlayInfosVideoUnlocked(svgKey: String): Boolean {
        var has = false
        for (e in playInfos) {
            if (e.svgKey == svgKey) {
                has = true
                e.isVideoUnLocked = true
            }
        }
        return has
    }

    /**
     * Same pairing as markSvgCopies, but over svgInfos. Positions are indexes in the picture list.
     */
    fun markSvgCopiesAt(svgKey: String?, svgPath: String?, end: (Int) -> Unit) {
        if (svgPath == null || svgKey == null) {
            return
        }
        val copyKeyName = if (svgKey.endsWith("_copy")) {
            svgKey.replace("_copy", "")
        } else {
            svgKey + "_copy"
        }
        var position = 0
        for (e in svgInfos) {
            if (e.svgKey == svgKey || copyKeyName == e.svgKey) {
                e.isExistsSvgFile = true
                e.svgPath = svgPath
                end.invoke(position)
            }
            position++
        }
    }

    /**
     * Marks only the first matching picture and returns its index, or -1.
     */
    fun markSvgInfosDayVideoUnlocked(svgKey: String): Int {
        var position = 0
        for (e in svgInfos) {
            if (e.svgKey == svgKey) {
                e.isDayVideoUnLocked = true
                return position
            }
            position++
        }
        return -1
    }

    fun markSvgInfosVideoUnlocked(svgKey: String): Int {
        var position = 0
        for (e in svgInfos) {
            if (e.svgKey == svgKey) {
                e.isVideoUnLocked = true
                return position
            }
            position++
        }
        return -1
    }

    /**
     * Copies playKey and playImgPath onto the first feed picture with the same key. Returns its
     * feed position or -1.
     */
    fun updateFindSvg(svgInfoBean: SvgInfoBean): Int {
        var position = 0
        for (e in findInfos) {
            if (e.type == FindInfoBean.TYPE_SVG) {
                val findBean = e.obj as SvgInfoBean
                if (findBean.svgKey == svgInfoBean.svgKey) {
                    findBean.playKey = svgInfoBean.playKey
                    findBean.playImgPath = svgInfoBean.playImgPath
                    return position
                }
            }
            position++
        }
        return -1
    }

    /**
     * Reloads one play from PlayInfoDb and refreshes the first in-memory play with that key. The
     * whole list is re-sorted even when none matched.
     */
    fun resetPlaySvg(playKey: String) {
        val storePlayInfo = PlayInfoDb.getInstance().getPlayInfo(playKey)
        for (e in playInfos) {
            if (e.playKey == playKey) {
                e.playImgPath = storePlayInfo.playImgPath
                e.upAt = storePlayInfo.upAt
                break
            }
        }
        // Re-sorted by upAt, descending, after the refresh.
        playInfos.sortWith(Comparator { c1: PlayInfoBean, c2: PlayInfoBean ->
            comparePlayInfos(c1, c2)
        })
    }

    /**
     * Copies play fields onto the first picture with the same key in svgInfos and returns its
     * index, or -1.
     */
    fun updateSvgPlayPosition(svgInfoBean: SvgInfoBean): Int {
        var position = 0
        for (e in svgInfos) {
            if (e.svgKey == svgInfoBean.svgKey) {
                e.playKey = svgInfoBean.playKey
                e.playImgPath = svgInfoBean.playImgPath
                return position
            }
            position++
        }
        return -1
    }

    /**
     * Marks the first theme with that name. No other state is changed.
     */
    fun markThemeImageDownloaded(themeName: String) {
        for (e in themeInfos) {
            if (e.theme == themeName) {
                e.isExistImg = true
                break
            }
        }
    }

    /**
     * Clears play fields only when both svgKey and playKey match, so a picture already bound to a
     * newer play stays as it is. Returns the feed position or -1.
     */
    fun updatePlayForSvg(svgKey: String, playKey: String): Int {
        var position = 0
        for (e in findInfos) {
            if (e.type == FindInfoBean.TYPE_SVG) {
                val svgInfoBean = e.obj as SvgInfoBean
                if (svgInfoBean.svgKey == svgKey && playKey == svgInfoBean.playKey) {
                    svgInfoBean.playKey = ""
                    svgInfoBean.playImgPath = ""
                    return position
                }
            }
            position++
        }
        return -1
    }

    /**
     * Removes the first play with the key and returns the index it had before removal, or -1.
     */
    fun removePlayIndex(playKey: String): Int {
        var position = 0
        val iterator = playInfos.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().playKey == playKey) {
                iterator.remove()
                return position
            }
            position++
        }
        return -1
    }

    /**
     * Clears play fields on the first picture with the key and returns its index, or -1. The
     * database is not touched.
     */
    fun clearSvgPlay(svgKey: String): Int {
        var position = 0
        for (e in svgInfos) {
            if (e.svgKey == svgKey) {
                e.playKey = ""
                e.playImgPath = ""
                return position
            }
            position++
        }
        return -1
    }

    /**
     * Builds a play from both databases and puts it at the front of playInfos. Returns false, with
     * nothing added, when either record is missing.
     */
    fun addPlayFromSvg(svgKey: String, playKey: String): Boolean {
        val svgInfo = SvgInfoDb.getInstance().getSvg(svgKey)
        val playInfo = PlayInfoDb.getInstance().getPlayInfo(playKey)
        if (svgInfo != null && playInfo != null) {
            // Same copy as in loadFindInfos; keep the two in step.
            playInfo.isVideo = svgInfo.isVideo
            playInfo.isFree = svgInfo.isFree
            playInfo.isVideoUnLocked = svgInfo.isVideoUnLocked
            playInfo.isDayVideoUnLocked = svgInfo.isDayVideoUnLocked
            playInfos.add(0, playInfo)
            return true
        }
        return false
    }

    /**
     * Does the first full load. It sends codes 1003 (plays), 1001 (pictures), 1002 (themes), 1004
     * (feed) and 1005 in that order. One handler delivers them in order, so every list is filled
     * before 1005 refreshes the view and starts loadOnlineRes.
     */
    fun loadFindInfos() {
        object : FileObservable<Any?>() {
            override fun onError(e: Throwable) {
                LogUtils.logError("readListData onError", e!!.message)
            }

            @Throws(JSONException::class)
            override fun subscribe(g: Emitter<Any?>?) {
                super.subscribe(g)
                val timeLimit = getTimeLimit()
                // A key map lets each play find its picture without a query per play.
                val svgInfoList = SvgInfoDb.getInstance().allSvgInfo
                val svgMap = HashMap<String, SvgInfoBean>()
                for (e in svgInfoList) {
                    svgMap[e.svgKey] = e
                }
                val playMap = HashMap<String, String>()
                val storedList = PlayInfoDb.getInstance().getDuePlayInfos()
                val iterator = storedList.iterator()
                while (iterator.hasNext()) {
                    val playInfo = iterator.next()
                    // Every due play's svgKey must exist in the picture table, or !! throws and
                    // subscribe stops before any message is sent.
                    val info = svgMap[playInfo.svgKey]!!
                    if (info.isHide) {
                        iterator.remove()
                        continue
                    }
                    playMap[playInfo.svgKey] = playInfo.playKey
                    // The four lock flags come from the picture's fields of the same names.
                    // addPlayFromSvg repeats this copy, and both must change together.
                    playInfo.isFree = info.isFree
                    playInfo.isVideo = info.isVideo
                    playInfo.isVideoUnLocked = info.isVideoUnLocked
                    playInfo.isDayVideoUnLocked = info.isDayVideoUnLocked
                }
                // Plays of hidden pictures were removed above, so they never reach playInfos.
                sendMessage(1003, storedList)
                val code = SPConfig.AFTER_17_USER.value<Int>()
                var isNewGame = false
                if (code != null && code == 1) {
                    isNewGame = true
                }
                val newSvgInfos: MutableList<SvgInfoBean>
                // Review mode takes the else branch even for AFTER_17_USER users.
                if (isNewGame && !Action.isReviewMode) {
                    newSvgInfos = ArrayList()
                    newSvgInfos.addAll(SvgInfoDb.getInstance().getShownWithNewTime())
                    if (LocaleHelper.shouldUpdateSvg()) {
                        val updateDay = LocaleHelper.daysSinceLastSvgUpdate
                        val lastTime = SPConfig.GET_LAST_UP_SVG_TIME.value<Long>()
                        val readPics: MutableList<SvgInfoBean> = ArrayList()
                        val lastInstallTime = if (lastTime > getFixedStartTime()) lastTime - 2999L else getFixedStartTime()
                        val storedPics = SvgInfoDb.getInstance().getUnshownInRangeLimited(DateUtils.todayStart() + 86395000L, lastInstallTime, updateDay)
                        readPics.addAll(storedPics)
                        val today = DateUtils.todayStart()
                        if (storedPics.size < updateDay) {
                            if (!storedPics.isEmpty()) {
                                var index = 0
                                for (e in storedPics) {
                                    e.isShowed = true
                                    e.newShowTime = today + 1000L - index
                                    e.showAt = e.newShowTime
                                    index++
                                }
                                SvgInfoDb.getInstance().saveSvgInfoList(storedPics)
                            }
                            val difPics = SvgInfoDb.getInstance().getUnshownAfter(getFixedStartTime(), updateDay - storedPics.size)
                            readPics.addAll(difPics)
                        }
                        if (!readPics.isEmpty()) {
                            newSvgInfos.addAll(0, readPics)
                            var index = 0
                            for (e in readPics) {
                                e.isShowed = true
                                e.newShowTime = today + 1000L - index
                                e.showAt = e.newShowTime
                                index++
                            }
                            SvgInfoDb.getInstance().saveSvgInfoList(readPics)
                            SPConfig.GET_LAST_UP_SVG_TIME.value(DateUtils.todayStart())
                        }
                    }
                } else {
                    newSvgInfos = ArrayList()
                    newSvgInfos.addAll(SvgInfoDb.getInstance().getSvgWithNewTimeInRange(timeLimit, 0L))
                    // Copies are made only when updates are stopped and the query with a limit
                    // 259200000 ms further out returns the same count as the query with timeLimit.
                    if ((SPConfig.IS_STOP_UP_SVG.value<Boolean>() || Action.isStopUpSvg)
                        && SvgInfoDb.getInstance().getSvgWithNewTimeInRange(259200000L + timeLimit, 0L).size == newSvgInfos.size
                    ) {
                        val svgDb = SvgInfoDb.getInstance()
                        // Copies are built only when no picture falls in the day window around
                        // timeLimit. Otherwise only the last update time is stored.
                        if (svgDb.getSvgWithNewTimeInRange(DateUtils.dayStart(timeLimit) - 2999L, DateUtils.dayStart(timeLimit) + 86395000L).isEmpty()) {
                            val copyInfos: MutableList<SvgInfoBean> = ArrayList()
                            copyInfos.addAll(SvgInfoDb.getInstance().getShownWithNewTime())
                            if (LocaleHelper.shouldUpdateSvg()) {
                                val updateDay = LocaleHelper.daysSinceLastSvgUpdate
                                // Asks for up to 300000 unshown pictures after the fixed start.
                                // This is the pool for both passes below.
                                val unshownPics = SvgInfoDb.getInstance().getUnshownAfter(getFixedStartTime(), 300000)
                                val copyPics: MutableList<SvgInfoBean> = ArrayList()
                                val today = DateUtils.todayStart()
                                val copiedKeys = HashMap<String, String>()
                                // copies of pictures that have not been played yet
                                val iterator1 = unshownPics.iterator()
                                var isFull = false
                                var index = 0
                                // The first pass copies up to updateDay pictures that have no due
                                // play. index counts skipped pictures too. With updateDay 2 and
                                // pool [a (played), b, c], b gets today+999 and c gets today+998.
                                while (iterator1.hasNext() && !isFull) {
                                    val pic = iterator1.next()
                                    if (copyPics.size < updateDay) {
                                        if (!playMap.containsKey(pic.svgKey)) {
                                            pic.isShowed = true
                                            val copy = pic.copy()
                                            val key = copy.svgKey
                                            // The original key goes into copiedKeys before the
                                            // copy is renamed, so the second pass skips originals
                                            // already copied.
                                            copiedKeys[key] = key
                                            copy.svgKey = pic.svgKey + "_copy"
                                            copy.newShowTime = today + 1000L - index
                                            copy.showAt = copy.newShowTime
                                            copy.playKey = ""
                                            copy.playImgPath = ""
                                            // A copy whose isFree and isVideo are both
                                            // false gets isVideo set. toSvgInfo fills those
                                            // two fields from isFree and isCanVideo.
                                            if (!copy.isFree && !copy.isVideo) {
                                                copy.isVideo = true
                                            }
                                            copyPics.add(copy)
                                        }
                                    } else {
                                        isFull = true
                                    }
                                    index++
                                }
                                // fill up with copies of any picture not copied above
                                if (copyPics.size < updateDay) {
                                    // The second pass also takes pictures that have a play. index2
                                    // restarts at 0, so its copies take stamps from today+1000
                                    // down, which can equal first-pass stamps.
                                    val iterator2 = unshownPics.iterator()
                                    var isFilled = false
                                    var index2 = 0
                                    while (iterator2.hasNext() && !isFilled) {
                                        val pic = iterator2.next()
                                        if (!copiedKeys.containsKey(pic.svgKey)) {
                                            pic.isShowed = true
                                            val copy = pic.copy()
                                            copy.svgKey = pic.svgKey + "_copy"
                                            copy.newShowTime = today + 1000L - index2
                                            copy.showAt = copy.newShowTime
                                            copy.playKey = ""
                                            copy.playImgPath = ""
                                            if (!copy.isFree && !copy.isVideo) {
                                                copy.isVideo = true
                                            }
                                            copyPics.add(copy)
                                            // Stops once copyPics reaches updateDay in total. With
                                            // updateDay 3 and one first-pass copy, two more are
                                            // added.
                                            if (copyPics.size > updateDay - 1) {
                                                isFilled = true
                                            }
                                        }
                                        index2++
                                    }
                                }
                                if (!copyPics.isEmpty()) {
                                    // The whole unshown list is saved so that the isShowed
                                    // flag set on each copied original persists.
                                    SvgInfoDb.getInstance().saveSvgInfoList(unshownPics)
                                    SvgInfoDb.getInstance().saveSvgInfoList(copyPics)
                                    copyInfos.addAll(0, copyPics)
                                    SPConfig.GET_LAST_UP_SVG_TIME.value(DateUtils.todayStart())
                                }
                            }
                            // The shown pictures and the new copies are placed before the database
                            // query result.
                            newSvgInfos.addAll(0, copyInfos)
                        } else {
                            SPConfig.GET_LAST_UP_SVG_TIME.value(DateUtils.todayStart())
                        }
                    }
                }
                // Leaves the first picture out of code 1001 when its showAt is today and the fixed
                // start has passed. The feed below still includes it.
                var skipCount = 0
                if (newSvgInfos.size > 0) {
                    val first = newSvgInfos[0]
                    if (DateUtils.isSameDay(first.showAt) && getFixedStartTime() < System.currentTimeMillis()) {
                        skipCount = 1
                    }
                }
                sendMessage(1001, newSvgInfos.subList(skipCount, newSvgInfos.size))
                // Themes with showAt in the range from 0 to timeLimit. The same list feeds both
                // code 1002 and the feed.
                val themeList = ThemeRepository.getInstance().getDefaultThemeInfos(timeLimit, 0L)
                sendMessage(1002, themeList)
                val tempList = LinkedList<FindInfoBean>()
                // Same feed layout as buildFindInfos. Keep the two in step.
                if (!isNewGame) {
                    for (e in themeList) {
                        val themeEntry = FindInfoBean()
                        themeEntry.type = FindInfoBean.TYPE_THEME
                        themeEntry.showAt = e.showAt
                        themeEntry.obj = e
                        tempList.add(themeEntry)
                    }
                    for (e in newSvgInfos) {
                        val svgEntry = FindInfoBean()
                        svgEntry.type = FindInfoBean.TYPE_SVG
                        svgEntry.obj = e
                        svgEntry.showAt = e.showAt
                        tempList.add(svgEntry)
                    }
                    tempList.sortWith(Comparator { c1: FindInfoBean, c2: FindInfoBean ->
                        compareFindInfos(c1, c2)
                    })
                } else {
                    for (e in newSvgInfos) {
                        val svgEntry = FindInfoBean()
                        svgEntry.type = FindInfoBean.TYPE_SVG
                        svgEntry.obj = e
                        svgEntry.showAt = e.showAt
                        tempList.add(svgEntry)
                        if (tempList.size % 6 == 0) {
                            val index = tempList.size / 6 - 1
                            if (index < themeList.size) {
                                val themeEntry = FindInfoBean()
                                themeEntry.type = FindInfoBean.TYPE_THEME
                                themeEntry.showAt = themeList[index].showAt
                                themeEntry.obj = themeList[index]
                                tempList.add(themeEntry)
                            }
                        }
                    }
                }
                orderFindInfos(tempList)
                // Only the first 30 feed entries reach findInfos. markSvgCopies and the other feed
                // lookups see only those.
                sendMessage(1004, tempList.subList(0, if (tempList.size <= 30) tempList.size else 30))
                sendMessage(1005, null)
                g!!.onComplete()
            }
        }
    }

    /**
     * Returns null when the key is unknown, so nothing is saved.
     */
    fun saveSvgDayVideoUnlocked(svgKey: String): SvgInfoBean? {
        val svgInfoBean = SvgInfoDb.getInstance().getSvg(svgKey)
        if (svgInfoBean != null) {
            svgInfoBean.isDayVideoUnLocked = true
            SvgInfoDb.getInstance().saveSvgInfo(svgInfoBean)
        }
        return svgInfoBean
    }

    /**
     * svgKey must exist in SvgInfoDb, or !! throws NullPointerException.
     */
    fun saveSvgVideoUnlocked(svgKey: String): SvgInfoBean {
        val svgInfoBean = SvgInfoDb.getInstance().getSvg(svgKey)
        svgInfoBean!!.isVideoUnLocked = true
        SvgInfoDb.getInstance().saveSvgInfo(svgInfoBean)
        return svgInfoBean
    }

    /**
     * Throws when svgKey is not in SvgInfoDb.
     */
    fun getSvgInfo(svgKey: String): SvgInfoBean {
        return SvgInfoDb.getInstance().getSvg(svgKey)!!
    }

    /**
     * Marks the picture and its copy pair as downloaded in the database, with svgPath built from
     * each bean's own fileName. end receives the saved original, or the copy when only the copy
     * exists.
     */
    fun updateSvgAsync(svgKey: String, end: (SvgInfoBean) -> Unit) {
        object : FileObservable<SvgInfoBean>() {
            override fun onNext(o: SvgInfoBean) {
                super.onNext(o)
                if (!TextUtils.isEmpty(o.svgKey)) {
                    end.invoke(o)
                }
            }

            @Throws(JSONException::class)
            override fun subscribe(g: Emitter<SvgInfoBean>?) {
                super.subscribe(g)
                val svgInfoBean = SvgInfoDb.getInstance().getSvg(svgKey)
                if (svgInfoBean != null) {
                    svgInfoBean.isExistsSvgFile = true
                    svgInfoBean.svgPath = PathUtils.getSavePath(context, svgInfoBean.fileName)
                    SvgInfoDb.getInstance().saveSvgInfo(svgInfoBean)
                }
                // The copy's key comes from LocaleHelper.stripCopySuffix here, while markSvgCopies
                // uses replace.
                val copyKeyName = if (svgKey.endsWith("_copy")) {
                    LocaleHelper.stripCopySuffix(svgKey)
                } else {
                    (svgKey + "_copy")
                }
                val copyInfoBean = SvgInfoDb.getInstance().getSvg(copyKeyName)
                if (copyInfoBean != null) {
                    copyInfoBean.isExistsSvgFile = true
                    copyInfoBean.svgPath = PathUtils.getSavePath(context, copyInfoBean.fileName)
                    SvgInfoDb.getInstance().saveSvgInfo(copyInfoBean)
                }
                if (g != null) {
                    var info = svgInfoBean
                    if (info == null) {
                        info = copyInfoBean
                    }
                    // An empty bean is emitted when neither the key nor its copy exists. onNext
                    // filters it out by its empty svgKey, so end is not called.
                    if (info == null) {
                        info = SvgInfoBean()
                    }
                    g.onNext(info)
                }
            }
        }
    }

    /**
     * Deletes the play record, then clears the picture's play fields and saves it only when they
     * still point to this playKey. Unknown keys only delete.
     */
    fun resetSvgPlay(svgKey: String, playKey: String) {
        PlayInfoDb.getInstance().deletePlayInfo(playKey)
        val svgInfoBean = SvgInfoDb.getInstance().getSvg(svgKey)
        if (playKey == svgInfoBean?.playKey) {
            svgInfoBean.playKey = ""
            svgInfoBean.playImgPath = ""
            SvgInfoDb.getInstance().saveSvgInfo(svgInfoBean)
        }
    }

    /**
     * Handles the codes listed in the class overview, and every branch returns false. Codes
     * 1001–1004 append without notifying the view, and 1005 refreshes it. Codes 2001 and 2002
     * prepend and notify an insert at position 0. Code 2003 replaces the feed and notifies all.
     */
    private inner class MessageHandler : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // While the network check reports blocked, each message is ignored and its list is not
            // changed.
            if (NetworkUtils.isNetworkBlocked(this@MainPresenter.context)) {
                return false
            }
            when (msg.what) {
                1001 -> {
                    svgInfos.addAll(msg.obj as List<SvgInfoBean>)
                }
                1002 -> {
                    themeInfos.addAll(msg.obj as List<ThemeInfoBean>)
                }

                1003 -> {
                    playInfos.addAll(msg.obj as List<PlayInfoBean>)
                }
                1004 -> {
                    findInfos.addAll(msg.obj as List<FindInfoBean>)
                }
                // After this refresh, loadOnlineRes begins the online version check.
                1005 -> {
                    mainView.refresh()
                    loadOnlineRes()
                }
                // Items go in at index 0, matching the insert range given to the controller.
                2001 -> {
                    val newSvgs = msg.obj as Collection<SvgInfoBean>
                    svgInfos.addAll(0, newSvgs)
                    if (mainView.controller != null) {
                        mainView.controller.onNotifyInsertItem(0, newSvgs.size)
                    }
                    return false
                }
                2002 -> {
                    val newThemes = msg.obj as Collection<ThemeInfoBean>
                    themeInfos.addAll(0, newThemes)
                    if (mainView.panel != null) {
                        mainView.panel.onNotifyInsertItem(0, newThemes.size)
                    }
                    return false
                }
                // The feed is replaced, so all items are notified and no insert range is used.
                2003 -> {
                    findInfos.clear()
                    findInfos.addAll(msg.obj as Collection<FindInfoBean>)
                    if (mainView.toolState != null) {
                        mainView.toolState.onNotifyAll(true)
                    }
                    return false
                }
                else -> return false
            }
            return false
        }
    }

    /**
     * Runs for the three local actions registered in registerReceiver. A null intent or a blocked
     * network makes it return without effect.
     */
    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || NetworkUtils.isNetworkBlocked(this@MainPresenter.context)) {
                return
            }
            // The picture is updated first. A new game then adds a play and an existing one
            // updates it.
            if ("action_refresh_adapter" == intent.action) {
                val isNewGame = intent.getBooleanExtra("key_is_new_game", false)
                val imageCode = intent.getStringExtra("key_image_code")
                val playCode = intent.getStringExtra("key_play_code")
                mainView.onUpSvgInfo(imageCode)
                if (isNewGame) {
                    mainView.onAddPlayInfo(imageCode, playCode)
                } else {
                    mainView.onUpPlayInfo(playCode)
                }
            } else if ("action_image_up" == intent.action) {
                // The key extra must be present, or !! throws inside onReceive.
                val key = intent.getStringExtra("key")!!
                for (cb in listeners) {
                    cb.onImageUp(key)
                }
            } else if ("action_svg_up" == intent.action) {
                val key = intent.getStringExtra("key")!!
                for (cb in listeners) {
                    cb.onSvgUp(key)
                }
            }
        }
    }

    companion object {
        /**
         * Created once per process and shared by every presenter instance, so all of them use the
         * same billing key.
         */
        private val listenerKey = UUID.randomUUID().toString()
        /**
         * Sorts newest first by showAt, with larger values ahead.
         */
        private fun compareFindInfos(c1: FindInfoBean, c2: FindInfoBean): Int {
            return c2.showAt.compareTo(c1.showAt)
        }

        /**
         * Sorts plays by upAt, largest first.
         */
        private fun comparePlayInfos(c1: PlayInfoBean, c2: PlayInfoBean): Int {
            return c2.upAt.compareTo(c1.upAt)
        }

        private fun compareThemeInfos(c1: ThemeInfoBean, c2: ThemeInfoBean): Int {
            return c2.showAt.compareTo(c1.showAt)
        }

        /**
         * Shared by all presenters. Each added listener stays until removeListener is called with
         * it.
         */
        private val listeners: MutableList<FeedbackCallback> = ArrayList()

        /**
         * The same listener is added once, even after repeated calls.
         */
        fun addListener(listener: FeedbackCallback) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }

        fun removeListener(listener: FeedbackCallback) {
            listeners.remove(listener)
        }

        /**
         * Sent to the presenters' receivers, which forward the key to each listener's onImageUp.
         */
        fun broadcastImageUp(key: String) {
            val intent = Intent("action_image_up")
            intent.putExtra("key", key)
            LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent)
        }

        fun broadcastSvgUp(key: String) {
            val intent = Intent("action_svg_up")
            intent.putExtra("key", key)
            LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent)
        }

        /**
         * The receiver passes isNewGame on to choose between adding a play and updating one.
         */
        fun broadcastRefreshAdapter(context: Context, imageCode: String, playCode: String, isNewGame: Boolean) {
            val intent = Intent("action_refresh_adapter")
            intent.putExtra("key_image_code", imageCode)
            intent.putExtra("key_play_code", playCode)
            intent.putExtra("key_is_new_game", isNewGame)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
