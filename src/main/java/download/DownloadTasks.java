/*
 * Starts downloads through Downloader and reports how they end. The three config downloads write
 * fixed file names from RemoteUrls into the download directory. They pass success, with the tag,
 * or failure, with the throwable, to a ResultCallback. downloadThumbnail and downloadSvg fetch
 * assets for one item and notify MainPresenter on completion. downloadSvg also renders a PNG from
 * the SVG when the result arrives, unless that PNG file already exists.
 */
package download;

import android.text.TextUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.ui.presenter.MainPresenter;
import com.zaldelia.download.handler.Downloader;
import com.zaldelia.download.model.DownloadBean;

import java.io.File;

import app.ads3.LocaleHelper;
import app.ads3.PathUtils;
import app.ads3.SvgRenderer;
import app.db.SvgInfoDb;
import app.editor.ResultCallback;
import remote.RemoteUrls;
import settings.EncoderSettings;
import task.DownloadCallbackAdapter;

public abstract class DownloadTasks {
    public static void downloadConfig(ResultCallback callback) {
        // The output path is fixed, so every call writes to the same local file.
        String outPath = PathUtils.getDownloadDir() + File.separator + RemoteUrls.configFileName;
        Downloader.with(MainApplication.getInstance())
                .url(RemoteUrls.configUrl())
                .first(true)
                .outPath(outPath)
                .reload()
                .addSubscriber(new DownloadCallbackAdapter() {
                    @Override
                    public void onComplete(String msg, String tag, Object object) {
                        super.onComplete(msg, tag, object);
                        // Only the tag reaches the callback; msg and object are not passed on.
                        callback.onSuccess(tag);
                    }

                    @Override
                    public void onError(String msg, String tag, Throwable throwable, Object object) {
                        super.onError(msg, tag, throwable, object);
                        // The callback receives only the throwable.
                        callback.onError(throwable);
                    }
                })
                .push();
    }

    /**
     * Same flow as downloadConfig, for the picture config file.
     */
    public static void downloadResConfig(ResultCallback callback) {
        String outPath = PathUtils.getDownloadDir() + File.separator + RemoteUrls.resConfigFileName;
        Downloader.with(MainApplication.getInstance())
                .url(RemoteUrls.resConfigUrl())
                .first(true)
                .outPath(outPath)
                .reload()
                .addSubscriber(new DownloadCallbackAdapter() {
                    @Override
                    public void onComplete(String msg, String tag, Object object) {
                        super.onComplete(msg, tag, object);
                        callback.onSuccess(tag);
                    }

                    @Override
                    public void onError(String msg, String tag, Throwable throwable, Object object) {
                        super.onError(msg, tag, throwable, object);
                        callback.onError(throwable);
                    }
                })
                .push();
    }

    /**
     * Same flow as downloadConfig, for the error config file.
     */
    public static void downloadErrConfig(ResultCallback callback) {
        String outPath = PathUtils.getDownloadDir() + File.separator + RemoteUrls.errConfigFileName;
        Downloader.with(MainApplication.getInstance())
                .url(RemoteUrls.errConfigUrl())
                .first(true)
                .outPath(outPath)
                .reload()
                .addSubscriber(new DownloadCallbackAdapter() {
                    @Override
                    public void onComplete(String msg, String tag, Object object) {
                        super.onComplete(msg, tag, object);
                        callback.onSuccess(tag);
                    }

                    @Override
                    public void onError(String msg, String tag, Throwable throwable, Object object) {
                        super.onError(msg, tag, throwable, object);
                        callback.onError(throwable);
                    }
                })
                .push();
    }

    public static void downloadThumbnail(String id){
        // The id names both the remote file and the local one: id "42" fetches thumbnail "42.png"
        // into getPngPath(..., "42.png").
        String url = RemoteUrls.thumbnailUrl(id+".png");
        String outPath = PathUtils.getPngPath(MainApplication.getInstance(),id+".png");
        // Thumbnails are queued at HIGH level and flagged with the id, while the config downloads
        // use first(true) and set no flag.
        Downloader.with(MainApplication.getInstance())
                .url(url)
                .level(DownloadBean.LEVEL.HIGH)
                .outPath(outPath)
                .flag(id)
                .addSubscriber(new DownloadCallbackAdapter() {
                    @Override
                    public void onComplete(String msg, String tag, Object object) {
                        super.onComplete(msg, tag, object);
                        // The payload is cast to String, so the downloader must deliver a String
                        // here.
                        MainPresenter.Companion.broadcastImageUp(((String) object));
                    }
                })
                .push();
    }

    /**
     * Downloads the SVG named by fileName into the SVG path. The flag is svgKey with its copy
     * suffix stripped.
     */
    public static void downloadSvg(String svgKey, String fileName) {
        // fileName sets both the URL and the local SVG path, while svgKey only supplies the flag.
        String url = RemoteUrls.svgUrl(fileName);
        Downloader.with(MainApplication.getInstance())
                .url(url)
                .outPath(PathUtils.getSvgPath(MainApplication.getInstance(), fileName))
                .flag(LocaleHelper.INSTANCE.stripCopySuffix(svgKey))
                .addSubscriber(new DownloadCallbackAdapter() {
                    @Override
                    public void onComplete(String msg, String tag, Object object) {
                        super.onComplete(msg, tag, object);
                        MainPresenter.Companion.broadcastSvgUp(((String) object));
                    }
                    @Override
                    public void onResult(String msg, String tag, Object object) {
                        // Handled apart from onComplete; a null or empty payload skips rendering
                        // entirely.
                        super.onResult(msg, tag, object);
                        // The payload serves as the uuid that keys both the SvgInfoDb record and
                        // the PNG file name.
                        String uuid = (String) object;
                        if(!TextUtils.isEmpty(uuid)){
                            EncoderSettings settings = SvgInfoDb.getInstance().getSvg(uuid);
                            SvgRenderer renderer = SvgRenderer.INSTANCE;
                            // tag is passed as the SVG source for both sizing and conversion,
                            // together with the stored theme and showAt.
                            float svgSize = renderer.getSvgSize(tag, settings.theme, settings.showAt);
                            String pngOutPath = PathUtils.getPngPath(MainApplication.getInstance(), uuid+".png");
                            // The PNG uses the same getPngPath naming as downloadThumbnail, so an
                            // existing thumbnail for this id stops the render.
                            if(!new File(pngOutPath).exists()){
                                // The same size is passed for width and height.
                                renderer.convertSvgToPng(tag, pngOutPath, svgSize, svgSize);
                            }
                        }
                    }
                })
                .push();
    }
}
