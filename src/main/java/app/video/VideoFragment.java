/*
 * Plays a raw video resource on a TextureView and tells the host activity when the last play ends.
 * initData opens the resource and, in guide mode, arms three plays. onVideoPlay either waits for a
 * surface or reloads and starts the MediaPlayer, and onCompletion calls it again until the count
 * runs out. Surface callbacks, lifecycle methods and callers through asController all share the
 * player, the two surface flags and remainingPlays.
 */
package app.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.LogUtils;

import com.ixtafen.color.crystal.zaldelia.R;

import app.editor.TriggerListener;
import app.editor.VideoListener;

import app.fragment.BaseFragment;

/**
 * Plays a raw video resource into the TextureView. It replays while remainingPlays is above 0,
 * then pauses and calls listener.onPlayEnd once.
 */
public class VideoFragment extends BaseFragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnCompletionListener, VideoListener {
    private TextureView textureView;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Starts as the guide flag from the arguments and becomes true when the first surface arrives;
     * while it is false, a surface arrival doesn't start playback.
     */
    private boolean surfaceAvailable = false;
    /**
     * True until a surface exists and again after it is destroyed; onVideoPlay uses the player
     * only while this is false.
     */
    private boolean surfaceReleased = true;
    private Surface videoSurface;
    private AppCompatTextView bigTipView;
    private AppCompatTextView smallTipView;
    private AssetFileDescriptor assetFileDescriptor;
    /**
     * Each start subtracts one, so 3 gives three plays: 3→2, 2→1, 1→0, and the third completion
     * ends the loop.
     */
    private int remainingPlays = 0;
    private TriggerListener listener;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course, container, false);
    }

    private void hideKeepOutView() {
        View view = findView(R.id.view_keep_out);
        view.setVisibility(View.GONE);
    }

    public static Bundle newArguments(int videoId, String bigTip, String smallTip, boolean isGuide) {
        Bundle bundle = new Bundle();
        bundle.putInt("1005", videoId);
        bundle.putString("1002", bigTip);
        bundle.putString("1003", smallTip);
        bundle.putBoolean("1004", isGuide);
        return bundle;
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        final View rlVideo = findView(R.id.rl_video);
        rlVideo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //preview等比例
                if (rlVideo.getWidth() > 0 && rlVideo.getHeight() > 0) {
                    int min = Math.min(rlVideo.getWidth(), rlVideo.getHeight());
                    ViewGroup.LayoutParams params = getTextureView(VideoFragment.this).getLayoutParams();
                    // The width is 9/9.6 of the container's smaller side, so a 1080x1200 container
                    // gives 1012x1080.
                    params.width = (int) (min * 9f / 9.6f);
                    params.height = min;
                    getTextureView(VideoFragment.this).setLayoutParams(params);

                    // The listener removes itself once a non-zero size has been applied, so later
                    // layouts keep that size.
                    rlVideo.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        textureView = (TextureView) findView(R.id.texture_view);
        bigTipView = (AppCompatTextView) findView(R.id.tv_big_tip);
        smallTipView = (AppCompatTextView) findView(R.id.tv_s_tip);
        textureView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void initData() {
        mediaPlayer.setOnErrorListener(VideoFragment::handleError);
        textureView.setSurfaceTextureListener(this);

        mediaPlayer.setScreenOnWhilePlaying(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            bigTipView.setText(arguments.getString("1002"));
            smallTipView.setText(arguments.getString("1003"));
            assetFileDescriptor = getResources().openRawResourceFd(arguments.getInt("1005"));

            rootView.postDelayed(this::hideKeepOutView, 500);
            mediaPlayer.setOnCompletionListener(this);
            surfaceAvailable = arguments.getBoolean("1004", false);
            // Guide mode arms three plays and asks to start; with no surface yet this only
            // registers the listener, and the first play happens in onSurfaceTextureAvailable.
            if (surfaceAvailable) {
                remainingPlays = 3;
                onVideoPlay();
            }
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (Exception ignored) {

                }
            }
            mediaPlayer = null;
        }
    }

    /**
     * The new count takes effect at the next start or completion.
     */
    public void setPlayCount(int remainingPlays) {
        this.remainingPlays = remainingPlays;
    }

    public VideoListener asController() {
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements TriggerListener receives onPlayEnd; otherwise the
        // end is not reported.
        if (context instanceof TriggerListener) {
            listener = (TriggerListener) context;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener is cleared first so this runs once per start; onVideoPlay attaches it again
        // only after prepare succeeds.
        mediaPlayer.setOnCompletionListener(null);
        if (remainingPlays > 0) {
            onVideoPlay();
        } else {
            onVideoPause();
            if (listener != null) {
                listener.onPlayEnd();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop and reset drop the data source, which onVideoPlay sets again, so onResume can
        // restart from any player state.
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume uses up one play when a surface is present; otherwise it only registers the
        // surface listener.
        onVideoPlay();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceReleased = false;
        videoSurface = new Surface(surface);
        mediaPlayer.setSurface(videoSurface);
        // Playback starts here only if surfaceAvailable was already true, which means guide mode
        // on the first arrival, or any later arrival.
        if (surfaceAvailable) {
            onVideoPlay();
        }

        surfaceAvailable = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReleased = true;
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture; the next onVideoPlay
        // waits for a new one.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoPause() {
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.pause();
    }

    @Override
    public void onVideoPlay() {
        if (textureView == null) {
            return;
        }

        mediaPlayer.setOnCompletionListener(null);
        // Without a surface, registering the listener defers the start to
        // onSurfaceTextureAvailable without using up a play.
        if (surfaceReleased) {
            textureView.setSurfaceTextureListener(this);
        } else {
            // The play is counted before loading; if reset, setDataSource or prepare throws, the
            // exception is dropped and no completion listener is attached, so no replay follows.
            remainingPlays--;
            if (assetFileDescriptor != null) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.start();
                } catch (Exception ignored) {

                }
            }
        }
    }

    private static boolean handleError(MediaPlayer mediaPlayer, int what, int extra) {
        LogUtils.logError("onError", what, extra);
        // Returning false tells MediaPlayer the error was not handled, so the completion listener
        // runs if it is attached, and the play loop continues or ends.
        return false;
    }

    static TextureView getTextureView(VideoFragment videoFragment) {
        return videoFragment.textureView;
    }
}
