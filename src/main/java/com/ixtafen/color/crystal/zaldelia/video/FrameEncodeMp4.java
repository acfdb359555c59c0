/*
 * Encodes frames drawn on a Surface into an H.264 MP4 file with MediaCodec and MediaMuxer. The
 * Builder collects size, bit rate, frame rate and I-frame interval, and the constructor sets up
 * the encoder, its input surface and the muxer at once. Callers draw each frame between lockCanvas
 * and unlockCanvas, then call end() once. lockCanvas first drains encoded output, and end() drains
 * to end of stream, then releases everything. The muxer track is added only when the encoder
 * reports its output format, and each written sample is stamped from a counter stepped by one
 * frame period.
 */
package com.ixtafen.color.crystal.zaldelia.video;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class FrameEncodeMp4 implements MediaParameters {

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * Dequeue wait in microseconds, 10 ms.
     */
    private static final int TIMEOUT_U_SEC = 10000;
    private static final String TAG = "FrameEncodeMp4";
    private static final boolean VERBOSE = false;

    private final int width;
    private final int height;

    private final int mBitRate;
    private final int mFps;
    private final int mIFrameInterval;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private int mTrackIndex;
    /**
     * Set once the track is added; writing a sample before that throws.
     */
    private boolean mMuxerStarted;
    /**
     * Next presentation time in microseconds, shared by both drain variants.
     */
    private long mFakePts;
    private String mSavePath;

    public static class Builder{
        private int width;
        private int height;

        private int bitRate = 0;
        private int fps = DEFAULT_FRAMES_PER_SECOND;
        private int iFrameInterval = DEFAULT_I_FRAME_INTERVAL;

        private String savePath;

        /**
         * Unpacks a MediaParameters size: the unsigned shift takes width from the high 32 bits and
         * the int cast keeps the low 32 as height, so WH640X480 yields 640 and 480.
         */
        public Builder(long wh, String savePath){
            this((int) (wh >>> 32), (int) wh, savePath);
        }

        public Builder(int width, int height, String savePath){
            this.width = width;
            this.height = height;
            this.savePath = savePath;
        }

        public Builder setBitRate(int bitRate){
            this.bitRate = bitRate;
            return this;
        }

        public Builder setFPS(int fps){
            this.fps = fps;
            return this;
        }

        public Builder setIFrameInterval(int iFrameInterval){
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        public FrameEncodeMp4 create(){
            // A bit rate of zero or below falls back to width * height * 3, 921600 for 640x480.
            return new FrameEncodeMp4(savePath, width, height, bitRate > 0 ? bitRate : width * height * 3, fps, iFrameInterval);
        }
    }

    /**
     * API 21 and later fetch each output buffer by index; older versions use the buffer array.
     * Both loop the same way.
     */
    private void drainEncoder(boolean endOfStream) {
        if (Build.VERSION.SDK_INT >= 21) {
            drainEncoderV21(endOfStream);
        } else {
            drainEncoderV18(endOfStream);
        }
    }

    @TargetApi(18)
    private void drainEncoderV18(boolean endOfStream) {
        // Here a failure to signal end of input is only logged, and draining still runs.
        if (endOfStream) {
            try {
                mEncoder.signalEndOfInputStream();
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
                e.printStackTrace();
            }
        }

        // Indices from dequeueOutputBuffer refer to this array, so it is refetched when the codec
        // reports changed buffers.
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_U_SEC);
            // Without end of stream the loop returns once no output is ready, so drawing can
            // continue; at end of stream it keeps polling until the end flag arrives.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                 encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                // The track can only be built from the encoder's own format, and the muxer must
                // start before any sample is written, so both happen here.
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                    // Replaces the encoder's timestamp with an evenly spaced one: at 16 fps each
                    // sample is 1000000 / 16 = 62500 µs after the last, and at 24 fps integer
                    // division gives 41666.
                    mBufferInfo.presentationTimeUs = mFakePts;
                    mFakePts += 1000000L / mFps;

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }

                // Every dequeued buffer goes back to the codec, config and empty ones included, or
                // the encoder runs out of output buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    @TargetApi(21)
    private void drainEncoderV21(boolean endOfStream) {
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }

        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_U_SEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = mEncoder.getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                    mBufferInfo.presentationTimeUs = mFakePts;
                    mFakePts += 1000000L / mFps;

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }

                mEncoder.releaseOutputBuffer(encoderStatus, false);

                // The end flag ends the drain; if it appears without endOfStream it is logged and
                // the loop still exits.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    @TargetApi(18)
    private void prepareEncoder(String savePath) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        // Set some properties.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);

        // Create a MediaCodec encoder, and configure it with our format.  Get a Surface
        // we can use for input.
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        // Create a MediaMuxer.  We can't add the video track and start() the muxer here,
        // because our MediaFormat doesn't have the Magic Goodies.  These can only be
        // obtained from the encoder after it has started processing data.
        //
        // We're not actually interested in multiplexing audio.  We just want to convert
        // the raw H.264 elementary stream we get from MediaCodec into a .mp4 file.
        mMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // The track index stays unset until the first output format change.
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Releases encoder resources.
     */
    private void release() {
        // Stops and releases the codec, then the input surface, then the muxer, nulling each so a
        // repeated call skips it.
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
    }

    /**
     * Reused by each dequeueOutputBuffer call to receive the offset, size, flags and time of the
     * current sample.
     */
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Sets up the encoder at once; on IOException it releases whatever was created and rethrows
     * unchecked.
     */
    private FrameEncodeMp4(String savePath, int width, int height, int bitRate, int fps, int iFrameInterval){
        mSavePath = savePath;
        this.width = width;
        this.height = height;
        mBitRate = bitRate;
        mFps = fps;
        mIFrameInterval = iFrameInterval;
        try {
            prepareEncoder(savePath);
        } catch (IOException e) {
            release();
            throw new RuntimeException(e);
        }
    }

    public void end(){
        // Call after the last frame is posted: it signals end of input, drains all output to the
        // muxer, then releases the codec, surface and muxer, so lockCanvas cannot be used
        // afterwards.
        drainEncoder(true);
        release();
        Log.d(TAG,"Video Create Success!");
    }

    public String getSavePath(){
        return mSavePath;
    }

    public Surface getSurface(){
        return mInputSurface;
    }

    public Canvas lockCanvas(){
        // Drains pending output before each frame so the encoder keeps taking input.
        drainEncoder(false);
        // Uses a hardware canvas on API 23 through 32 and a software canvas otherwise.
        if(Build.VERSION.SDK_INT > 22 && Build.VERSION.SDK_INT < 33) {
            return mInputSurface.lockHardwareCanvas();
        }else{
            return mInputSurface.lockCanvas(null);
        }
    }

    public void unlockCanvas(Canvas canvas){
        // Posting the canvas hands the drawn frame to the encoder as input.
        mInputSurface.unlockCanvasAndPost(canvas);
    }

}
