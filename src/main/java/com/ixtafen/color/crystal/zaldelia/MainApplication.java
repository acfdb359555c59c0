/*
 * Application class that prepares process-wide services at startup. attachBaseContext enables
 * MultiDex. onCreate writes a log line and runs a hook, then calls onCreateInternal.
 * onCreateInternal runs the framework onCreate first, stores the static context, and then sets up
 * storage, screen helpers, the downloader, logging, the data directory and ads, starting Bootstrap
 * last.
 */
package com.ixtafen.color.crystal.zaldelia;

import android.app.Application;
import android.content.Context;
import androidx.multidex.MultiDex;

import app.util.AppContextHolder;
import app.util.LogUtils;
import app.util.ScreenUtils;

import com.ixtafen.ads.AdsSdkComponent;
import com.ixtafen.nativead.AdApp;
import com.zaldelia.lib.ad.config.AdConfig;
import com.zaldelia.download.handler.Downloader;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.paperdb.Paper;

import java.io.File;

import startup.Bootstrap;

import settings.Action;

import app.ads3.AdManager;
import app.ads3.MemoryUtils;

public class MainApplication extends Application {
    /**
     * Set in onCreateInternal; both getters return it, and they return null before that runs.
     */
    private static Context instance;
    public static Context getInstance() {
        return instance;
    }
    public static Context getAppContext() {
        return instance;
    }
    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);

        // Installed right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load.
        MultiDex.install(MainApplication.this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixtafen/color/crystal/zaldelia/MainApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        onCreateInternal(this);
    }

    public static void onCreateInternal(MainApplication app) {
        // The framework onCreate goes through a private helper because this static method cannot
        // call super directly.
        app.superOnCreate();
        instance = app;
        Paper.init(app);
        ScreenUtils.init(app);
        AppContextHolder.init(app);
        // Worker count is max(4, cores), capped at 3 on low memory or 6 otherwise. Example: 8
        // cores with low memory gives 3; 2 cores with normal memory gives min(4, 6) = 4.
        int processors = Math.max(4, Runtime.getRuntime().availableProcessors());
        Downloader.setMaxPoolCount(Math.min(processors, MemoryUtils.INSTANCE.isLowMemory(app) ? 3 : 6));
        // The read/write buffer is 2048 bytes on low-memory devices and 8192 otherwise.
        Downloader.setRWByteSize(MemoryUtils.INSTANCE.isLowMemory(app) ? 2 * 1024 : 8 * 1024);
        LogUtils.setEnabled(Action.ENABLED);
        app.createPaperDir();
        AdManager.INSTANCE.initAdListener();
        AdConfig.Companion.init(app);
        // The house ads' params: the app id names their cloud config, which filters on area and channel.
        AdApp.setParam("ixtafenAppId", app.getString(R.string.ixtafen_id));
        AdApp.setParam("area_id", "main");
        AdApp.setParam("channel", AdsSdkComponent.INSTANCE.getChannel());
        // Starts only after the ad listener, ad config and ad params are in place.
        Bootstrap.INSTANCE.start();
    }

    private void superOnCreate() {
        super.onCreate();
    }

    private void createPaperDir() {
        try {
            File dir = new File(getFilesDir(), "db_play_data");
            // Acts only when the path is missing or is a plain file; an existing directory is left
            // alone.
            if (!dir.exists() || dir.isFile()) {
                if (dir.exists() && dir.isFile()) {
                    // A file in the way is deleted first so mkdirs can create a directory at that
                    // path. A failed delete is logged, and mkdirs is still tried.
                    if (!dir.delete()) {
                        LogUtils.logError("createPaperDir", dir.getPath() + "  delete fail!!");
                    }
                }

                if (!dir.mkdirs()) {
                    LogUtils.logError("createPaperDir", dir.getPath() + "  mkdirs fail!!");
                }
            }
        } catch (Exception ignore) {
        }
    }
}
