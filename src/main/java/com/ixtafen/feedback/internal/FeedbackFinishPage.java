/*
 * Last page of the feedback flow: a RelativeLayout that, once inflated, looks up its finish button
 * and animation view and hands them to callers. The lookups happen in onFinishInflate, so both
 * getters throw NullPointerException if they are called before inflation ends.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements FeedbackView {

    private Button finishButton;
    private FeedbackAnimView animView;

    /**
     * Also used by getLayoutId, so the static and instance answers always name the same layout.
     */
    static int layoutRes() {
        return R.layout.feedback_page_finish;
    }

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // requiredView throws NullPointerException when the inflated layout lacks either id, so a
        // mismatched layout fails during inflation rather than on first use.
        finishButton = (Button) requiredView(R.id.feedback_finish_button);
        animView = (FeedbackAnimView) requiredView(R.id.feedback_finish_anim);
    }

    private View requiredView(int id) {
        return Objects.requireNonNull(findViewById(id), "View is null");
    }

    @NonNull
    public Button getFinishButton() {
        return Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        return Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
    }

    @Override
    public int getLayoutId() {
        return layoutRes();
    }

    @Override
    public void refresh() {

    }

    @Override
    public FeedbackFinishPage getView() {
        return this;
    }
}
