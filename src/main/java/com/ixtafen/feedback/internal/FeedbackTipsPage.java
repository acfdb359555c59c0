/*
 * Tips page of the feedback flow. Once inflated, it finds four radio buttons, a text input, a
 * submit button and a loading view. It shows loading while FeedbackManager has no items and then
 * asks the manager to load tips; refresh repeats that request. Its views sit in package-visible
 * fields, and this class sets no text or listeners on them.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R$id;
import com.ixtafen.android.feedback.R$layout;
import com.ixtafen.feedback.view.FeedbackAnimView;

public class FeedbackTipsPage extends RelativeLayout implements FeedbackPage {

    /**
     * Package-private so code in the same package can reach these views; all four fields stay null
     * in edit mode.
     */
    AppCompatRadioButton[] reasonButtons;
    EditText userInput;
    Button submitButton;
    FeedbackAnimView animView;

    public FeedbackTipsPage(Context context) {
        super(context);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    static int layoutRes() {
        return R$layout.feedback_page_tips;
    }

    @Override
    public FeedbackTipsPage getView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return layoutRes();
    }

    @Override
    public void refresh() {
        bindTips();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor no view is looked up and FeedbackManager is never touched.
        if(isInEditMode()) return;

        reasonButtons = new AppCompatRadioButton[]{
                (AppCompatRadioButton) findRequiredView(R$id.feedback_reason_1),
                (AppCompatRadioButton) findRequiredView(R$id.feedback_reason_2),
                (AppCompatRadioButton) findRequiredView(R$id.feedback_reason_3),
                (AppCompatRadioButton) findRequiredView(R$id.feedback_reason_4),
        };
        animView = (FeedbackAnimView) findRequiredView(R$id.feedback_tips_anim);
        userInput = (EditText) findRequiredView(R$id.feedback_tips_user_input);
        submitButton = (Button) findRequiredView(R$id.feedback_submit);

        FeedbackManager manager = FeedbackManager.getInstance();
        // Loading shows until items exist, as on the start page.
        if (manager.getItems().isEmpty()) {
            animView.showLoading();
        } else {
            animView.hide();
        }
        bindTips();
    }

    private void bindTips() {
        // Only asks the manager to load; nothing here writes to the radio buttons, the input or
        // the loading view.
        FeedbackManager.getInstance().loadTips();
    }

    /**
     * Throws IllegalArgumentException when the inflated layout lacks the id, so inflation fails
     * early.
     */
    private View findRequiredView(int id) {
        final View view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }
        return view;
    }
}
