/*
 * Base class that draws video frames one at a time on a white canvas and hands them to
 * FrameEncoder. Subclasses supply the frame count, stride, rate, size, path, section flags and
 * drawing hooks. start prepares a fresh encoder, calls onStarted and builds a FileCallback. Its
 * subscribe lays frames out in fixed sections: leading blank, optional half second of blanks,
 * stepped progress frames, held last frame up to whole seconds, optional pair frames, optional
 * layered section, then filler up to the total. Each frame emits its percentage of that total.
 */
package video;

import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;

import task.FileCallback;
import io.reactivex.Emitter;

// 逐帧绘制画布并编码为视频的导出器基类
public abstract class FrameExporter {
    // 主帧数量
    protected abstract int getFrameCount();

    // 帧率
    protected abstract int getFrameRate();

    // 帧步进
    protected abstract int getStride();

    // 画布宽高尺寸
    protected abstract int[] getSize();

    // 输出文件路径
    protected abstract String getOutputPath();

    // 是否绘制空白帧
    protected abstract boolean hasBlankFrame();

    // 视频尾部是否重复最后一帧
    protected abstract boolean hasTail();

    // 是否在主帧之后追加Cell帧
    protected abstract boolean isLayered();

    // 是否在主帧之后追加组合帧
    protected abstract boolean isMirrored();

    // 编码器实例
    private FrameEncoder encoder;

    // 绘制组合帧内容
    protected abstract void drawPair(Canvas canvas, int totalFrames, int currentFrame);

    // 绘制空白背景帧
    protected void onDrawBlank(Canvas canvas) {

    }

    // 绘制进度帧内容
    protected void onDrawProgress(Canvas canvas, int index) {

    }


    // 绘制Cell（动画块）帧
    protected void onDrawCell(Canvas canvas, int index) {

    }

    // 获取step数量
    protected int getStepCount() {
        // With the default 0 the cell loop in subscribe draws nothing, since curStep starts at 0.
        return 0;
    }

    // 生成视频前回调
    protected void onStarted() {
    }

    // 生成视频过程回调
    protected void onProgress(float progress) {
    }

    // 视频生成出错回调
    protected void onError(Throwable err) {
    }

    // 视频生成成功回调
    protected void onResult(String path) {
    }

    // 绘制一帧空白帧
    private void encodeBlankFrame() {
        // Nothing is encoded when hasBlankFrame is false, though subscribe still counts the frame.
        if (hasBlankFrame()) {
            Canvas canvas = encoder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            onDrawBlank(canvas);
            encoder.submitCanvas(canvas);
        }
    }

    // 准备编码器
    private boolean prepare() {
        try {
            String path = getOutputPath();
            File file = new File(path);
            // An old file at the path is removed before the muxer creates a new one there.
            if (file.exists()) {
                file.delete();
            }
            final int frameRate = getFrameRate();
            // Integer math: 240 frames, stride 2 and 24 fps give 240 / 2 / 24 + 1 = 6, plus 4 if
            // layered or 1 if not, plus 1, so 11 or 8. A stride or frame rate of 0 throws
            // ArithmeticException, which the catch reports.
            final int iFrameInterval = getFrameCount() / getStride() / frameRate + 1 + (isLayered() ? 4 : 1) + 1;
            encoder = new FrameEncoder.Builder(getSize()[0], getSize()[1], path)
                    .setFrameRate(getFrameRate())
                    .setIFrameInterval(iFrameInterval)
                    .build();
            return true;
        } catch (Exception e) {
            onError(e);
            return false;
        }
    }

    // 绘制一帧进度
    private void drawProgressFrame(int i) {
        Canvas canvas = encoder.lockCanvas();
        // Each frame is cleared to white before the hook draws, so the hook starts from a blank
        // background.
        canvas.drawColor(Color.WHITE);
        onDrawProgress(canvas, i);
        encoder.submitCanvas(canvas);
    }

    // 绘制一帧组合帧
    private void drawDualFrame(int total, int i) {
        Canvas canvas = encoder.lockCanvas();
        canvas.drawColor(Color.WHITE);
        drawPair(canvas, total, i);
        encoder.submitCanvas(canvas);
    }

    // 绘制cell帧
    private void drawCellFrame(int i) {
        if (isLayered()) {
            Canvas canvas = encoder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            onDrawCell(canvas, i);
            encoder.submitCanvas(canvas);
        }
    }

    public void start() {
        if (!prepare()) {
            return;
        }
        onStarted();
        FileCallback<Float> caller = new FileCallback<Float>() {
            @Override
            public void updateProgress(Float progress) {
                // Values above 100 are capped before they reach onProgress.
                if (progress > 100F) {
                    progress = 100F;
                }
                onProgress(progress);
            }

            @Override
            public void onDone() {
                // releaseResources never clears outputPath, so the path is still readable after
                // finish.
                FrameExporter.this.onResult(encoder.getOutputPath());
            }

            @Override
            public void onFail(Throwable error) {
                // The codec and muxer are freed without draining, which could wait for an end
                // of stream that never comes.
                try {
                    // Errors from releasing are swallowed so that onError is always reached.
                    encoder.releaseResources();
                } catch (Exception ignored) {
                }
                FrameExporter.this.onError(error);
            }

            @Override
            public void subscribe(Emitter<Float> emitter) {
                int frameTotal = getFrameCount();
                int stepTotal = getStepCount();
                int frameStride = getStride();
                int frameRate = getFrameRate();
                // Example: 240 frames, stride 2 and 24 fps give frameHalf 120 and frameNumber (120
                // / 24 + 1) * 24 = 144, six whole seconds; mirroring adds 24, and layering adds 96
                // (otherwise 24), so lastNum is 264 when both flags are set.
                int frameHalf = frameTotal / frameStride;
                int frameNumber = (frameHalf / frameRate + 1) * frameRate;
                int mirrorNumberFrame = frameNumber + (isMirrored() ? frameRate : 0);
                int lastNum = mirrorNumberFrame + (isLayered() ? (frameRate * 4) : frameRate);
                int multiple = lastNum / frameRate;
                // Totals under four seconds are raised to four: 30 frames, stride 1, 24 fps and
                // neither flag give 48 + 24 = 72, multiple 3, so lastNum becomes 96.
                if (multiple < 4) {
                    int cha = (4 * frameRate) - lastNum;
                    lastNum += cha;
                }

                // 首个空白帧也计入帧数
                float curFrame = 1;
                encodeBlankFrame();
                // Exactly one of layered and mirrored adds frameRate / 2 blank frames, 12 at 24
                // fps.
                if (isLayered() && !isMirrored() || (!isLayered() && isMirrored())) {
                    float end = frameRate / 2;
                    for (int i = 0; i < end; i++) {
                        curFrame++;
                        encodeBlankFrame();
                        float progress = curFrame * 100F / lastNum;
                        emitter.onNext(progress);
                    }
                }

                // Draws one frame per stride, i = 0, 2, ..., 238 for 240 frames and stride 2; a
                // count not divisible by the stride gives one more frame than frameHalf.
                for (int i = 0; i < frameTotal; i += frameStride) {
                    curFrame++;
                    drawProgressFrame(i);
                    float progress = curFrame * 100F / lastNum;
                    emitter.onNext(progress);
                }
                // Holds the last progress frame until curFrame reaches frameNumber: in the
                // 240/2/24 example with no leading blanks, curFrame is 121 here, and 23 more
                // frames reach 144.
                for (int i = 0; i < frameNumber - frameHalf - 1; i++) {
                    if (curFrame >= frameNumber) {
                        break;
                    }
                    curFrame++;
                    drawProgressFrame(frameTotal - 1);
                    float progress = curFrame * 100F / lastNum;
                    emitter.onNext(progress);
                }
                // Half a second of pair frames, with drawPair getting end as the total and i
                // running from 0 to end - 1.
                if (isMirrored()) {
                    int end = frameRate / 2;
                    for (int i = 0; i < end; i++) {
                        curFrame++;
                        drawDualFrame(end, i);
                        float progress = curFrame * 100F / lastNum;
                        emitter.onNext(progress);
                    }
                }
                if (isLayered()) {
                    // Holds the last progress frame for frameRate * 1.7 frames rounded down, 40 at
                    // 24 fps.
                    int end = (int) (frameRate * 1.7F);
                    for (int i = 0; i < end; i++) {
                        curFrame++;
                        drawProgressFrame(frameTotal - 1);
                        float progress = curFrame * 100F / lastNum;
                        emitter.onNext(progress);
                    }
                    int end2 = (int) (frameRate * 1.8F);
                    // 向上取整
                    if (frameRate * 1.8F - end2 > 0) {
                        end2 = end2 + 1;
                    }
                    // Spreads stepTotal steps over end2 frames: 22 steps over 44 frames draw each
                    // step twice, and 88 steps draw every other one; the loop stops once curStep
                    // reaches stepTotal.
                    float stepCount = (float) stepTotal / end2;
                    float curStep = 0;
                    for (int i = 0; i < end2; i++) {
                        if (curStep >= stepTotal) {
                            break;
                        }
                        curFrame++;
                        drawCellFrame((int) curStep);
                        float progress = curFrame * 100F / lastNum;
                        emitter.onNext(progress);
                        curStep += stepCount;
                    }
                }
                // Fills up to lastNum with the last cell, the last progress frame or blanks, in
                // that priority; if none applies, the frames are only counted. A negative endNum
                // skips the loop.
                int endNum = lastNum - (int) curFrame;
                for (int i = 0; i < endNum; i++) {
                    curFrame++;
                    if (isLayered()) {
                        drawCellFrame(stepTotal - 1);
                    } else if (hasTail()) {
                        drawProgressFrame(frameTotal - 1);
                    } else if (hasBlankFrame()) {
                        encodeBlankFrame();
                    }
                    float progress = curFrame * 100F / lastNum;
                    emitter.onNext(progress);
                }

                // finish drains and closes the MP4 before onComplete, so the file is complete when
                // completion is signalled.
                emitter.onNext(100f);
                encoder.finish();
                emitter.onComplete();
            }
        };
    }
}
