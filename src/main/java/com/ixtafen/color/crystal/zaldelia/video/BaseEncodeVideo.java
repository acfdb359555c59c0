/*
 * Renders a video frame by frame into an MP4 encoder. Subclasses supply the size, output path,
 * content count and drawing hooks. startEncode plans a frame budget in whole seconds, then draws
 * in order: optional head padding, content frames, repeats of the last content frame, an optional
 * done animation, an optional end sequence, and blank fill until the budget is met. Each frame
 * locks the encoder canvas, paints it white, calls the matching onDraw hook and posts the frame.
 * Progress is a percentage of the planned total.
 */
package com.ixtafen.color.crystal.zaldelia.video;

import android.graphics.Canvas;
import android.graphics.Color;

import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;

/**
 * 创建视频的基础类
 */
public abstract class BaseEncodeVideo {
    /**
     * Built by createEncodeMp4 on each startEncode call and used by every draw method, so it must
     * exist before any frame is drawn.
     */
    private FrameEncodeMp4 mFrameEncodeMp4;

    protected abstract int[] getBoxSize();

    protected abstract String getOutPath();

    protected abstract int getDrawContentCount();

    /**
     * Sizes the frame budget, the padding lengths and the encoder frame rate; the plan divides by
     * it, so zero is not allowed.
     */
    protected int getFPS() {
        return 16;
    }

    /**
     * How far the content index moves per drawn frame; it is also a divisor in the plan.
     */
    protected int getForwardStep(){
        return 1;
    }

    protected int getDrawEndCount(){
        return 0;
    }

    protected boolean isDrawHead(){
        return false;
    }

    protected boolean isDrawDoneAnim(){
        return false;
    }

    protected boolean isDrawEnd(){
        return false;
    }

    protected boolean isDrawContent(){
        return false;
    }

    protected void onDrawHead(Canvas canvas){
    }

    protected void onDrawDoneAnim(Canvas canvas, int duration, int time){
    }

    protected void onDrawContent(Canvas canvas, int time){
    }

    protected void onDrawEnd(Canvas canvas, int time){
    }


    protected void onEncodeStart(){
    }

    protected void onEncodeError(Throwable e){
    }

    protected void onEncodeEnd(String savePath){
    }

    protected void onProgressChange(float progress){
    }

    /**
     * Deletes any file already at the output path, then builds the encoder. Any exception,
     * including the unchecked one the encoder constructor throws on IOException, goes to
     * onEncodeError and returns false.
     */
    private boolean createEncodeMp4(){
        try {
            String outPath = getOutPath();
            File outFile = new File(outPath);
            if(outFile.exists()){
                outFile.delete();
            }
            int fps = getFPS();
            // MediaFormat takes this interval in seconds, so it sums content seconds and padding
            // seconds: 40 steps at step 1 and 16 fps give 40/1/16 = 2, plus 1, plus 4 with an end
            // sequence, plus 1, for 8.
            int iFrameInterval = getDrawContentCount() / getForwardStep() / fps
                    + 1// 一秒空帧
                    + (isDrawEnd() ? 4 : 1)// 结束空帧
                    + 1;// 结束帧

            mFrameEncodeMp4 = new FrameEncodeMp4.Builder(getBoxSize()[0], getBoxSize()[1], outPath)
                    .setFPS(getFPS()).setIFrameInterval(iFrameInterval).create();
        }catch (Exception e){
            onEncodeError(e);
            return false;
        }
        return true;
    }

    /**
     * When isDrawHead is false this draws and posts nothing, although the caller still counts the
     * call as a frame.
     */
    private void drawHead(){
        if(isDrawHead()){
            Canvas canvas = mFrameEncodeMp4.lockCanvas();
            canvas.drawColor(Color.WHITE);
            onDrawHead(canvas);
            mFrameEncodeMp4.unlockCanvas(canvas);
        }
    }

    private void drawContent(int time){
        Canvas canvas = mFrameEncodeMp4.lockCanvas();
        canvas.drawColor(Color.WHITE);
        onDrawContent(canvas, time);
        mFrameEncodeMp4.unlockCanvas(canvas);
    }

    private void drawEnd(int time){
        if(isDrawEnd()) {
            Canvas canvas = mFrameEncodeMp4.lockCanvas();
            canvas.drawColor(Color.WHITE);
            onDrawEnd(canvas, time);
            mFrameEncodeMp4.unlockCanvas(canvas);
        }
    }

    private void drawDoneAnim(int duration, int time){
        Canvas canvas = mFrameEncodeMp4.lockCanvas();
        canvas.drawColor(Color.WHITE);
        onDrawDoneAnim(canvas, duration, time);
        mFrameEncodeMp4.unlockCanvas(canvas);
    }

    /**
     * Returns without calling onEncodeStart if the encoder cannot be built. The anonymous
     * RxJavaCreate subclass holds the frame loop in subscribe and routes progress, error and
     * completion back to the hooks.
     */
    public void startEncode(){
        if(!createEncodeMp4()){
            return;
        }
        onEncodeStart();
        // 开始编码
        new RxJavaCreate(){
            @Override
            public void subscribe(ObservableEmitter emitter) {
                // 绘制内容帧
                int drawContentCount = getDrawContentCount();
                int forwardStep = getForwardStep();
                int fps = getFPS();
                // Rounds content up to whole seconds plus one: 40 steps at 16 fps give (2 + 1) *
                // 16 = 48 frames, and an exact 32 steps also give (2 + 1) * 16 = 48.
                int contentFrameCount = (drawContentCount / forwardStep / fps +1) * fps;
                // 绘制结束动帧
                int drawEndCount = getDrawEndCount();
                // 所有的帧
                int allFrame = 0
                        + (isDrawDoneAnim() ? 1: 0) * fps // 完成彩色动画
                        + contentFrameCount // 绘制内容帧
                        + (isDrawEnd() ? fps * 4 : fps);// 结束空帧
                // 够4个才行
                if(allFrame / fps < 4){
                    // Raises a short plan to four seconds. With no done animation and no end
                    // sequence, 10 steps at 16 fps plan 16 + 16 = 32 frames; 32 / 16 = 2, so
                    // allFrame becomes 64.
                    allFrame += 4 * fps - allFrame;
                }
                // Starts at 1 to count the head frame drawn next.
                int drawFrame = 1;
                // 绘制开头空帧
                drawHeadFrame(BaseEncodeVideo.this);
                // When exactly one of the end sequence and the done animation is on, half a second
                // of head frames (8 at 16 fps) is added.
                if((isDrawEnd() && !isDrawDoneAnim()) || (!isDrawEnd() && isDrawDoneAnim())){
                    for (int i = 0; i < fps / 2; i++) {
                        drawFrame++;
                        drawHeadFrame(BaseEncodeVideo.this);
                        emitter.onNext(drawFrame * 100f / allFrame);
                    }
                }
                // 绘制内容帧
                for (int i = 0; i < drawContentCount; i += forwardStep) {
                    drawFrame++;
                    drawContentFrame(BaseEncodeVideo.this, i);
                    emitter.onNext(drawFrame * 100f / allFrame);
                }
                // 填充重复帧
                int extraFrame = contentFrameCount - drawContentCount / forwardStep - 1;
                // Repeats the last content index to fill the rounded-up second. With 40 steps at
                // 16 fps, extraFrame is 48 - 40 - 1 = 7, taking drawFrame from 41 to 48; the
                // drawFrame check stops it sooner when head padding has already used part of the
                // budget.
                while (extraFrame-- > 0 && drawFrame < contentFrameCount){
                    drawFrame++;
                    drawContentFrame(BaseEncodeVideo.this, drawContentCount - 1);
                    emitter.onNext(drawFrame * 100f / allFrame);
                }
                if(isDrawDoneAnim()){
                    //  完成动画帧
                    int drawAnimCount = fps / 2;
                    // Half a second of frames; at 16 fps the hook gets duration 8 and times 0 to
                    // 7.
                    for (int i = 0; i < drawAnimCount; i++) {
                        drawFrame++;
                        drawDoneAnimFrame(BaseEncodeVideo.this, drawAnimCount, i);
                        emitter.onNext(drawFrame * 100f / allFrame);
                    }
                }
                if(isDrawEnd()){
                    //  结束动画帧
                    int endWaitFrameCount = (int) (fps * 1.7f);
                    // Holds the last content image for (int)(fps * 1.7f) frames, 27 at 16 fps,
                    // before the end animation.
                    for (int i = 0; i < endWaitFrameCount; i++) {
                        drawFrame++;
                        drawContentFrame(BaseEncodeVideo.this, drawContentCount - 1);
                        emitter.onNext(drawFrame * 100f / allFrame);
                    }
                    // 正式开始结束动画帧
                    float endFrameCountFloat = fps * 1.8f;
                    int endFrameCount = (int) endFrameCountFloat;
                    float index = 0;
                    // Rounds 1.8 seconds up: 16 * 1.8f is 28.8, so endFrameCount becomes 29.
                    if(endFrameCountFloat - endFrameCount > 0){
                        endFrameCount++;
                    }
                    // Spreads end indices evenly and passes the truncated running index;
                    // drawEndCount 58 over 29 frames steps by 2, giving 0, 2, …, 56, and the loop
                    // stops at whichever limit comes first.
                    float forwardPer = drawEndCount * 1.0f / endFrameCount;// 前进的距离
                    int frameIndex = 0;
                    while (index < drawEndCount && frameIndex++ < endFrameCount){
                        drawFrame++;
                        drawEndFrame(BaseEncodeVideo.this, (int) index);
                        emitter.onNext(drawFrame * 100f / allFrame);
                        index += forwardPer;
                    }
                }
                // 补齐空白帧
                int blankCount = allFrame - drawFrame;
                // Repeats the last image of the active section, checking end first, then content,
                // then head. If earlier sections overran allFrame, blankCount is negative and
                // nothing is drawn.
                while (blankCount-- > 0){
                    drawFrame++;
                    if(isDrawEnd()) {
                        // 绘制结束动画的空白帧
                        drawEndFrame(BaseEncodeVideo.this, drawEndCount - 1);
                    }else if(isDrawContent()){
                        // 绘制内容的空白帧
                        drawContentFrame(BaseEncodeVideo.this, drawContentCount - 1);
                    }else if(isDrawHead()){
                        // 绘制头部的空白帧
                        drawHeadFrame(BaseEncodeVideo.this);
                    }else{
                        // 绘制内容的空白帧
                        drawContentFrame(BaseEncodeVideo.this, drawContentCount - 1);
                    }
                    emitter.onNext(drawFrame * 100f / allFrame);
                }
                // Reports 100 even when the rounded counts stop short of it. end() then drains and
                // releases the encoder before onComplete hands back the save path.
                emitter.onNext(100f);

                getFrameEncoder(BaseEncodeVideo.this).end();
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                // Releases the encoder while ignoring any failure in doing so, so onEncodeError
                // still gets the original error.
                try {
                    getFrameEncoder(BaseEncodeVideo.this).end();
                } catch (Exception ignored) {
                }
                onEncodeError(e);
            }

            @Override
            public void onComplete() {
                // 完成
                onEncodeEnd(getFrameEncoder(BaseEncodeVideo.this).getSavePath());
            }

            @Override
            public void onNext(Object progress) {
                reportProgress((Float) progress);
            }

            public void reportProgress(Float progress) {
                // Caps at 100, since drawn frames can exceed allFrame when sections overrun the
                // plan.
                progress = progress > 100 ? 100 : progress;
                onProgressChange(progress);
            }
        };
    }

    /**
     * Forwards to the instance's private draw method; the helpers below do the same for the other
     * draws and the encoder.
     */
    static void drawHeadFrame(BaseEncodeVideo video){
        video.drawHead();
    }

    static void drawContentFrame(BaseEncodeVideo video, int time){
        video.drawContent(time);
    }

    static void drawEndFrame(BaseEncodeVideo video, int time){
        video.drawEnd(time);
    }

    static void drawDoneAnimFrame(BaseEncodeVideo video, int duration, int time){
        video.drawDoneAnim(duration,time);
    }

    static FrameEncodeMp4 getFrameEncoder(BaseEncodeVideo video){
        return video.mFrameEncodeMp4;
    }

}
