/*
 * Drives the main feedback page. It reads the chosen reason from the presenter's page arguments,
 * builds scene and subtype check buttons, and moves the user between the select step and the
 * description-and-screenshots submit step. Clicks on the page buttons and the four shot cards all
 * arrive through onClick, which dispatches by view id. A screenshot pick is hashed into a name,
 * loaded or decoded on the submitter's handler thread, shown on the main thread and appended to
 * the session's attachment list, which refreshScreenshots maps back onto the cards in order. start
 * must run before any click, since it sets presenter and submitter, which nearly every method
 * dereferences.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackSession.FileAttachment;
import com.ixtafen.feedback.view.CheckedButton;

import feedback.ui.InAppFeedbackDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class FeedbackMainController implements View.OnClickListener {

    final FeedbackMainPage page;
    private FeedbackPresenter presenter;
    private FeedbackSubmitter submitter;
    private FeedbackReason selectedReason;
    /**
     * Language list taken from the presenter in start; findFirstMatch uses it to pick each
     * button's label from a description map.
     */
    private List languages;
    /**
     * One entry per scene of the selected reason, rebuilt by populateSelectPanel;
     * SceneButton.onClick walks it to keep at most one button checked.
     */
    private final List<SceneButton> sceneButtons = new ArrayList<>();
    // Names of picks still loading in the background; touched only on the main thread.
    private final Set<String> pendingImages = new HashSet<>();

    /**
     * The running panel animation, or null; toggleSelectPanel cancels it before starting another,
     * and the animator's end and cancel callbacks clear it.
     */
    private SelectPanelAnimator animator;

    public FeedbackMainController(FeedbackMainPage page) {
        this.page = page;
    }

    /**
     * Sets the indicator to step 2 and animates the select panel out and the submit content in,
     * each over 200 ms; the short values are transition codes of ViewTransitions and are passed as
     * they stand.
     */
    private void showSubmitting() {
        page.getIndicator().setCurrentState(2);
        ViewTransitions.animateTo(page.getSelectLayout().root, (short) 3, 200);
        ViewTransitions.animateTo(page.getCustomSubmitLayout().content, (short) 1, 200);
    }

    /**
     * Runs on the main thread: fills the card with the bitmap and a remove handler bound to
     * imageName, then turns the following card, if any, into the add placeholder.
     */
    private void showScreenshot(FeedbackMainPage.ShotCard shotCard, Bitmap bitmap, String imageName, FeedbackMainPage.ShotCard showNext) {
        shotCard.showImage(bitmap, v -> onScreenshotRemove(imageName, v));
        if (showNext != null) {
            showNext.showAddPlaceholder();
        }
    }

    private void pickScreenshot(FeedbackMainPage.ShotCard shotCard, int position) {
        Context context = page.getContext();
        // The first callback gets the picked Uri, which may be null when nothing was chosen; the
        // second runs when permission is refused and shows a short toast.
        presenter.listener.pickImage(context, (ActivityResultCallback<Uri>) uri -> onScreenshotPicked(context, shotCard, position, uri), () -> showPermissionDenied(context));
    }

    private static void showPermissionDenied(Context context) {
        Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
    }

    private void onScreenshotPicked(Context context, FeedbackMainPage.ShotCard shotCard, int position, Uri uri) {
        if (uri == null) {
            return;
        }
        // The name is the MD5 hex of the Uri string plus ".png", so picking the same Uri again
        // gives the same name; it also keys the bitmap cache and the cached image file.
        String imageName = FeedbackUtils.md5Hex(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        // An image already attached is ignored, so one image never fills two cards.
        for (FileAttachment attachment : submitter.session.getAttachments()) {
            if (attachment.name.equals(imageName)) {
                return;
            }
        }
        // A pick of the same image that is still loading is dropped too; add returns false when
        // the name is already pending.
        if (!pendingImages.add(imageName)) {
            return;
        }
        // Loading runs off the main thread; the finally block posts the removal back so
        // pendingImages is only touched on the main thread, even when loading throws.
        submitter.handler.submit(() -> {
            try {
                loadScreenshot(imageName, context, shotCard, position, uri);
            } finally {
                submitter.handler.runOnMain(() -> pendingImages.remove(imageName));
            }
        });
    }

    /**
     * Tries three sources in order: the in-memory bitmap cache, a previously cached image file,
     * then decoding the Uri into a new cache file. An IOException from the first two falls through
     * to decoding; if decoding also fails or gives null, nothing is added.
     */
    private void loadScreenshot(String imageName, Context context,
                                FeedbackMainPage.ShotCard shotCard, int position, Uri uri) {
        Bitmap bitmap = submitter.bitmapCache.get(imageName);
        try {
            if (bitmap == null) {
                // Try read a cached image.
                bitmap = FeedbackUtils.loadCachedImage(context, imageName);
            }
            if (bitmap != null) {
                addScreenshot(shotCard, bitmap, imageName, position, null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Read bitmap failed, prepare a new cached image.
        try {
            // True as the third argument asks for the file that decodeAndSaveImage then writes,
            // returning the decoded bitmap as well.
            File cacheImage = FeedbackUtils.getImageFile(context, imageName, true);
            bitmap = FeedbackUtils.decodeAndSaveImage(context, uri, cacheImage);
            if (bitmap != null) {
                addScreenshot(shotCard, bitmap, imageName, position, cacheImage);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread: caches the bitmap, schedules the card update on the main thread,
     * and appends an attachment that points at the image file.
     */
    private void addScreenshot(FeedbackMainPage.ShotCard shotCard, Bitmap bitmap,
                               String imageName, int position, File file) {
        submitter.bitmapCache.remove(imageName);
        submitter.bitmapCache.put(imageName, bitmap);
        FeedbackMainPage.ShotCard toShow;
        // Cards are indexed 0 to 3, so only positions 0 to 2 have a following card to reveal; for
        // example a pick into position 2 makes shotCards[3] the placeholder, while position 3
        // reveals nothing.
        if (position < 3) {
            toShow = page.getCustomSubmitLayout().shotCards[position + 1];
        } else {
            toShow = null;
        }
        submitter.handler.runOnMain(() -> showScreenshot(shotCard, bitmap, imageName, toShow));
        // A freshly decoded file is passed in and marked for deletion at JVM exit; when the image
        // came from a cache, the file is instead looked up by name with false as the third
        // argument.
        if (file != null) {
            // This file is cached for uploading.
            file.deleteOnExit();
        } else {
            file = FeedbackUtils.getImageFile(shotCard.imageView.getContext(), imageName, false);
        }
        FileAttachment toUpload = new FileAttachment(imageName, file);
        // Attachment order is the card order that refreshScreenshots uses.
        submitter.session.getAttachments().add(toUpload);
    }

    /**
     * Removes only the first attachment with that name, then redraws every card so later images
     * shift one card left.
     */
    private void removeScreenshot(String imageName) {
        Iterator<FileAttachment> attachments = submitter.session.getAttachments().iterator();
        while (attachments.hasNext()) {
            FileAttachment next = attachments.next();
            if (next.name.equals(imageName)) {
                attachments.remove();
                break;
            }
        }
        refreshScreenshots();
    }

    /**
     * Lays attachments onto cards by index: card i shows attachment i if there is one, the first
     * card past the last attachment becomes the add placeholder, and the rest are hidden. With 2
     * attachments, cards 0 and 1 show images, card 2 is the placeholder and card 3 is hidden; with
     * 4 attachments no placeholder appears.
     */
    private void refreshScreenshots() {
        // Starts at -1 because it is incremented at the top of each pass, so the first card is
        // index 0.
        int numLoaded = -1;
        List<FileAttachment> attachments = submitter.session.getAttachments();
        FeedbackMainPage.ShotCard[] shotCards = page.getCustomSubmitLayout().shotCards;
        for (FeedbackMainPage.ShotCard shotCard : shotCards) {
            numLoaded++;
            int size = attachments.size();
            if (size > numLoaded) {
                // Current position has an image to show.
                FileAttachment attachment = attachments.get(numLoaded);
                String imageName = attachment.name;
                Bitmap bitmap = submitter.bitmapCache.get(imageName);
                if (bitmap == null) {
                    try {
                        // Try read a previously cached image.
                        bitmap = FeedbackUtils.loadCachedImage(page.getContext(), imageName);
                        if (bitmap != null) {
                            submitter.bitmapCache.put(imageName, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap is still null here when neither cache had the image, and is passed on
                // as is.
                shotCard.showImage(bitmap, v -> onScreenshotRemove(imageName, v));
            } else if (size == numLoaded) {
                // The first empty placeholder.
                shotCard.showAddPlaceholder();
            } else {
                // Other empty place holder.
                shotCard.hide();
            }
        }
    }

    private void onScreenshotRemove(String imageName, View v) {
        removeScreenshot(imageName);
    }

    /**
     * Reverse of showSubmitting: the indicator returns to step 1 and the submit content and select
     * panel animate back.
     */
    private void showSceneStep() {
        page.getIndicator().setCurrentState(1);
        ViewTransitions.animateFrom(page.getCustomSubmitLayout().content, (short) 2, 200);
        ViewTransitions.animateFrom(page.getSelectLayout().root, (short) 1, 200);
    }

    /**
     * True expands the scene list and collapses the subtype list, false does the opposite; the
     * subtype button becomes visible once the panel has been toggled, and the two indicators swap
     * with the direction.
     */
    public void toggleSelectPanel(boolean show) {
        if (animator != null) {
            animator.cancel();
        }
        FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
        animator = new SelectPanelAnimator(show);
        animator.start();
        if (layout.subtypeButton.getVisibility() == View.INVISIBLE) {
            layout.subtypeButton.setVisibility(View.VISIBLE);
        }
        if (show) {
            layout.sceneIndicator.setVisibility(View.INVISIBLE);
            layout.subtypeIndicator.setVisibility(View.VISIBLE);
        } else {
            layout.sceneIndicator.setVisibility(View.VISIBLE);
            layout.subtypeIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_scene_button) {
            // Opens the scene list only while it is collapsed (GONE).
            if (page.getSelectLayout().sceneLayout.getVisibility() == View.GONE) {
                toggleSelectPanel(true);
            }
        } else if (id == R.id.feedback_subtype_button) {
            if (page.getSelectLayout().sceneLayout.getVisibility() == View.VISIBLE) {
                // Only collapse when a scene has been selected.
                for (SceneButton button : sceneButtons) {
                    if (button.button.isChecked()) {
                        toggleSelectPanel(false);
                    }
                }
            }
        } else if (id == R.id.feedback_submit) {
            FeedbackMainPage.CustomSubmitLayout submitLayout = page.getCustomSubmitLayout();
            String description = submitLayout.userInput.getText().toString();
            boolean isAllValid = submitLayout.isValid();
            // Description is checked first; isValid is computed beforehand but only consulted once
            // the description is non-empty.
            if (description.isEmpty()) {
                Toast.makeText(page.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isAllValid) return;
            String contact = submitLayout.contactInput.getText().toString();
            // An empty contact is stored as null.
            submitter.session.setContact(contact.isEmpty() ? null : contact);
            submitter.session.setDescription(description);
            presenter.showFinishPage();
        } else if (id == R.id.feedback_prev) {
            showSceneStep();
        } else if (id == R.id.feedback_shot_card_1) {
            pickScreenshot(page.getCustomSubmitLayout().shotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            pickScreenshot(page.getCustomSubmitLayout().shotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            pickScreenshot(page.getCustomSubmitLayout().shotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            pickScreenshot(page.getCustomSubmitLayout().shotCards[3], 3);
        }
    }

    /**
     * Returns quietly when there is no presenter, no page arguments or no reason. The arguments
     * are an Object[]: index 0 the FeedbackReason, index 1 whether to jump straight to the submit
     * step, and an optional index 2 that hides the step indicator and the previous button.
     */
    public void start() {
        presenter = FeedbackReporter.getInstance().getView();
        if (presenter == null) {
            return;
        }
        submitter = presenter.submitter;
        Object args = presenter.getPageArgs(FeedbackMainPage.layoutRes());
        if (args == null) {
            return;
        }
        Object[] arguments = (Object[]) args;

        selectedReason = (FeedbackReason) arguments[0];
        if (selectedReason == null) {
            return;
        }
        languages = presenter.languages;
        boolean expandSelectPanel = (boolean) arguments[1];
        populateSelectPanel(expandSelectPanel);
        if (arguments.length > 2) {
            boolean goneStep = (boolean) arguments[2];
            if (goneStep) {
                page.getIndicator().setVisibility(View.GONE);
                page.getCustomSubmitLayout().hidePrev();
            }
        }
    }

    /**
     * Records the reason as the session's feedback type, clears both button containers, builds one
     * SceneButton per scene, wires this controller to the page buttons and cards, and redraws the
     * cards from existing attachments. Calling it again rebuilds the buttons rather than adding to
     * them, because the containers and sceneButtons are cleared first.
     */
    void populateSelectPanel(boolean expandSelectPanel) {
        submitter.session.setFeedbackType(selectedReason.getId(), selectedReason.isExclusive());
        FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
        ViewGroup sceneLayout = selectLayout.sceneLayout;
        ViewGroup subtypeLayout = selectLayout.subtypeLayout;
        sceneLayout.removeAllViews();
        subtypeLayout.removeAllViews();
        if (selectedReason == null) return;

        sceneButtons.clear();
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        for (FeedbackReason.Scene scene : selectedReason.getScenes()) {
            sceneButtons.add(new SceneButton(scene, inflater));
        }

        selectLayout.sceneButton.setOnClickListener(this);
        selectLayout.subtypeButton.setOnClickListener(this);
        page.getCustomSubmitLayout().submitButton.setOnClickListener(this);
        page.getCustomSubmitLayout().prevButton.setOnClickListener(this);

        for (FeedbackMainPage.ShotCard shotCard : page.getCustomSubmitLayout().shotCards) {
            shotCard.container.setOnClickListener(this);
        }

        refreshScreenshots();

        if (expandSelectPanel) {
            showSubmitting();
        }
    }

    /**
     * Animates a value from 0 to 1 over 200 ms, growing the expanded view from 0 to its measured
     * height while shrinking the collapsed view to 0; on end or cancel the collapsed view is
     * hidden and its height reset to WRAP_CONTENT.
     */
    private final class SelectPanelAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private final float expandedHeight;
        private final View collapsedView;
        private final float collapsedHeight;
        private final View expandedView;

        /**
         * @param animateExpand true if to animate to the "expanded" state
         */
        public SelectPanelAnimator(boolean animateExpand) {
            FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
            expandedView = animateExpand ? layout.sceneLayout : layout.subtypeLayout;
            collapsedView = !animateExpand ? layout.sceneLayout : layout.subtypeLayout;
            // Made visible first so it can be sized; both views are measured at the root's exact
            // width with unbounded height to get their natural heights.
            expandedView.setVisibility(View.VISIBLE);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(layout.root.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            expandedView.measure(widthSpec, heightSpec);
            expandedHeight = expandedView.getMeasuredHeight();
            collapsedView.measure(widthSpec, heightSpec);
            collapsedHeight = collapsedView.getMeasuredHeight();
            addUpdateListener(this);
            addListener(this);
            setDuration(200);
            setFloatValues(0f, 1f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = expandedView.getLayoutParams();
            // For example, at value 0.25 a 400 px expanded view is 100 px tall while a 200 px
            // collapsed view is 150 px.
            params.height = (int) (expandedHeight * value);
            expandedView.setLayoutParams(params);

            params = collapsedView.getLayoutParams();
            params.height = (int) (collapsedHeight * (1f - value));
            collapsedView.setLayoutParams(params);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing the outer field tells toggleSelectPanel that no animation is running.
            animator = null;
            collapsedView.setVisibility(View.GONE);
            // Reset the collapsed view.
            ViewGroup.LayoutParams params = collapsedView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            collapsedView.setLayoutParams(params);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animator = null;
            collapsedView.setVisibility(View.GONE);
            // Reset the collapsed view.
            ViewGroup.LayoutParams params = collapsedView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            collapsedView.setLayoutParams(params);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Inflates one check button into the subtype container, labelled from the description that
     * matches languages. On click it records the subtype as the feedback type; the fixed id below
     * hides the presenter and opens InAppFeedbackDialog, exclusive subtypes and subtypes of the
     * special scene go to the submit step, and any other goes straight to the finish page.
     */
    private final class SubtypeButton implements View.OnClickListener {

        private final FeedbackReason.Subtype subtype;
        private final FeedbackReason.Scene scene;

        SubtypeButton(FeedbackReason.Scene scene, FeedbackReason.Subtype subtype, LayoutInflater inflater) {
            this.subtype = subtype;
            this.scene = scene;
            CheckedButton button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().subtypeLayout, false);
            page.getSelectLayout().subtypeLayout.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils.findFirstMatch(languages, subtype.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            submitter.session.setFeedbackType(subtype.getId(), subtype.isExclusive());
            if ("xd45kd8jfn661jqa".equals(subtype.getId())) {
                // This subtype is handled by a dialog.
                presenter.hide();
                new InAppFeedbackDialog(page.getContext(), presenter, submitter.request).show();
            } else if (subtype.isExclusive() || scene.isSpecialScene()) {
                showSubmitting();
            } else {
                presenter.showFinishPage();
            }
        }
    }

    /**
     * One check button per scene; clicking it checks this button and unchecks all others. An
     * exclusive scene jumps to the submit step; otherwise a first click rebuilds the subtype
     * buttons and then collapses to them, and a repeat click only collapses.
     */
    private final class SceneButton implements View.OnClickListener {
        private final FeedbackReason.Scene scene;
        private final LayoutInflater inflater;
        private final CheckedButton button;

        SceneButton(FeedbackReason.Scene scene, LayoutInflater inflater) {
            this.scene = scene;
            this.inflater = inflater;
            button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().sceneLayout, false);
            page.getSelectLayout().sceneLayout.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils.findFirstMatch(languages, scene.getDescriptions()));
        }

        private void collapseSelectPanel() {
            toggleSelectPanel(false);
        }

        @Override
        public void onClick(View v) {
            // Tells a first click apart from a repeat click on the already checked scene.
            boolean wasChecked = button.isChecked();
            button.setChecked(true);
            for (SceneButton sceneBtn: sceneButtons) {
                if (sceneBtn != this) {
                    sceneBtn.button.setChecked(false);
                }
            }
            submitter.session.setFeedbackType(scene.getId(), scene.isExclusive());
            if (scene.isExclusive()) {
                // An exclusive scene is not left checked; the session type is already set, so the
                // flow moves straight on.
                button.setChecked(false);
                showSubmitting();
            } else {
                View subtypeLayout = page.getSelectLayout().subtypeLayout;
                if (!wasChecked) {
                    ((LinearLayout) subtypeLayout).removeAllViews();
                    for (FeedbackReason.Subtype subtype : scene.getSubtypes()) {
                        new SubtypeButton(scene, subtype, inflater);
                    }
                    // The collapse is posted to run after this click returns, so the animator
                    // measures the subtype container with its new buttons.
                    subtypeLayout.post(this::collapseSelectPanel);
                }  else {
                    // Collapse the scene panel to the subtype panel.
                    toggleSelectPanel(false);
                }
            }
        }
    }
}
