/*
 * Binds a list of CacheEntry cards into a RecyclerView, each showing either a looping video or an
 * image with a title, an id line and a "go" button. Binding opens the entry's cached file: if it
 * is present, the card is filled at once, either through ImageLoader or through the holder's own
 * MediaPlayer; if it is absent, FileDownloader fetches it and the callback fills the card.
 * Blocking work, such as player preparation and frame extraction, goes to Threads through
 * runInBackground, and view changes come back through runOnUiThread. Both helpers drop work once
 * release() has set released. Call release() when the list is torn down, so that every tracked
 * player, cached frame and ImageLoader memory is freed.
 */
package app.adcard2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sdk.Threads;
import cache.CacheEntry;
import cache.FileCacheFactory;

import com.ixtafen.ad.card.R;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.ImageLoader;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares one map of first frames keyed by the video's uri
     * string. Access is guarded by synchronizing on the map. release() recycles and clears all of
     * it.
     */
    private static final Map frameCache = new HashMap();
    /**
     * Holds every VideoViewHolder made by onCreateViewHolder. Holders are never removed, so
     * release() can reach each player.
     */
    private final List<VideoViewHolder> videoHolders = new ArrayList<>();
    /**
     * Receives go-button taps from onGoClicked; it is set through setClickListener.
     */
    private OnItemClickListener clickListener;
    private final FileCacheFactory dataSource;
    private final FileDownloader downloader;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Held as passed in. Positions from RecyclerView index into it, and download callbacks compare
     * against its current contents.
     */
    private final List items;
    /**
     * Bound to the main looper; runOnUiThread posts through it when called from another thread.
     */
    private final Handler mainHandler;
    /**
     * Set once by release(). Each scheduling helper checks it when work is submitted and again
     * when the work runs.
     */
    private boolean released = false;

    public interface OnItemClickListener {
        void onItemClick(BaseViewHolder baseViewHolder, CacheEntry cacheEntry, int position);
    }

    public CardAdapter(List list, FileCacheFactory cacheManager) {
        this.items = list;
        this.dataSource = cacheManager;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.downloader = new FileDownloader();
    }

    /**
     * Installed from prepareAndStart's prepared listener, so a recreated player hides the cover
     * once its first frame renders.
     */
    private void configurePlayerHidingCover(final VideoViewHolder videoViewHolder, MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                return CardAdapter.this.onVideoInfo(videoViewHolder, mp, what, extra);
            }
        });
        // Looping is set again on the prepared player, keeping the ad on repeat after
        // setDataSource.
        mediaPlayer.setLooping(true);
    }

    /**
     * Same as configurePlayerHidingCover, but installed from startPlayback and routed through
     * onVideoInfoRender.
     */
    private void configurePlayerShowingCover(final VideoViewHolder videoViewHolder, MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                return CardAdapter.this.onVideoInfoRender(videoViewHolder, mp, what, extra);
            }
        });
        mediaPlayer.setLooping(true);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the cover stops taking layout space and no longer
     * overlays the playing video.
     */
    private static void hideThumbnail(VideoViewHolder videoViewHolder) {
        videoViewHolder.thumbnail.setVisibility(View.GONE);
    }

    private static void hideThumbnailOnRender(VideoViewHolder videoViewHolder) {
        videoViewHolder.thumbnail.setVisibility(View.GONE);
    }

    /**
     * Despite its name, this does no background work: it hands showImage to the UI thread, or runs
     * it inline when already on the main thread. That lets download callbacks on other threads
     * call it.
     */
    private void loadImageAsync(String path, ImageView target) {
        if (released) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                showImage(target, path);
            }
        });
    }

    /**
     * Returns true for every info code, so each event counts as handled; only render start acts.
     */
    private boolean onVideoInfo(VideoViewHolder videoViewHolder, MediaPlayer mediaPlayer, int what, int extra) {
        // the first video frame has been rendered
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            runOnUiThread(new Runnable() {
                public final void run() {
                    hideThumbnail(videoViewHolder);
                }
            });
        }
        return true;
    }

    private boolean onVideoInfoRender(VideoViewHolder videoViewHolder, MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            runOnUiThread(new Runnable() {
                public final void run() {
                    hideThumbnailOnRender(videoViewHolder);
                }
            });
        }
        return true;
    }

    /**
     * Runs on a background thread. start() on a player that is still prepared continues from where
     * it was paused, and any exception is printed and dropped.
     */
    private static void resumePlayer(VideoViewHolder videoViewHolder) {
        try {
            videoViewHolder.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only a playing player. Exceptions reach the caller in playOrResume, which then shows
     * the thumbnail again.
     */
    private static void pausePlayer(VideoViewHolder videoViewHolder) {
        if (videoViewHolder.player.isPlaying()) {
            videoViewHolder.player.pause();
        }
    }

    /**
     * Re-checks released when a background task actually runs, since release() may happen between
     * submission and execution.
     */
    private void runIfActive(Runnable task) {
        if (released) {
            return;
        }
        task.run();
    }

    /**
     * The UI-side counterpart of runIfActive, used for tasks posted through mainHandler.
     */
    private void runIfActiveOnUi(Runnable task) {
        if (released) {
            return;
        }
        task.run();
    }

    /**
     * Skips a null frame (extraction failed) and a recycled one (release() recycles cached
     * frames), so setImageBitmap never sees either.
     */
    private static void setBitmapIfValid(Bitmap bitmap, ImageView target) {
        if (bitmap != null && !bitmap.isRecycled()) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
            target.setImageBitmap(bitmap);
        }
    }

    /**
     * Makes the view visible first, because download paths leave it INVISIBLE while a placeholder
     * shows.
     */
    private void showImage(ImageView target, String path) {
        target.setVisibility(View.VISIBLE);
        target.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageLoader.display(target, path);
    }

    /**
     * Takes ownership of file. It is closed at once if the adapter is released; otherwise it is
     * closed on the background thread right after the frame is read. The view is made visible now,
     * and the bitmap arrives later on the UI thread.
     */
    private void showVideoFrame(String key, CacheEntry.CachedFile file, ImageView imageView) {
        if (released) {
            file.close();
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        runInBackground(new Runnable() {
            public void run() {
                // key is the uri of the caller's other handle, so a frame cached on an earlier
                // bind is returned without reading file.
                Bitmap frame = extractVideoFrame(key, file.fileDescriptor, file.offset, file.length);
                file.close();
                runOnUiThread(new Runnable() {
                    public final void run() {
                        setBitmapIfValid(frame, imageView);
                    }
                });
            }
        });
    }

    /**
     * Runs on a background thread, reached through startPlaybackAsync. Because prepare() is
     * synchronous, this thread blocks until the source is ready. On success the file is closed
     * here. On any exception the same file goes to recreatePlayerAndPlay, which retries once with
     * a new player and closes it there.
     */
    private void startPlayback(VideoViewHolder videoViewHolder, CacheEntry.CachedFile cachedFile, Context context) {
        try {
            videoViewHolder.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    CardAdapter.this.configurePlayerShowingCover(videoViewHolder, mediaPlayer);
                }
            });
            // reset() returns a used player to the idle state, where setDataSource is allowed
            // again.
            videoViewHolder.player.reset();
            videoViewHolder.player.setDataSource(cachedFile.fileDescriptor, cachedFile.offset, cachedFile.length);
            videoViewHolder.player.prepare();
            videoViewHolder.player.start();
            cachedFile.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            // recreatePlayerAndPlay rebuilds the TextureView, which is a view change, so it is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    recreatePlayerAndPlay(videoViewHolder, context, cachedFile);
                }
            });
        }
    }

    private void startPlaybackAsync(final Context context, final VideoViewHolder videoViewHolder, final CacheEntry.CachedFile cachedFile) {
        runInBackground(new Runnable() {
            public void run() {
                startPlayback(videoViewHolder, cachedFile, context);
            }
        });
    }

    /**
     * Fills an image card. A cached file is shown at once and its handle closed. Otherwise a
     * placeholder and spinner appear while the image downloads.
     */
    private void bindImageItem(final Context context, final BaseViewHolder viewHolder, final CacheEntry cacheEntry) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
        imageViewHolder.progressBar.setVisibility(View.GONE);
        String title = cacheEntry.title;
        // Titles longer than 12 characters shrink the button text to 14sp.
        if (title != null && title.length() > 12) {
            imageViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        } else {
            // defaultGoTextSize comes from getTextSize(), which is in pixels, so it is restored in
            // PX. Restoring it matters because holders are reused: a 13-character title sets 14sp,
            // and a later 4-character title must undo that.
            imageViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageViewHolder.defaultGoTextSize);
        }
        imageViewHolder.titleView.setText(cacheEntry.getName());
        imageViewHolder.contentView.setText(cacheEntry.getId());
        imageViewHolder.goButton.setText(title);
        // A non-null handle means the file is already cached. Only its uri string is used here, so
        // it can be closed straight after scheduling the load.
        CacheEntry.CachedFile openCached = cacheEntry.openCached();
        if (openCached == null) {
            // INVISIBLE keeps the image's space reserved while the spinner shows.
            imageViewHolder.thumbnail.setVisibility(View.INVISIBLE);
            imageViewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageViewHolder.thumbnail.setImageResource(R.drawable.nac_ic_no_img);
            imageViewHolder.progressBar.setVisibility(View.VISIBLE);
            // The result may arrive on a non-UI thread, so each view change inside it goes through
            // runOnUiThread.
            this.downloader.download(cacheEntry.imageName, new FileDownloader.ResultCallback() {
                private void hideProgress(ImageViewHolder holder) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                private void showThumbnail(ImageViewHolder holder) {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onResult(FileDownloader.DownloadRequest request, FileDownloader.DownloadResult result) {
                    int code = result.code;
                    CacheEntry.CachedFile openCached;
                    // For code 2, the image is loaded from request.filePath, but only if the
                    // holder still shows this entry. For example, a download started for position
                    // 3 that finishes after the holder was rebound to position 10 finds
                    // items.get(10) != cacheEntry and skips the load.
                    if (code == 2) {
                        cacheEntry.onlineTag = "img_online";
                        runOnUiThread(new Runnable() {
                            public final void run() {
                                hideProgress(imageViewHolder);
                                int pos = imageViewHolder.getAdapterPosition();
                                if (pos >= 0 && pos < items.size() && items.get(pos) == cacheEntry) {
                                    loadImageAsync(request.filePath, imageViewHolder.thumbnail);
                                }
                            }
                        });
                    } else if (code == -1) {
                        runOnUiThread(new Runnable() {
                            public final void run() {
                                showThumbnail(imageViewHolder);
                            }
                        });
                        openCached = cacheEntry.openCached();
                        if (openCached != null) {
                            cacheEntry.onlineTag = "img_local";
                            loadImageAsync(openCached.uri, imageViewHolder.thumbnail);
                            openCached.close();
                        }
                    }
                }
            });
        } else {
            loadImageAsync(openCached.uri, imageViewHolder.thumbnail);
            openCached.close();
        }
    }

    /**
     * Fills a video card. A cached file produces a cover frame and then plays or pauses. A missing
     * file is downloaded, and the callback decides between playing and showing it as an image.
     */
    private void bindVideoItem(final Context context, final BaseViewHolder viewHolder, final CacheEntry cacheEntry) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
        videoViewHolder.progressBar.setVisibility(View.GONE);
        String title = cacheEntry.title;
        if (title != null && title.length() > 12) {
            videoViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        } else {
            videoViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, videoViewHolder.defaultGoTextSize);
        }
        videoViewHolder.titleView.setText(cacheEntry.getName());
        videoViewHolder.contentView.setText(cacheEntry.getId());
        videoViewHolder.goButton.setText(title);
        videoViewHolder.textureContainer.setVisibility(View.VISIBLE);
        CacheEntry.CachedFile openCached = cacheEntry.openCached();
        // The frame gets its own handle: playOrResume may close openCached before the frame is read.
        CacheEntry.CachedFile frameFile = openCached != null ? cacheEntry.openCached() : null;
        if (frameFile != null) {
            // The cover frame is keyed by openCached.uri, so later binds of the same video are
            // served from frameCache.
            showVideoFrame(openCached.uri, frameFile, videoViewHolder.thumbnail);
        } else {
            videoViewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            videoViewHolder.thumbnail.setImageResource(R.drawable.nac_ic_no_img);
        }
        // With no cached file, the placeholder is shown INVISIBLE beside a spinner until the
        // download callback acts.
        if (openCached == null) {
            videoViewHolder.thumbnail.setVisibility(View.INVISIBLE);
            videoViewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            videoViewHolder.thumbnail.setImageResource(R.drawable.nac_ic_no_img);
            videoViewHolder.progressBar.setVisibility(View.VISIBLE);
            this.downloader.download(cacheEntry.videoName, new FileDownloader.ResultCallback() {
                private void hideProgress(VideoViewHolder holder) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                private void showThumbnail(VideoViewHolder holder) {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onResult(FileDownloader.DownloadRequest request, FileDownloader.DownloadResult result) {
                    int code = result.code;
                    CacheEntry.CachedFile openCached;
                    // For code 2, entries with first set start playback, and the rest show the
                    // file through ImageLoader. boundAdId is not set on this path, so the next
                    // bind from cache starts playback afresh instead of resuming.
                    if (code == 2) {
                        runOnUiThread(new Runnable() {
                            public final void run() {
                                hideProgress(videoViewHolder);
                            }
                        });
                        openCached = cacheEntry.openCached();
                        if (cacheEntry.first) {
                            cacheEntry.onlineTag = "vid_online";
                            startPlaybackAsync(context, videoViewHolder, openCached);
                        } else {
                            cacheEntry.onlineTag = "vid_online";
                            loadImageAsync(openCached.uri, videoViewHolder.thumbnail);
                            openCached.close();
                        }
                    } else if (code == -1) {
                        runOnUiThread(new Runnable() {
                            public final void run() {
                                showThumbnail(videoViewHolder);
                            }
                        });
                        openCached = cacheEntry.openCached();
                        if (openCached != null) {
                            cacheEntry.onlineTag = "vid_local";
                            if (cacheEntry.first) {
                                startPlaybackAsync(context, videoViewHolder, openCached);
                            } else {
                                loadImageAsync(openCached.uri, videoViewHolder.thumbnail);
                                openCached.close();
                            }
                        }
                    }
                }
            });
        } else {
            // playOrResume takes over openCached and closes it on each of its paths.
            playOrResume(context, videoViewHolder, cacheEntry, openCached);
        }
    }

    /**
     * For an entry with first set, a holder already bound to the same adId only resumes, since its
     * player still holds the source; any other holder records the adId and restarts playback. For
     * example, rebinding the same ad without a recycle resumes, while a rebind after recycleHolder
     * restarts, because boundAdId was cleared. Entries without first pause the player instead.
     */
    private void playOrResume(Context context, VideoViewHolder videoViewHolder, CacheEntry cacheEntry, CacheEntry.CachedFile cachedFile) {
        String boundAdId = videoViewHolder.boundAdId;
        if (cacheEntry.first) {
            if (boundAdId != null && boundAdId.equals(cacheEntry.adId)) {
                videoViewHolder.thumbnail.setVisibility(View.GONE);
                runInBackground(new Runnable() {
                    public void run() {
                        resumePlayer(videoViewHolder);
                        cachedFile.close();
                    }
                });
                return;
            }
            videoViewHolder.setBoundAdId(cacheEntry.adId);
            startPlaybackAsync(context, videoViewHolder, cachedFile);
        } else {
            // This catch only covers exceptions thrown while scheduling. Exceptions from pausing
            // are handled inside the task, which shows the cover.
            try {
                runInBackground(new Runnable() {
                    public void run() {
                        try {
                            pausePlayer(videoViewHolder);
                        } catch (Exception exception) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    videoViewHolder.thumbnail.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        cachedFile.close();
                    }
                });
            } catch (Exception exception) {
                videoViewHolder.thumbnail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on a freshly created player, so no reset is needed. The file is closed on success and
     * on failure alike. There is no further retry, so a failure leaves the cover visible.
     */
    private void prepareAndStart(VideoViewHolder videoViewHolder, CacheEntry.CachedFile cachedFile) {
        videoViewHolder.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                CardAdapter.this.configurePlayerHidingCover(videoViewHolder, mediaPlayer);
            }
        });
        try {
            videoViewHolder.player.setDataSource(cachedFile.fileDescriptor, cachedFile.offset, cachedFile.length);
            videoViewHolder.player.prepare();
            videoViewHolder.player.start();
            cachedFile.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            cachedFile.close();
        }
    }

    /**
     * Must run on the UI thread because initPlayer replaces the TextureView. The new surface
     * reaches the player later through onSurfaceTextureAvailable, while preparation proceeds in
     * the background.
     */
    private void recreatePlayerAndPlay(VideoViewHolder videoViewHolder, Context context, CacheEntry.CachedFile cachedFile) {
        videoViewHolder.initPlayer(context);
        runInBackground(new Runnable() {
            public void run() {
                prepareAndStart(videoViewHolder, cachedFile);
            }
        });
    }

    /**
     * released is checked both here and, through runIfActive, when the pool runs the task, so work
     * submitted before release() still runs nothing after it.
     */
    private void runInBackground(Runnable task) {
        if (released) {
            return;
        }
        Threads.execute(new Runnable() {
            public final void run() {
                runIfActive(task);
            }
        });
    }

    /**
     * On the main thread the task runs inline, after this single released check. Off the main
     * thread it is posted, and released is checked again when it runs.
     */
    private void runOnUiThread(final Runnable task) {
        if (released) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new Runnable() {
                public final void run() {
                    runIfActiveOnUi(task);
                }
            });
        } else {
            task.run();
        }
    }

    /**
     * The lock is held only around map access, so a slow extraction does not block other lookups.
     * A failed extraction returns null and is not cached, so the same uri is tried again on its
     * next bind.
     */
    public static Bitmap extractVideoFrame(String uri, FileDescriptor fd, long offset, long length) {
        synchronized (frameCache) {
            if (frameCache.containsKey(uri)) {
                return (Bitmap) frameCache.get(uri);
            }
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fd, offset, length);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null || frame.isRecycled()) {
                return null;
            }
            synchronized (frameCache) {
                frameCache.put(uri, frame);
            }
            return frame;
        } catch (Exception e) {
            IxtafenLog.logLibError("ExampleAdCard", "获取视频帧失败", e);
            return null;
        } finally {
            // The retriever is released on every path; errors from release() are ignored so that
            // the frame or null is still returned.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Dispatches on media type: 0 goes to video, 1 goes to image, and any other value leaves the
     * holder as it was.
     */
    public void bindItem(BaseViewHolder viewHolder, int position) {
        Context ctx = viewHolder.itemView.getContext();
        CacheEntry entry = (CacheEntry) items.get(position);
        if (entry.getMediaType() == 0) {
            bindVideoItem(ctx, viewHolder, entry);
        } else if (entry.getMediaType() == 1) {
            bindImageItem(ctx, viewHolder, entry);
        }
    }

    /**
     * released is set first so that queued tasks become no-ops before players and bitmaps go away.
     * Because frameCache is static, this recycles frames cached by every adapter instance, and
     * setBitmapIfValid then ignores them.
     */
    public void release() {
        released = true;
        downloader.stop();
        for (VideoViewHolder holder : videoHolders) {
            holder.releasePlayer();
        }
        synchronized (frameCache) {
            for (Bitmap bitmap : (Collection<Bitmap>) frameCache.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            frameCache.clear();
        }
        imageLoader.clearMemory();
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The media type doubles as the view type; onCreateViewHolder maps 0 to the video layout and
     * any other value to the image layout.
     */
    public int getItemViewType(int position) {
        return ((CacheEntry) items.get(position)).getMediaType();
    }

    public void recycleHolder(BaseViewHolder viewHolder) {
        // Clearing boundAdId makes the next bind of this holder restart playback instead of
        // resuming.
        super.onViewRecycled(viewHolder);
        if (viewHolder instanceof VideoViewHolder) {
            ((VideoViewHolder) viewHolder).setBoundAdId(null);
        }
    }

    /**
     * Inner rather than static, so holders can read the adapter's items and clickListener. The
     * default text size is captured in pixels before any bind changes it.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView goButton;
        public float defaultGoTextSize;

        public BaseViewHolder(View itemView) {
            super(itemView);
            goButton = itemView.findViewById(R.id.tvGo);
            defaultGoTextSize = goButton.getTextSize();
            goButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onGoClicked(v);
                }
            });
        }

        /**
         * getAdapterPosition() gives -1 while the holder has no position, and the range check
         * drops such taps along with stale ones.
         */
        private void onGoClicked(View v) {
            int pos = getAdapterPosition();
            if (pos >= 0 && pos < items.size()) {
                clickListener.onItemClick(BaseViewHolder.this, (CacheEntry) items.get(pos), pos);
            }
        }
    }

    /**
     * Looks up the same view ids as VideoViewHolder, but has no player.
     */
    private class ImageViewHolder extends BaseViewHolder {
        public TextView contentView;
        public ProgressBar progressBar;
        public ImageView thumbnail;
        public TextView titleView;
        public FrameLayout textureContainer;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivImage);
            titleView = itemView.findViewById(R.id.tvTitle);
            contentView = itemView.findViewById(R.id.tvContent);
            textureContainer = itemView.findViewById(R.id.textureViewLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Owns one MediaPlayer that renders into a TextureView inside textureContainer. boundAdId
     * records which ad is playing, so a rebind can resume.
     */
    private class VideoViewHolder extends BaseViewHolder {
        /**
         * Null after construction and after each recycle, which makes playOrResume restart
         * playback rather than resume.
         */
        public String boundAdId = null;
        public TextView contentView;
        public MediaPlayer player;
        public ProgressBar progressBar;
        public ImageView thumbnail;
        public TextView titleView;
        public FrameLayout textureContainer;

        /**
         * The player and TextureView are built once per holder here. The surface is attached
         * later, when the TextureView becomes available.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            Context ctx = itemView.getContext();
            thumbnail = itemView.findViewById(R.id.ivImage);
            titleView = itemView.findViewById(R.id.tvTitle);
            contentView = itemView.findViewById(R.id.tvContent);
            textureContainer = itemView.findViewById(R.id.textureViewLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
            initPlayer(ctx);
        }

        /**
         * Errors from stop or reset are swallowed so that release() still runs. The field is then
         * nulled, which the surface callbacks check.
         */
        private void releasePlayer() {
            try {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                }
            } catch (Exception e) {
            }
            if (player != null) {
                player.release();
                player = null;
            }
        }

        /**
         * Returning false means MediaPlayer goes on to call its completion listener after an
         * error.
         */
        private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        /**
         * Releases any previous player first. A new TextureView is created so that its surface
         * callback attaches the new player.
         */
        public void initPlayer(Context ctx) {
            // Frees the previous player before the field is overwritten.
            releasePlayer();
            player = new MediaPlayer();
            player.setLooping(true);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    return onPlayerError(mediaPlayer, what, extra);
                }
            });
            // Dropping the old TextureView ends its surface, and its listener releases the Surface
            // it created.
            textureContainer.removeAllViews();
            TextureView tv = new TextureView(ctx);
            tv.setSurfaceTextureListener(new SurfaceListener());
            textureContainer.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        public void setBoundAdId(String adId) {
            boundAdId = adId;
        }

        /**
         * Wraps the TextureView's SurfaceTexture in a Surface for the holder's current player, and
         * releases that Surface when the texture is destroyed.
         */
        private class SurfaceListener implements TextureView.SurfaceTextureListener {
            private Surface surface;

            SurfaceListener() {}

            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                this.surface = new Surface(surface);
                try {
                    // Rebuilds the player if it was released, so that setSurface has a target.
                    if (player == null) {
                        initPlayer(itemView.getContext());
                    }
                    player.setSurface(this.surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                try {
                    if (player != null) {
                        player.setSurface(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.surface != null) {
                    this.surface.release();
                    this.surface = null;
                }
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        }
    }

    public void setClickListener(OnItemClickListener l) {
        clickListener = l;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }

    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleHolder((BaseViewHolder) viewHolder);
    }

    /**
     * Video holders are recorded in videoHolders so that release() can free their players.
     */
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_video_layout, parent, false);
            VideoViewHolder holder = new VideoViewHolder(v);
            videoHolders.add(holder);
            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_image_layout, parent, false);
            return new ImageViewHolder(v);
        }
    }
}
