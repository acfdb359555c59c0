/*
 * Main feedback page: a RelativeLayout that, after inflation, wraps two scroll sections and then
 * starts its controller. SelectLayout holds the scene and subtype pickers. CustomSubmitLayout
 * holds the description, contact and screenshot inputs: it seeds them from the FeedbackReporter
 * singleton and its presenter's session, writes every edit back to that state, and turns a field's
 * title red while the value is empty. isValid repeats these checks from the stored state at submit
 * time. ShotCard switches one screenshot slot between an add placeholder, a shown image with a
 * close button, and hidden.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;

import layout.IgniteServiceManager;

import java.util.Objects;

public class FeedbackMainPage extends RelativeLayout implements FeedbackView {

    /**
     * Built together with the page, but start is called only at the end of onFinishInflate, after
     * every view lookup below has been done.
     */
    private final FeedbackMainController controller = new FeedbackMainController(this);
    private TextView titleView;
    private FeedbackIndicator indicator;

    private SelectLayout selectLayout;
    private CustomSubmitLayout customSubmitLayout;

    static int layoutRes() {
        return R.layout.feedback_page_main;
    }

    public FeedbackMainPage(@NonNull Context context) {
        super(context);
    }

    public FeedbackMainPage(@NonNull Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackMainPage(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) requiredView(R.id.feedback_title);
        indicator = (FeedbackIndicator) requiredView(R.id.feedback_indicator);
        // In the layout editor the wrappers, which reach the FeedbackReporter singleton, are not
        // built and the controller is not started; getSelectLayout and getCustomSubmitLayout then
        // throw.
        if(!isInEditMode()) {
            // Built with a previous button and without a screenshot requirement, so the screenshot
            // title gets no asterisk and isValid does not check attachments.
            customSubmitLayout = new CustomSubmitLayout((NestedScrollView) requiredView(R.id.feedback_custom_layout), true, false);
            selectLayout = new SelectLayout((NestedScrollView) requiredView(R.id.feedback_select_layout));
            // Runs after both wrappers are assigned, so their getters no longer throw when the
            // controller reaches them.
            controller.start();
        }
    }

    /**
     * Throws NullPointerException when the inflated layout has no view with the given id.
     */
    private View requiredView(int id) {
        return Objects.requireNonNull(findViewById(id), "View is null");
    }

    @NonNull
    public TextView getTitle() {
        // Each getter throws NullPointerException until onFinishInflate has assigned its field;
        // the two layout wrappers also stay null in edit mode.
        return Objects.requireNonNull(titleView, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        return Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
    }

    @NonNull
    public SelectLayout getSelectLayout() {
        return Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
    }

    @NonNull
    public CustomSubmitLayout getCustomSubmitLayout() {
        return Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
    }

    @Override
    public int getLayoutId() {
        return layoutRes();
    }

    @NonNull
    public FeedbackMainController getController() {
        return controller;
    }

    @Override
    public void refresh() {

    }

    @Override
    public FeedbackMainPage getView() {
        return this;
    }


    /**
     * Looks up the scene and subtype lists, their buttons and their indicators inside the select
     * scroll section through the inherited findView, and has no behaviour of its own.
     */
    public static final class SelectLayout extends IgniteServiceManager {

        public final LinearLayout subtypeLayout;
        public final View sceneIndicator, subtypeIndicator;
        public final View sceneButton;
        public final View subtypeButton;
        public final LinearLayout sceneLayout;

        public SelectLayout(NestedScrollView root) {
            super(root);
            sceneLayout = (LinearLayout) findView(R.id.feedback_scene);
            subtypeLayout = (LinearLayout) findView(R.id.feedback_subtype);

            sceneButton = findView(R.id.feedback_scene_button);
            sceneIndicator = findView(R.id.feedback_scene_indicator);
            subtypeIndicator = findView(R.id.feedback_subtype_indicator);
            subtypeButton = findView(R.id.feedback_subtype_button);
        }
    }

    /**
     * Besides holding the submit section's views, it is the focus listener for both text fields
     * and recolours their text on focus changes.
     */
    public static final class CustomSubmitLayout extends IgniteServiceManager implements OnFocusChangeListener {
        /**
         * Null when built without a previous button; division is null in exactly the same case,
         * and hidePrev checks only this field before using both.
         */
        public final @Nullable Button prevButton;
        @Nullable
        public final View division;
        public final TextView userInputTitle, contactInputTitle, shotCardText;
        public final EditText userInput, contactInput;
        public final Button submitButton;
        /**
         * When true, the screenshot title gets an asterisk and isValid also requires at least one
         * attachment.
         */
        public final boolean hasShotCard;
        /**
         * Always four cards, one per fixed slot id, created whether or not hasShotCard is set.
         */
        public final ShotCard[] shotCards;
        /**
         * Resolved from theme attributes, with white as the fallback; primary marks a focused or
         * filled field, secondary the text of an unfocused field.
         */
        public final int primaryColor, secondaryColor;

        CustomSubmitLayout(NestedScrollView root, boolean hasPrev, boolean hasShotCard) {
            super(root);
            // Looked up only when hasPrev is set; otherwise both stay null.
            prevButton = hasPrev ? (Button) findView(R.id.feedback_prev) : null;
            division = hasPrev ? findView(R.id.feedback_division) : null;
            userInputTitle = (TextView) findView(R.id.feedback_user_input_text);
            contactInputTitle = (TextView) findView(R.id.feedback_contact_input_text);
            shotCardText = (TextView) findView(R.id.feedback_shot_card_text);
            userInput = (EditText) findView(R.id.feedback_user_input);
            contactInput = (EditText) findView(R.id.feedback_contact);
            submitButton = (Button) findView(R.id.feedback_submit);
            this.hasShotCard = hasShotCard;
            shotCards = new ShotCard[]{
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_1)),
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_2)),
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_3)),
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_4)),
            };

            Context context = root.getContext();
            primaryColor = FeedbackUtils.resolveThemeAttrOrDefault(context, R.attr.feedbackTextPrimaryColor, Color.WHITE);
            secondaryColor = FeedbackUtils.resolveThemeAttrOrDefault(context, R.attr.feedbackTextSecondaryColor, Color.WHITE);

            FeedbackReporter manager = FeedbackReporter.getInstance();
            FeedbackPresenter feedbackView = manager.getView();
            // The presenter must already exist: without one this throws NullPointerException, so
            // the layout can only be built after FeedbackReporter holds a presenter.
            Objects.requireNonNull(feedbackView);
            // Seeds both fields from the stored description and contact, so text kept from an
            // earlier visit appears again.
            userInput.setText(feedbackView.submitter.session.getDescription());
            contactInput.setText(manager.contact);

            userInput.setOnFocusChangeListener(this);
            contactInput.setOnFocusChangeListener(this);

            // Marks each title as required by appending an asterisk to its inflated text.
            userInputTitle.setText(userInputTitle.getText() + "*" );
            contactInputTitle.setText(contactInputTitle.getText() + "*" );
            if(hasShotCard) {
                shotCardText.setText(shotCardText.getText() + "*" );
            }

            // The watchers are added after the setText calls above, so seeding the fields neither
            // writes back to the stored state nor recolours the titles.
            userInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void afterTextChanged(Editable editable) {
                    String input = editable.toString();
                    // Every edit writes the whole text back to the session, and emptying the field
                    // turns its title red at once.
                    feedbackView.submitter.session.setDescription(input);
                    userInputTitle.setTextColor(input.isEmpty() ? Color.RED : primaryColor);
                }
            });
            contactInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void afterTextChanged(Editable editable) {
                    String inputContact = editable.toString();
                    // The contact is kept on the reporter itself, not in the session; isValid
                    // reads it from there.
                    manager.contact = inputContact;
                    contactInputTitle.setTextColor(inputContact.isEmpty() ? Color.RED : primaryColor);
                }
            });
        }

        /**
         * Does nothing when built without a previous button; otherwise it hides both the button
         * and its divider, relying on them being non-null together.
         */
        public void hidePrev() {
            Button prevButton = this.prevButton;
            if (prevButton == null) return;
            prevButton.setVisibility(GONE);
            division.setVisibility(GONE);
        }

        /**
         * Validates the stored values, not the text fields, and recolours every title on each
         * call, so all missing fields are flagged in one pass. Example: an empty description with
         * a filled contact turns the description title red, sets the contact title to primary, and
         * returns false.
         */
        public boolean isValid() {
            boolean invalid = false;
            FeedbackReporter manager = FeedbackReporter.getInstance();
            FeedbackPresenter feedbackView = manager.getView();
            Objects.requireNonNull(feedbackView);
            boolean check = TextUtils.isEmpty(feedbackView.submitter.session.getDescription());
            userInputTitle.setTextColor(check ? Color.RED : primaryColor);
            // The |= keeps any earlier failure, so a later valid field cannot clear it.
            invalid |= check;

            check = TextUtils.isEmpty(manager.contact);
            contactInputTitle.setTextColor(check ? Color.RED : primaryColor);
            invalid |= check;

            // Attachments are counted only when the layout was built with hasShotCard.
            if(hasShotCard) {
                check = feedbackView.submitter.session.getAttachments().isEmpty();
                shotCardText.setTextColor(check ? Color.RED : primaryColor);
                invalid |= check;
            }

            return !invalid;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Guards the cast below; in this class only the two EditTexts register this listener.
            if(!(v instanceof EditText)) return;
            EditText editText = (EditText) v;
            editText.setTextColor(hasFocus ? primaryColor : secondaryColor);
            if(editText == userInput) {
                userInputTitle.setTextColor(editText.getText().length() == 0 ? Color.RED : primaryColor);
            } else if(editText == contactInput) {
                contactInputTitle.setTextColor(editText.getText().length() == 0 ? Color.RED : primaryColor);
            }
        }
    }

    /**
     * One screenshot slot: its container plus the image and close views, found by fixed ids inside
     * that container.
     */
    public static final class ShotCard {
        public final ViewGroup container;
        public final ImageView imageView, closeView;

        public ShotCard(ViewGroup viewGroup) {
            this.container = viewGroup;
            imageView = viewGroup.findViewById(R.id.feedback_shot_image);
            closeView = viewGroup.findViewById(R.id.feedback_shot_close);

        }

        /**
         * INVISIBLE keeps the slot's layout space, and clearing the listener stops a hidden card's
         * close button from running the earlier action.
         */
        public void hide() {
            container.setVisibility(View.INVISIBLE);
            closeView.setOnClickListener(null);
        }

        /**
         * Leaves the card unchanged for a null or recycled bitmap. It does not change the
         * container's visibility, so a card hidden earlier stays invisible. Only the close button
         * takes clicks afterwards.
         */
        public void showImage(Bitmap image, OnClickListener onClickListener) {
            if(image == null || image.isRecycled()) return;
            container.setClickable(false);
            closeView.setClickable(true);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(onClickListener);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Removes the tint that showAddPlaceholder applies, so the picture keeps its own
            // colours.
            ImageViewCompat.setImageTintList(imageView, null);
            imageView.setImageBitmap(image);
        }

        /**
         * Turns the slot into a visible, clickable add button: the close view is hidden and
         * disabled, and the centred add icon is tinted with the theme's primary colour, white by
         * default.
         */
        public void showAddPlaceholder() {
            container.setVisibility(View.VISIBLE);
            container.setClickable(true);
            closeView.setClickable(false);
            closeView.setVisibility(View.INVISIBLE);
            closeView.setOnClickListener(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.feedback_add);
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(FeedbackUtils.resolveThemeAttrOrDefault(imageView.getContext(), R.attr.feedbackPrimaryColor, Color.WHITE)));
        }
    }

}
