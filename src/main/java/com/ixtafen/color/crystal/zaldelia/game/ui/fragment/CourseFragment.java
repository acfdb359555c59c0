/*
 * Plays one raw video resource inside a TextureView a limited number of times, next to two tip
 * texts, and tells a hosting OnCourseIView when playback ends. onInitData reads the arguments
 * built by getFragmentBundle, opens the resource descriptor and registers this fragment as the
 * surface listener. Playback needs a live surface, so onVideoPlay backs off while the texture is
 * gone and onSurfaceTextureAvailable calls it again. Each real start decrements mRepeatCount, and
 * onCompletion restarts while the count stays above zero. The completion listener is detached
 * before every restart or pause and reattached only after start.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.fragment;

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

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnCourseIView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnVideoControlListener;
import com.zaldelia.utils.LogUtils;

public class CourseFragment extends BaseV4Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnCompletionListener, OnVideoControlListener {
    /**
     * With play animation on, the count starts at 3 and each start takes one: 3→2, 2→1 and 1→0,
     * and the third completion sees 0 and ends, so the video plays three times.
     */
    public static final int REPEAT_COUNT = 3; // 循环次数
    private static final String KEY_RAW_ID = "1005"; // 视频 raw id
    private static final String KEY_BIG_TIP = "1002"; // 大的将提示
    private static final String KEY_S_TIP = "1003"; // 小的提示
    private static final String KEY_PLAY_ANIM = "1004";
    /**
     * With the flag off this stays 0, so a later start drops it to -1 and that single play ends at
     * its first completion.
     */
    private int mRepeatCount = 0; // 播放次数
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Means "play once a surface appears": it is read from the arguments, then forced true after
     * the first surface so that a recreated surface resumes playback.
     */
    private boolean isDoPlay = false;
    /**
     * Starts true so that any play request made before the first onSurfaceTextureAvailable is
     * deferred rather than run without a surface.
     */
    private boolean isSurfaceTextureDestroy = true;
    private TextureView mTextureView;
    private AppCompatTextView mTvBigTip;
    private AppCompatTextView mTvSTip;
    private AssetFileDescriptor mAssetFileDes;
    private OnCourseIView mCourseIView;
    private Surface mSurface;

    /**
     * Builds the arguments that onInitData reads; the key strings serve only as bundle keys.
     */
    public static Bundle getFragmentBundle(int videoResId, String bigTip, String sTip, boolean isPlayAnim) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RAW_ID, videoResId);
        bundle.putString(KEY_BIG_TIP, bigTip);
        bundle.putString(KEY_S_TIP, sTip);
        bundle.putBoolean(KEY_PLAY_ANIM, isPlayAnim);
        return bundle;
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional; without it the video still plays, but no end callback is sent.
        if (context instanceof OnCourseIView) {
            mCourseIView = (OnCourseIView) context;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mMediaPlayer.setOnCompletionListener(null);
        if (mRepeatCount > 0) {
            onVideoPlay();
        } else {
            onVideoPause();
            if (mCourseIView != null) {
                mCourseIView.onPlayEnd();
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
        // Cleared so that a completion arriving after detach does not call into the old activity.
        mCourseIView = null;
    }

    @Override
    protected void onInitData() {
        // Returning false lets MediaPlayer go on to call the completion listener after an error.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogUtils.err("onError", what, extra);
            return false;
        });
        mTextureView.setSurfaceTextureListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTvBigTip.setText(arguments.getString(KEY_BIG_TIP));
            mTvSTip.setText(arguments.getString(KEY_S_TIP));
            // This descriptor is reused for every replay and is closed only in releasePlayer.
            mAssetFileDes = getResources().openRawResourceFd(arguments.getInt(KEY_RAW_ID));
            mView.postDelayed(() -> findViewById(R.id.view_keep_out).setVisibility(View.GONE), 500);

            mMediaPlayer.setOnCompletionListener(this);
            isDoPlay = arguments.getBoolean(KEY_PLAY_ANIM, false);
            if (isDoPlay) {
                mRepeatCount = REPEAT_COUNT;
                onVideoPlay();
            }
        }
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();

        View rlVideo = findViewById(R.id.rl_video);
        // Sizes the video once the container has a real size: the height is the shorter side and
        // the width is 9/9.6 of it, so 1080×1920 gives 1012×1080. The listener then removes
        // itself.
        rlVideo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (rlVideo.getWidth() > 0 && rlVideo.getHeight() > 0) {
                    int min = Math.min(rlVideo.getWidth(), rlVideo.getHeight());
                    android.view.ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                    layoutParams.width = (int) (min*9f/9.6f);
                    layoutParams.height = min;
                    mTextureView.setLayoutParams(layoutParams);
                    rlVideo.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    protected void onInitView() {
        mTextureView = findViewById(R.id.texture_view);
        mTvBigTip = findViewById(R.id.tv_big_tip);
        mTvSTip = findViewById(R.id.tv_s_tip);
        mTextureView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop and reset drop the prepared source; the onVideoPlay call in onResume sets the data
        // source and prepares again from the kept descriptor.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        onVideoPlay();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        isSurfaceTextureDestroy = false;
        // Any earlier wrapper is released before the new texture is wrapped, so only one Surface
        // is held at a time.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surface);
        mMediaPlayer.setSurface(mSurface);
        if (isDoPlay) {
            onVideoPlay();
        }
        isDoPlay = true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        isSurfaceTextureDestroy = true;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoPause() {
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.pause();
    }

    @Override
    public void onVideoPlay() {
        // Guards against calls made before the views are bound.
        if (mTextureView == null) {
            return;
        }
        mMediaPlayer.setOnCompletionListener(null);
        // Without a surface the request is dropped and the listener re-registered;
        // onSurfaceTextureAvailable retries it only when isDoPlay is set.
        if (isSurfaceTextureDestroy) {
            mTextureView.setSurfaceTextureListener(this);
            return;
        }
        // The count drops before the descriptor check, so a start that fails still uses up one
        // play.
        mRepeatCount -= 1;
        if (mAssetFileDes != null) {
            try {
                // Reset returns the player to idle so the same descriptor can be set again on each
                // repeat; prepare runs synchronously here.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mAssetFileDes.getFileDescriptor(), mAssetFileDes.getStartOffset(), mAssetFileDes.getLength());
                mMediaPlayer.prepare();
                // Attached only after a successful prepare, so a setup failure leaves no
                // completion handler.
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Nulls the player afterwards so that a second call does nothing.
     */
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            if (mAssetFileDes != null) {
                try {
                    mAssetFileDes.close();
                } catch (Exception e) {
                }
            }
            mMediaPlayer = null;
        }
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    @Override
    public OnVideoControlListener getOnVideoControl() {
        return this;
    }
}
