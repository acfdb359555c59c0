/*
 * First feedback page: it shows up to four reason buttons filled from the FeedbackReporter's
 * items. onFinishInflate finds the buttons and a loading view, shows loading while no items exist,
 * and binds the buttons. refresh binds again, so calling it after items arrive fills the buttons
 * and hides loading. A click sends the user to a separate dialog, the finish page or the main
 * page, depending on the kind of reason.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import feedback.ui.InAppFeedbackDialog;

import java.util.List;

public final class FeedbackStartPage extends RelativeLayout implements FeedbackView {

    private Button[] reasonButtons;
    private FeedbackAnimView animView;

    static int layoutRes() {
        return R.layout.feedback_page_start;
    }

    public FeedbackStartPage(final Context context) {
        super(context);
    }

    public FeedbackStartPage(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackStartPage(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public FeedbackStartPage getView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return layoutRes();
    }

    @Override
    public void refresh() {
        bindReasons();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor nothing is looked up and no state is read, so reasonButtons and
        // animView stay null.
        if(isInEditMode()) return;

        reasonButtons = new Button[]{
                (Button) findRequiredView(R.id.feedback_reason_1),
                (Button) findRequiredView(R.id.feedback_reason_2),
                (Button) findRequiredView(R.id.feedback_reason_3),
                (Button) findRequiredView(R.id.feedback_reason_4),
        };
        animView = (FeedbackAnimView) findRequiredView(R.id.feedback_start_anim);

        FeedbackReporter manager = FeedbackReporter.getInstance();
        if (manager.getItems().isEmpty()) {
            animView.showLoading();
        } else {
            animView.hide();
        }
        bindReasons();
    }

    private void bindReasons() {
        FeedbackReporter manager = FeedbackReporter.getInstance();
        FeedbackPresenter feedbackView = manager.getView();
        // Without a presenter nothing is bound, and the loading view is left as it was.
        if(feedbackView == null) return;

        int index = 0;
        // The raw list is cast to FeedbackReason. Buttons past the item count keep their inflated
        // visibility, and the loop stops after four, so a longer list never runs past the array.
        // Example: with six items only the first four are bound.
        for (final FeedbackReason reason : (List<FeedbackReason>) manager.getItems()) {
            final Button button = reasonButtons[index];
            button.setVisibility(View.VISIBLE);

            // Shows the description that FeedbackUtils.findFirstMatch picks for the presenter's
            // languages.
            button.setText(FeedbackUtils.findFirstMatch(feedbackView.languages, reason.getDescriptions()));

            // Each click listener captures its own reason and the current presenter, so a later
            // rebind replaces the listeners with fresh ones.
            button.setOnClickListener(rv -> onReasonClicked(reason, feedbackView, rv));

            if (++index >= 4) break;
        }
        if (!manager.getItems().isEmpty()) {
            animView.hide();
        }
    }

    private static void onReasonClicked(FeedbackReason reason, FeedbackPresenter feedbackView, View v) {
        // Checked in order, so a reason that is both special and unavailable takes the special
        // path. A special reason hides the presenter and opens a separate dialog. An unavailable
        // one records the type and goes straight to the finish page. Any other reason opens the
        // main page, with isExclusive passed for both flags.
        if (reason.isSpecialReason()) {
            feedbackView.hide();
            feedbackView.submitter.session.setFeedbackType(reason.getId(), reason.isExclusive());
            InAppFeedbackDialog dialog = new InAppFeedbackDialog(v.getContext(), feedbackView, feedbackView.submitter.request);
            dialog.show();
        } else if (reason.isUnavailable()) {
            feedbackView.submitter.session.setFeedbackType(reason.getId(), reason.isExclusive());
            feedbackView.showFinishPage();
        } else {
            feedbackView.showMainPage(reason, reason.isExclusive(), reason.isExclusive());
        }
    }

    /**
     * Throws IllegalArgumentException, not NullPointerException, when the inflated layout lacks
     * the id.
     */
    private View findRequiredView(int id) {
        final View view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }
        return view;
    }

}
