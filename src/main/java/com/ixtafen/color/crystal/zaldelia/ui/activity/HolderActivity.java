/*
 * Hosts the app's fake-screen stack and owns the shared lists of resources, themes, error groups
 * and find entries, handing them to the adapters and listeners registered through the HolderView
 * setters. On request it fetches a version file, compares its svg and err numbers with those
 * stored in SPConfig, and downloads whichever configs changed; when both changed, the err config
 * is handled before the res config. Parsed configs are saved through ResDao and ThemeDao and
 * merged with the in-memory lists. The list changes come back as Handler messages, so
 * MessageDispatcher prepends or replaces the lists and notifies adapters. Downloads finished
 * elsewhere re-enter through onResUpdated, which marks the stored item downloaded and refreshes
 * its rows.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixtafen.color.crystal.zaldelia.db.dao.ResDao;
import com.ixtafen.color.crystal.zaldelia.db.dao.ThemeDao;
import com.ixtafen.color.crystal.zaldelia.db.entity.ResItem;
import com.ixtafen.color.crystal.zaldelia.db.entity.ResourceGroup;
import com.ixtafen.color.crystal.zaldelia.db.entity.ThemeItem;
import com.ixtafen.color.crystal.zaldelia.net.ConfigApi;
import com.ixtafen.color.crystal.zaldelia.base.activity.fake.FakeActivityManager;
import com.ixtafen.color.crystal.zaldelia.helper.PathUtils;
import com.ixtafen.color.crystal.zaldelia.helper.SubscribeManager;
import com.ixtafen.color.crystal.zaldelia.config.ImageUrls;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.color.crystal.zaldelia.model.errRes.ErrConfigBean;
import com.ixtafen.color.crystal.zaldelia.model.errRes.ErrConfigList;
import com.ixtafen.color.crystal.zaldelia.model.errRes.SvgErrBean;
import com.ixtafen.color.crystal.zaldelia.model.errRes.ThemeErrBean;
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ConfigVersion;
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResBean;
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResConfigBean;
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ThemeBean;
import com.ixtafen.color.crystal.zaldelia.ui.activity.main.MainFakeActivity;
import com.ixtafen.color.crystal.zaldelia.ui.callback.FindAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.callback.HolderView;
import com.ixtafen.color.crystal.zaldelia.ui.callback.ItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.callback.MainAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.callback.ResAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.callback.ResCallback;
import com.ixtafen.color.crystal.zaldelia.ui.callback.RxCallback;
import com.ixtafen.color.crystal.zaldelia.ui.callback.SortListener;
import com.ixtafen.color.crystal.zaldelia.ui.callback.TopicAdapter;
import com.zaldelia.utils.Logger;
import com.zaldelia.utils.StringUtils;
import com.zaldelia.utils.rx.RxAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.h;

/**
 * Adapters and listeners start null until a screen registers them. Every notification in this
 * class checks for null first, so an update that arrives before registration only changes the
 * lists.
 */
public class HolderActivity extends FakeActivityManager implements HolderView {
    /**
     * Assigned in onStart from the chained SubscribeManager calls. SubscribeWatcher reads its
     * count, so subscription callbacks rely on onStart having run first.
     */
    private SubscribeManager subscribeManager;

    /**
     * Created in initLists. It must exist before any config parse calls postMessage, because
     * postMessage dereferences it without a check.
     */
    private Handler handler;
    /**
     * The four lists are created once and never reassigned. The update methods and the dispatcher
     * clear, refill or prepend them in place, so a reference returned by a getter keeps seeing
     * later changes.
     */
    private List<ResItem> resList;
    private List<ThemeItem> themeList;
    private List<ResourceGroup> errList;
    private List<FindInfoBean> findList;

    private MainAdapter mainAdapter;
    private TopicAdapter topicAdapter;
    private ResAdapter resAdapter;
    private FindAdapter findAdapter;
    private SortListener sortListener;
    private ResCallback resCallback;

    private ItemListener itemListener;

    @Override
    protected void initLists(Bundle savedInstanceState) {
        resList = new LinkedList<>();
        themeList = new LinkedList<>();
        errList = new LinkedList<>();
        findList = new LinkedList<>();

        // Messages are handled on the looper of the thread that builds this Handler, and
        // MessageDispatcher is the only code that prepends to resList and themeList.
        handler = new Handler(new MessageDispatcher());
    }

    @Override
    protected void initContent() {
        // The first screen, MainFakeActivity, is opened through the inherited fake-activity
        // manager.
        startFakeActivity(MainFakeActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The watcher is attached and the manager started on every onStart. The field keeps the
        // instance returned by the chain.
        subscribeManager = SubscribeManager.getInstance().addListener(new SubscribeWatcher()).start();
    }

    @Override
    public void onBackPressed() {
        // A top screen that consumes the back press stops it here, before the default handling
        // runs.
        if(isTopHandlingBack()){
            return;
        }
        super.onBackPressed();
        // Once the default back handling has run, the whole process is ended.
        System.exit(0);
    }

    @Override
    public SortListener getSortListener() {
        return sortListener;
    }

    @Override
    public List<FindInfoBean> getFindList() {
        // Returns the live list rather than a copy.
        return findList;
    }

    @Override
    public List<ResItem> getResList() {
        return resList;
    }

    @Override
    public List<ThemeItem> getThemeList() {
        return themeList;
    }

    @Override
    public List<ResourceGroup> getErrList() {
        return errList;
    }

    @Override
    public void setFindAdapter(FindAdapter findAdapter) {
        this.findAdapter = findAdapter;
    }

    @Override
    public void setTopicAdapter(TopicAdapter topicAdapter) {
        this.topicAdapter = topicAdapter;
    }

    @Override
    public void setMainAdapter(MainAdapter mainAdapter) {
        this.mainAdapter = mainAdapter;
    }

    @Override
    public void setResCallback(ResCallback resCallback) {
        this.resCallback = resCallback;
    }

    @Override
    public void setResAdapter(ResAdapter resAdapter) {
        this.resAdapter = resAdapter;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    @Override
    public FindAdapter getFindAdapter() {
        return this.findAdapter;
    }

    @Override
    public MainAdapter getMainAdapter() {
        return this.mainAdapter;
    }

    @Override
    public ResCallback getResCallback() {
        return this.resCallback;
    }

    @Override
    public ResAdapter getResAdapter() {
        return this.resAdapter;
    }

    @Override
    public ItemListener getItemListener() {
        return this.itemListener;
    }

    @Override
    public TopicAdapter getTopicAdapter() {
        return this.topicAdapter;
    }

    /**
     * Each update method replaces its list's contents in place and then notifies its paired
     * adapter: find goes to findAdapter, res to mainAdapter, theme to topicAdapter and err to
     * resAdapter.
     */
    @Override
    public void updateFindList(List<FindInfoBean> newList) {
        this.findList.clear();
        this.findList.addAll(newList);
        if (this.findAdapter != null) {
            this.findAdapter.notifyDataChanged(false);
        }
    }

    @Override
    public void updateResList(List<ResItem> newList) {
        this.resList.clear();
        this.resList.addAll(newList);
        if (this.mainAdapter != null) {
            this.mainAdapter.notifyDataChanged();
        }
    }

    @Override
    public void updateThemeList(List<ThemeItem> newList) {
        this.themeList.clear();
        this.themeList.addAll(newList);
        if (this.topicAdapter != null) {
            this.topicAdapter.notifyDataChanged();
        }
    }

    @Override
    public void updateErrList(List<ResourceGroup> newList) {
        this.errList.clear();
        this.errList.addAll(newList);
        if (this.resAdapter != null) {
            this.resAdapter.notifyDataChanged();
        }
    }

    /**
     * Called with a resource code once its file is downloaded. It persists the downloaded state
     * first, then refreshes the matching rows in the main list and the find list, and finally
     * tells resCallback.
     */
    @Override
    public void onResUpdated(String code) {
        // The code must already be stored in ResDao, because the result is dereferenced without a
        // check. localPath is derived from the item's current name.
        ResItem currentItem = ResDao.getInstance().queryByCode(code);
        currentItem.downloaded = true;
        currentItem.localPath = PathUtils.getLocalPath(context, currentItem.name);
        ResDao.getInstance().saveItem(currentItem);

        // index counts positions as the loop walks resList. If the code sits in the third entry,
        // index is 2 when notifyItemChanged runs. Only the first matching entry is updated.
        int index = 0;
        for (ResItem item : resList) {
            if (item.code.equals(code)) {
                item.downloaded = currentItem.downloaded;
                item.localPath = currentItem.localPath;
                if (mainAdapter != null) {
                    mainAdapter.notifyItemChanged(index);
                }
                break;
            }
            index++;
        }

        // Here index counts every find entry, theme entries included. For entries [theme, theme,
        // resource with this code], the row notified is 2. Only the adapter is notified in this
        // loop; no fields are copied.
        index = 0;
        for (FindInfoBean infoBean : findList) {
            // 1002: resource entry
            if (infoBean.type == 1002) {
                ResItem iiTemp = (ResItem) infoBean.obj;
                if (iiTemp.code.equals(code)) {
                    if (findAdapter != null) {
                        findAdapter.notifyItemChanged(index);
                    }
                    break;
                }
            }
            index++;
        }
        if (resCallback != null) {
            // The callback receives the code together with the item as saved in ResDao.
            resCallback.onResDownloaded(code, currentItem);
        }
    }

    @Override
    public void loadVersionFile() {
        // The response is decoded with StringUtils.decode and parsed into ConfigVersion. Only a
        // non-empty decode and a non-null bean reach checkVersions. Errors are only logged.
        ConfigApi.getVersion(new RxCallback() {
            @Override
            public void onSuccess(Object s) {
                parseVersion((String) s);
            }

            private void parseVersion(String s) {
                String json = StringUtils.decode(s);
                if (!TextUtils.isEmpty(json)) {
                    ConfigVersion bean = new Gson().fromJson(json, new TypeToken<ConfigVersion>() {
                    }.getType());
                    if (bean != null) {
                        checkVersions(bean.svg, bean.err);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("onError", e.getMessage());
            }
        });
    }

    /**
     * Stored versions are compared with the remote ones for four cases. Both differ: err first,
     * then res. Only svg differs: res only. Only err differs: err with no follow-up. Neither
     * differs: nothing. Example: stored svg 3 and err 5, remote svg 4 and err 5, so only the res
     * config is downloaded.
     */
    private void checkVersions(final int svgVersion, final int errVersion) {
        int currentSvgVersion = (int) SPConfig.NET_SVG_FILE_VERSION.value();
        int currentErrVersion = (int) SPConfig.NET_SVG_ERR_FILE_VERSION.value();

        if (currentSvgVersion != svgVersion && currentErrVersion != errVersion) {
            // The res download is started from the err callback, so it begins only after the err
            // config is parsed or its download fails. Either way the res config is still fetched.
            downloadErrConfig(errVersion, new RxCallback<Integer>() {
                @Override
                public void onSuccess(Integer o) {
                    downloadResConfig(svgVersion);
                }

                @Override
                public void onError(Throwable e) {
                    downloadResConfig(svgVersion);
                    Logger.error("onError", e.getMessage());
                }
            });
        } else if (currentSvgVersion != svgVersion) {
            downloadResConfig(svgVersion);
        } else if (currentErrVersion != errVersion) {
            downloadErrConfig(errVersion, null);
        }
    }

    /**
     * callback may be null. On success it is passed on to parseErrConfig, which invokes it from
     * onResult. A download error is forwarded directly.
     */
    private void downloadErrConfig(final int errVersion, final RxCallback<Integer> callback) {
        ConfigApi.getErrConfig(new RxCallback<String>() {
            @Override
            public void onSuccess(String s) {
                parseErrConfig(errVersion, s, callback);
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Download errors are ignored. Because NET_SVG_FILE_VERSION is written only after a successful
     * parse, the stored version stays old and a later version check requests the file again.
     */
    private void downloadResConfig(int svgVersion) {
        ConfigApi.getResConfig(new RxCallback<String>() {
            @Override
            public void onSuccess(String json) {
                parseResConfig(svgVersion, json);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * The config is decoded and parsed, then extras become ResItems and topics become ThemeItems,
     * each with an image URL from ImageUrls.getUrl. Both lists are saved through their DAOs.
     * bean.extras and bean.topics are read without null checks, so the config must contain both.
     */
    private void parseResConfig(final int svgVersion, final String json) {
        new RxAsyncTask<Boolean>() {
            @Override
            public void subscribe(h<Boolean> emitter) {
                super.subscribe(emitter);
                String decodeStr = StringUtils.decode(json);
                if (!TextUtils.isEmpty(decodeStr)) {
                    ResConfigBean bean = new Gson().fromJson(decodeStr, new TypeToken<ResConfigBean>() {
                    }.getType());
                    if (bean != null) {
                        List<ResBean> extras = bean.extras;
                        List<ResItem> resItems = new ArrayList<>(extras.size());
                        String url;

                        for (ResBean resBean : extras) {
                            url = ImageUrls.getUrl(resBean.img);
                            resItems.add(toResItem(resBean, url));
                        }
                        boolean save = ResDao.getInstance().saveItems(resItems);

                        List<ThemeBean> topics = bean.topics;
                        List<ThemeItem> themeItems = new ArrayList<>(topics.size());
                        for (ThemeBean themeBean : topics) {
                            url = ImageUrls.getUrl(themeBean.img);
                            themeItems.add(toThemeItem(themeBean, url));
                        }
                        boolean save2 = ThemeDao.getInstance().saveItems(themeItems);

                        // The svg version is stored only when both saves report success. If either
                        // fails, the old version remains and the next check downloads the config
                        // again.
                        if (save && save2) {
                            SPConfig.NET_SVG_FILE_VERSION.value(svgVersion);
                            // Resources are merged before themes, and both merged lists feed
                            // buildFindList. This posts 2001, 2002 and 2003 in that order, so the
                            // dispatcher prepends the lists before it replaces the find list.
                            List<ResItem> resItemList = mergeResList();
                            List<ThemeItem> themeItemList = mergeThemeList();
                            buildFindList(resItemList, themeItemList);
                        }
                    }
                }
            }
        };
    }

    /**
     * The decoded err config is applied to stored and in-memory items. A true or false result is
     * emitted to onResult, which persists the err version and notifies the UI.
     */
    private void parseErrConfig(final int errVersion, final String json, final RxCallback<Integer> callback) {
        new RxAsyncTask<Boolean>() {
            @Override
            public void subscribe(h<Boolean> emitter) {
                super.subscribe(emitter);
                String decodeStr = StringUtils.decode(json);
                if (!TextUtils.isEmpty(decodeStr)) {
                    ErrConfigList errList = new Gson().fromJson(decodeStr, new TypeToken<ErrConfigList>() {
                    }.getType());
                    if (errList != null && errList.getData() != null) {
                        int tempVersion;
                        // Each ErrConfigBean whose version differs from the stored child version
                        // is applied. Because != is used, newer and older versions both count.
                        // latestVersion ends as the version of the last differing bean in list
                        // order. Example: stored 2, data versions [2, 3, 4], so beans 3 and 4 are
                        // applied and 4 is stored.
                        int currentVersion = (int) SPConfig.NET_SVG_ERR_CHILD_VERSION.value();
                        int latestVersion = currentVersion;

                        List<ResItem> resItems = new ArrayList<>();
                        List<ThemeItem> themeItems = new ArrayList<>();
                        for (ErrConfigBean bean : errList.getData()) {
                            tempVersion = bean.getVersion();
                            if (tempVersion != currentVersion) {
                                latestVersion = tempVersion;
                                if (bean.getExtras() != null) {
                                    for (SvgErrBean errBean : bean.getExtras()) {
                                        // If a code is missing from ResDao or its stored theme is
                                        // "default", the matching resList object is changed so the
                                        // shown row sees the edit; failing that, the stored copy
                                        // is changed. A code found in neither place is skipped. A
                                        // non-default stored item is changed only in its DAO copy.
                                        ResItem resItem = ResDao.getInstance().queryByCode(errBean.getCode());
                                        if (resItem == null || "default".equalsIgnoreCase(resItem.theme)) {
                                            boolean contain = false;
                                            for (ResItem temp : resList) {
                                                if (temp.code.equals(errBean.getCode())) {
                                                    applyErrRes(errBean, temp);
                                                    resItems.add(temp);
                                                    contain = true;
                                                    break;
                                                }
                                            }
                                            if (resItem != null && !contain) {
                                                applyErrRes(errBean, resItem);
                                                resItems.add(resItem);
                                            }
                                        } else {
                                            applyErrRes(errBean, resItem);
                                            resItems.add(resItem);
                                        }
                                    }
                                }
                                if (bean.getTopics() != null) {
                                    for (ThemeErrBean themeErrBean : bean.getTopics()) {
                                        // Theme changes match by name against themeList only. Only
                                        // the first match is changed, and a name with no match is
                                        // skipped.
                                        for (ThemeItem temp : themeList) {
                                            if (temp.name.equals(themeErrBean.getName())) {
                                                applyErrTheme(themeErrBean, temp);
                                                themeItems.add(temp);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Changed resources are written back first. For each one, the file at the
                        // path derived from its current name is deleted and a fresh download is
                        // requested. A successful download passes the returned string to
                        // onResUpdated as the code; failures are ignored.
                        if (resItems.size() > 0) {
                            ResDao.getInstance().updateItems(resItems);
                            String localPath;
                            for (ResItem item : resItems) {
                                localPath = PathUtils.getLocalPath(context, item.name);
                                new File(localPath).delete();
                                ConfigApi.downloadRes(item.code, item.name, new RxCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        onResUpdated(s);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                            }
                        }
                        if (themeItems.size() > 0) {
                            ThemeDao.getInstance().updateItems(themeItems);
                        }
                        // The child version is stored even when no item changed, so beans already
                        // applied are skipped next time.
                        SPConfig.NET_SVG_ERR_CHILD_VERSION.value(latestVersion);
                        emitter.onNext(true);
                        return;
                    }
                }
                // An empty decode or a null parse emits false, so onResult still runs the callback.
                emitter.onNext(false);
            }

            @Override
            public void onResult(Boolean result) {
                // Only a true result stores the err file version and refreshes the find, main and
                // topic adapters and resCallback. On false the version stays old, so the next
                // check retries.
                if (result) {
                    SPConfig.NET_SVG_ERR_FILE_VERSION.value(errVersion);
                    if (findAdapter != null) {
                        findAdapter.notifyDataChanged(false);
                    }
                    if (mainAdapter != null) {
                        mainAdapter.notifyDataChanged();
                    }
                    if (topicAdapter != null) {
                        topicAdapter.notifyDataChanged();
                    }
                    if (resCallback != null) {
                        resCallback.onDataChanged();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(0);
                }
            }
        };
    }

    /**
     * Only fields the err bean actually sets override the item: a non-zero showAt, a non-empty
     * name, theme or img, and a non-zero displayState. A new name clears downloaded, so the file
     * must be fetched again.
     */
    private void applyErrRes(SvgErrBean bean, ResItem item) {
        if (bean.getShowAt() != 0) {
            item.showAt = bean.getShowAt();
        }

        if (!TextUtils.isEmpty(bean.getName())) {
            item.name = bean.getName();
            item.downloaded = false;
        }
        if (!TextUtils.isEmpty(bean.getTheme())) {
            item.theme = bean.getTheme();
        }
        String url;
        // The built URL is stored on the item and also passed through the g_2 call chain with
        // DiskCacheStrategy.RESULT.
        if (!TextUtils.isEmpty(bean.getImg())) {
            url = ImageUrls.getUrl(bean.getImg());
            item.imgUrl = url;
            g_2.if__5(context.getApplicationContext()).do__5(url).do__9(true).do__8(DiskCacheStrategy.RESULT).char_();
        }
        // displayState -1 hides the item, any other non-zero value shows it, and 0 leaves hidden
        // unchanged. Example: 1 sets hidden to false.
        if (bean.getDisplayState() != 0) {
            item.hidden = bean.getDisplayState() == -1;
        }
    }

    /**
     * Applies the same override rules as applyErrRes to a theme, covering showAt, the name
     * language, both colours, the image and the display state. The name is never changed.
     */
    private void applyErrTheme(ThemeErrBean bean, ThemeItem item) {
        if (bean.getShowAt() != 0) {
            item.showAt = bean.getShowAt();
        }

        if (!TextUtils.isEmpty(bean.getNameLanguage())) {
            item.nameLanguage = bean.getNameLanguage();
        }
        if (!TextUtils.isEmpty(bean.getBgColor())) {
            item.bgColor = bean.getBgColor();
        }
        if (!TextUtils.isEmpty(bean.getBtColor())) {
            item.btColor = bean.getBtColor();
        }
        String url;
        if (!TextUtils.isEmpty(bean.getImg())) {
            url = ImageUrls.getUrl(bean.getImg());
            item.imgUrl = url;
            g_2.if__5(context.getApplicationContext()).do__5(url).do__9(true).do__8(DiskCacheStrategy.RESULT).char_();
        }
        if (bean.getDisplayState() != 0) {
            item.hidden = bean.getDisplayState() == -1;
        }
    }

    /**
     * The watermark is the showAt of the head of resList, which this code keeps newest-first by
     * prepending sorted batches. An empty list uses 0. The DAO rows returned for that watermark
     * are sorted and placed before a copy of resList; resList itself is left untouched here.
     */
    private List<ResItem> mergeResList() {
        long showAt = 0;
        if (resList.size() > 0) {
            ResItem item = resList.get(0);
            showAt = item.showAt;
        }
        List<ResItem> tempList = ResDao.getInstance().queryAfter(showAt);
        List<ResItem> mergedList = new ArrayList<>(tempList.size() + resList.size());
        mergedList.addAll(resList);

        if (tempList.size() > 0) {
            // The comparator orders by descending showAt using the sign of the difference. For
            // showAt 500 and 300 the difference is 200, so it returns -1 and 500 comes first.
            Collections.sort(tempList, (item1, item2) -> {
                if (item1.showAt - item2.showAt > 0) {
                    return -1;
                } else if (item1.showAt - item2.showAt < 0) {
                    return 1;
                } else {
                    return 0;
                }
            });

            mergedList.addAll(0, tempList);
            // resList itself is prepended later, when the dispatcher handles 2001. The returned
            // list already shows that future order.
            postMessage(2001, tempList);
        }
        return mergedList;
    }

    /**
     * Works the same way as mergeResList, but against themeList and ThemeDao, and posts 2002.
     */
    private List<ThemeItem> mergeThemeList() {
        long showAt = 0;
        if (themeList.size() > 0) {
            ThemeItem item = themeList.get(0);
            showAt = item.showAt;
        }
        List<ThemeItem> tempList = ThemeDao.getInstance().queryAfter(showAt);
        List<ThemeItem> mergedList = new ArrayList<>(tempList.size() + themeList.size());
        mergedList.addAll(themeList);

        if (tempList.size() > 0) {
            Collections.sort(tempList, (item1, item2) -> {
                if (item1.showAt - item2.showAt > 0) {
                    return -1;
                } else if (item1.showAt - item2.showAt < 0) {
                    return 1;
                } else {
                    return 0;
                }
            });

            mergedList.addAll(0, tempList);
            postMessage(2002, tempList);
        }
        return mergedList;
    }

    private void buildFindList(List<ResItem> resItemList, List<ThemeItem> themeItemList) {
        List<FindInfoBean> infoBeans = new LinkedList<>();

        // A limit of 0 keeps every item. Past the fixed cutoff, the limit becomes the current time
        // minus 30 days, which is 2,592,000,000 ms earlier.
        long limitTime = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, 9, 1, 0, 0, 10);

        // after the cutoff date only entries from the last 30 days are listed
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            limitTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
        }
        // The loop stops at the first item older than the limit, so it relies on the merged lists
        // being newest-first. Any newer item placed after an older one is dropped.
        for (ThemeItem themeItem : themeItemList) {
            if (themeItem.showAt < limitTime) {
                break;
            }
            FindInfoBean infoBean = new FindInfoBean();
            // 1001: theme entry
            infoBean.type = 1001;
            infoBean.showAt = themeItem.showAt;
            infoBean.obj = themeItem;
            infoBeans.add(infoBean);
        }
        for (ResItem resItem : resItemList) {
            if (resItem.showAt < limitTime) {
                break;
            }
            FindInfoBean infoBean = new FindInfoBean();
            // 1002: resource entry
            infoBean.type = 1002;
            infoBean.obj = resItem;
            infoBean.showAt = resItem.showAt;
            infoBeans.add(infoBean);
        }
        // Collections.sort is stable, so a theme and a resource with equal showAt keep the theme
        // first. The result is posted as 2003 rather than written to findList here.
        Collections.sort(infoBeans, (item1, item2) -> {
            if (item1.showAt - item2.showAt > 0) {
                return -1;
            } else if (item1.showAt - item2.showAt < 0) {
                return 1;
            } else {
                return 0;
            }
        });
        postMessage(2003, infoBeans);
    }

    /**
     * Builds a fresh, undownloaded item with empty local, preview and cover paths. isNotDefault is
     * true unless the theme equals "default" ignoring case, so "Default" gives false.
     */
    private ResItem toResItem(ResBean bean, String url) {
        ResItem item = new ResItem();
        item.code = bean.code;
        item.version = bean.version;
        item.name = bean.name;
        item.theme = bean.theme;
        item.showAt = bean.showAt;
        item.imgUrl = url;
        item.localPath = "";
        item.isFree = bean.isFree;
        item.isCanVideo = bean.isCanVideo;
        item.previewPath = "";
        item.coverPath = "";
        item.isNew = false;
        item.isNotDefault = !"default".equalsIgnoreCase(bean.theme);
        item.downloaded = false;
        item.isEncryption = bean.isEncryption;
        return item;
    }

    /**
     * Copies the bean's fields, taking the image URL the caller built from ImageUrls.getUrl.
     */
    private ThemeItem toThemeItem(ThemeBean bean, String url) {
        ThemeItem item = new ThemeItem();
        item.name = bean.name;
        item.imgUrl = url;
        item.nameLanguage = bean.nameLanguage;
        item.bgColor = bean.bgColor;
        item.btColor = bean.btColor;
        item.showAt = bean.showAt;
        return item;
    }

    /**
     * Takes a message from the handler's pool and queues it. A null obj leaves message.obj unset.
     * handleMessage runs later on the handler's looper, not inside the caller.
     */
    private void postMessage(int code, Object obj) {
        Message message = handler.obtainMessage();
        message.what = code;
        if (obj != null) {
            message.obj = obj;
        }
        handler.sendMessage(message);
    }

    // 2001: new resources, 2002: new themes, 2003: rebuilt find list
    private class MessageDispatcher implements Handler.Callback {
        /**
         * Codes 2001 and 2002 prepend the new batch to resList or themeList, and 2003 replaces
         * findList; each then notifies its adapter. Any other code is ignored. Returning false
         * lets the Handler's own handleMessage run as well.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2003:
                    findList.clear();
                    findList.addAll((List<FindInfoBean>) msg.obj);
                    if (findAdapter != null) {
                        findAdapter.notifyDataChanged(false);
                    }
                    break;
                case 2001:
                    resList.addAll(0, (List<ResItem>) msg.obj);
                    if (mainAdapter != null) {
                        mainAdapter.notifyDataChanged();
                    }
                    break;
                case 2002:
                    themeList.addAll(0, (List<ThemeItem>) msg.obj);
                    if (topicAdapter != null) {
                        topicAdapter.notifyDataChanged();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Mirrors the subscription count into SPConfig.IS_SUBSCRIBE. Progress and done events are
     * ignored.
     */
    private class SubscribeWatcher implements SubscribeManager.SubscribeListener {
        @Override
        public void onSubscribeChanged() {
            // A count above 0 stores true and exactly 0 stores false. A negative count leaves the
            // stored flag unchanged.
            int count = subscribeManager.getCount();
            if (count > 0) {
                SPConfig.IS_SUBSCRIBE.value(true);
            } else if (count == 0) {
                SPConfig.IS_SUBSCRIBE.value(false);
            }
        }

        @Override
        public void onSubscribeProgress(int posId) {
        }

        @Override
        public void onSubscribeDone() {
        }
    }
 }
