/*
 * Encodes frames drawn on an Android Canvas into an H.264 MP4 file, using a MediaCodec that takes
 * its input from a Surface and a MediaMuxer that writes the file. A caller creates it with
 * Builder, then for each frame calls lockCanvas, draws, and calls submitCanvas. lockCanvas first
 * moves any finished output into the muxer without waiting. finish signals end of stream, drains
 * until the codec's final buffer, and releases codec, surface and muxer, after which the instance
 * cannot be used. The muxer track is added only when the codec reports its output format, and
 * sample times come from the frame rate, not from the codec.
 */
package video;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// 视频编码器类，使用MediaCodec和MediaMuxer进行视频编码并输出MP4文件
public class FrameEncoder {
    private final int width; // 视频宽度
    private final int height; // 视频高度
    /**
     * Each dequeueOutputBuffer call waits at most this long, 10,000 µs or 10 ms, before reporting
     * that no output is ready.
     */
    private final int timeoutUs = 10000; // 编码超时时间（微秒）
    private String outputPath; // 输出文件路径

    public String getOutputPath() {
        return outputPath;
    }

    private MediaCodec.BufferInfo mBufferInfo; // 缓冲区信息
    private MediaCodec encoder; // 编码器
    private Surface inputSurface; // 输入表面
    private MediaMuxer muxer; // 多路复用器
    /**
     * Holds -1 until drainOutput adds the track when the output format arrives; only then is it
     * passed to writeSampleData.
     */
    private int trackIndex; // 轨道索引
    private boolean muxerStarted; // 多路复用器是否已启动
    private long presentationTimeUs; // 演示时间（微秒）

    private final int bitrate; // 比特率
    private final int frameRate; // 帧率
    private final int iFrameInterval; // I帧间隔

    /**
     * 视频编码器构造函数
     *
     * @param outputPath     - 输出文件路径
     * @param width          - 视频宽度
     * @param height         - 视频高度
     * @param bitrate        - 比特率
     * @param frameRate      - 帧率
     * @param iFrameInterval - I帧间隔
     */
    private FrameEncoder(String outputPath,
                         int width,
                         int height,
                         int bitrate,
                         int frameRate,
                         int iFrameInterval) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        // If configuring fails, whatever was already created is released before the IOException is
        // rethrown unchecked, so build() throws instead of returning a half-made encoder.
        try {
            configureEncoder(outputPath);
        } catch (IOException e) {
            releaseResources();
            throw new RuntimeException(e);
        }
    }

    /**
     * 配置MediaCodec编码器和多路复用器
     *
     * @param outputPath - 输出文件路径
     * @throws IOException 如果配置过程中发生IO错误
     */
    private void configureEncoder(String outputPath) throws IOException {
        // 创建BufferInfo
        mBufferInfo = new MediaCodec.BufferInfo();
        // 创建视频格式
        MediaFormat format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                width,
                height);
        // 设置颜色格式
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 设置比特率
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // 设置帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // 设置I帧间隔
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        // 创建H.264编码器
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        // 配置编码器
        encoder.configure(format, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        // 创建输入表面
        inputSurface = encoder.createInputSurface();
        // 启动编码器
        encoder.start();
        // 创建多路复用器
        muxer = new MediaMuxer(outputPath,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // 初始化轨道索引和标志
        trackIndex = -1;
        // The muxer is not started here: a track must be added first, and that waits for the
        // encoder's real output format in drainOutput.
        muxerStarted = false;
    }

    /**
     * 排空编码器输出
     *
     * @param endOfStream - 是否为流结束
     */
    private void drainEncoder(boolean endOfStream) {
        drainOutput(endOfStream);
    }

    /**
     * 释放编码器资源
     */
    public void releaseResources() {
        // Each resource is nulled after release, so a second call does nothing; the codec is
        // stopped and released before its input surface and the muxer are freed.
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    /**
     * 排空编码器输出缓冲区
     *
     * @param endOfStream - 是否为流结束
     */
    private void drainOutput(boolean endOfStream) {
        // End of input is signalled through the codec because frames come from the Surface, not
        // from queued input buffers; the loop then keeps polling until the end-of-stream buffer
        // appears.
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
            // At end of stream this status does not end the loop; it polls again, waiting up to
            // timeoutUs each time, until the final buffer arrives.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 无输出可用，尝试获取更多。如果我们不在流结束，请返回到循环外。
                if (!endOfStream) break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // 格式只应变更一次
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                // The format reported here carries the codec configuration, so adding it as the
                // track and starting the muxer must come before any sample is written.
                MediaFormat newFormat = encoder.getOutputFormat();
                Log.d("FrameEncodeMp4", "encoder output format changed: " + newFormat);
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w("FrameEncodeMp4", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encodedData = encoder.getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                // Config buffers are still released below; zeroing the size only skips the write.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // 编解码器配置数据通过muxer传递进行配置，而不是单独写入
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // 调整ByteBuffer值以匹配BufferInfo
                    ((Buffer) encodedData).position(mBufferInfo.offset);
                    ((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);
                    // The codec's own timestamp is replaced: samples get 0 and then steps of
                    // 1000000 / frameRate, e.g. 0, 41666, 83332 µs at 24 fps, so playback speed
                    // depends only on frameRate.
                    mBufferInfo.presentationTimeUs = presentationTimeUs;
                    presentationTimeUs += 1000000L / frameRate;
                    muxer.writeSampleData(trackIndex, encodedData, mBufferInfo);
                }
                encoder.releaseOutputBuffer(encoderStatus, false);
                // Apart from exceptions, the loop exits only on this flag or, when not at end of
                // stream, on a try-again status.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("FrameEncodeMp4", "reached end of stream unexpectedly");
                    }
                    break; // 到达流结束时退出
                }
            }
        }
    }

    /**
     * 完成编码并释放资源
     */
    public void finish() {
        // Must follow the last submitCanvas and run once: afterwards encoder, surface and muxer
        // are null, so lockCanvas or submitCanvas would throw NullPointerException.
        drainEncoder(true);
        releaseResources();
        Log.d("FrameEncodeMp4", "Video Create Success!");
    }

    public void submitCanvas(Canvas canvas) {
        // Expects the canvas returned by lockCanvas; posting it queues the drawn frame to the
        // encoder as the next input.
        inputSurface.unlockCanvasAndPost(canvas);
    }

    public Canvas lockCanvas() {
        // Pending output is moved to the muxer first, without waiting, so finished buffers do not
        // pile up while frames are drawn.
        drainEncoder(false);
        Canvas canvas = null;
        // API 23 to 32 use a hardware canvas; older devices and API 33 and above get a software
        // canvas over the whole surface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            canvas = inputSurface.lockHardwareCanvas();
        } else {
            canvas = inputSurface.lockCanvas(null);
        }
        return canvas;
    }

    public static class Builder {
        private int width; // 视频宽度
        private int height; // 视频高度
        /**
         * 0 means build() derives the bit rate from the size; the Builder has no setter that
         * changes it.
         */
        private int bitrate = 0; // 比特率
        private int frameRate = 24; // 帧率
        private String outputPath; // 输出文件路径
        private int iFrameInterval = 5;


        public Builder(int width, int height, String outputPath) {
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
        }

        public Builder setIFrameInterval(int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public FrameEncoder build() {
            // With the default 0 the bit rate becomes width * height * 3, e.g. 720 x 1280 gives
            // 2,764,800 bits per second.
            return new FrameEncoder(
                    outputPath,
                    width,
                    height,
                    bitrate > 0 ? bitrate : width * height * 3,
                    frameRate,
                    iFrameInterval);
        }
    }
}
