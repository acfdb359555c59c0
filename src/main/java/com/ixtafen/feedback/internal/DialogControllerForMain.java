/*
 * Drives the main feedback dialog as a sequence of pages swapped inside one FrameLayout: a start
 * page, a main page for a chosen reason, and a finish page that submits. The constructor registers
 * itself as the current controller on the FeedbackInstance singleton and reuses any existing
 * FeedbackContent. It also starts an asynchronous fetch of feedback reasons when none are cached,
 * then picks the first page. getData returns arguments stored per layout id, such as those
 * switchToMainPage records. The volatile destroyed flag, set in onDestroy, keeps the background
 * fetch from refreshing pages after the dialog is gone.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.feedback.FeedbackLifecycleFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DialogControllerForMain implements View.OnClickListener {

    private final FeedbackDialog dialog;
    final FeedbackLifecycleFragment fragment;
    private final boolean fillViewport;
    final List<String> locales;
    private final FrameLayout pageLayout;
    final FeedbackShared shared;

    /**
     * Passed to shared.destroyForMain when the controller is destroyed.
     */
    boolean clean = true;
    /**
     * Keyed by page layout id; values are page arguments, such as the Object array that
     * switchToMainPage stores.
     */
    private final Map<Integer, Object> data = new ArrayMap<>();
    private Page<?> currentPage = null;

    @NonNull
    private <T extends View> T requireView(@IdRes int id) {
        T t = dialog.findViewById(id);
        Objects.requireNonNull(t, "View is null");
        return t;
    }

    public DialogControllerForMain(
            @NonNull FeedbackDialog dialog,
            @NonNull String email,
            @NonNull String phone,
            @NonNull String reasonId,
            @NonNull FeedbackLifecycleFragment fragment,
            @NonNull Feedback.Settings settings, @Nullable Feedback.Listener listener,
            boolean fillViewport) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.fillViewport = fillViewport;
        locales = Helper.getLocales(dialog.getContext());
        pageLayout = requireView(R.id.feedback_page_parent);
        FeedbackInstance instance = FeedbackInstance.getInst();
        // The old content is read after cleanUp, so only content that is still current at that
        // point is reused.
        instance.cleanUp(dialog.getContext());
        instance.setCurrentController(this);
        FeedbackContent old = instance.currentContent();
        FeedbackContent content =
                old == null ? new FeedbackContent(
                        dialog.getContext(), phone, reasonId, email, null) : old;
        instance.setCurrentContent(content);
        shared = new FeedbackShared(listener, settings, phone, content);
        requireView(R.id.feedback_close).setOnClickListener(this);
        // With no cached reasons, destroyRequestSubmit runs first, and then the fetch task is kept
        // in shared.requestSubmit.
        if (instance.getReasons().isEmpty()) {
            shared.destroyRequestSubmit();
            shared.requestSubmit =
                    shared.scheduler.runAsync(this::requestOnlineConfigures);
        }
        // No cached reasons also leads to the start page.
        if (old == null || instance.getReasons().isEmpty()) {
            switchToStartPage();
            return;
        }
        // A reason id that is null, or that matches no cached reason, falls back to the start
        // page.
        String oldReasonId = old.getReasonId();
        if (oldReasonId == null) {
            switchToStartPage();
            return;
        }
        List<FeedbackReason> reasons = instance.getReasons();
        for (FeedbackReason reason : reasons) {
            if (oldReasonId.equals(reason.getId())) {
                // Opens with the matched reason, which also supplies needsInput.
                switchToMainPage(reason, true, reason.getNeedsInput());
                return;
            }
        }
        switchToStartPage();
    }

    private void submit() {
        // Submitting works only from the finish page. Its button and animation view are handed to
        // shared.submit, with dismiss as the completion action.
        if (!(currentPage instanceof FeedbackFinishPage)) {
            return;
        }
        FeedbackFinishPage p = (FeedbackFinishPage) currentPage;
        shared.submit(p.getFinishButton(), p.getAnimView(),
                this::dismiss, false);
    }

    private void requestOnlineConfigures() {
        try {
            // destroyed is checked before and after the network call and again on the main thread,
            // since the dialog can be destroyed at any of those points.
            if (destroyed) return;
            List<FeedbackReason> reasons = FeedbackApi.fetchReasons(
                    shared.client, shared.appId);
            shared.requestSubmit = null;
            if (destroyed) return;
            shared.scheduler.runOnMain(() -> {
                List<FeedbackReason> dest = FeedbackInstance.getInst().getReasons();
                // The singleton's list is refilled in place, so holders of that list see the new
                // reasons; this happens even if the controller was destroyed after the task was
                // posted.
                dest.clear();
                dest.addAll(reasons);
                if (destroyed) return;
                if (currentPage != null) {
                    currentPage.notifyRefresh();
                }
            });
        } catch (IOException e) {
            // On IOException the cached reasons stay unchanged and the trace is only printed.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Page<? extends View>> void
    switchPage(@LayoutRes int layout, @Nullable Consumer<T> then) {
        // Switching to the layout already shown does nothing, so data stored for it just before is
        // not applied to a new page.
        if (currentPage != null &&
                currentPage.getLayoutId() == layout) {
            return;
        }
        // Only the start page is inflated with an inset.
        boolean inset = layout == R.layout.feedback_page_start;
        T newPage = (T) Helper.inflatePage(
                dialog.getLayoutInflater(), pageLayout, layout, inset);
        // then runs before currentPage is reassigned, so inside it currentPage still refers to the
        // outgoing page.
        if (then != null) {
            then.accept(newPage);
        }
        Page<?> lastView = currentPage;
        currentPage = newPage;
        Helper.switchAnim(lastView, newPage, pageLayout);
    }

    void dismiss() {
        dialog.dismiss();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    <T> T getData(@LayoutRes int layout) {
        return (T) data.get(layout);
    }

    void hide() {
        dialog.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_close) {
            dismiss();
        } else if (id == R.id.feedback_finish_button) {
            submit();
        }
    }

    /**
     * Volatile because requestOnlineConfigures reads it from the scheduler's background task.
     */
    private volatile boolean destroyed;

    public void onDestroy() {
        destroyed = true;
        shared.destroyForMain(clean);
    }

    void show() {
        dialog.show();
    }

    void switchToFinishedPage() {
        switchPage(FeedbackFinishPage.layoutId(), p -> {
            p.getFinishButton().setOnClickListener(this);
            // Chooses the height: match parent when filling the viewport, otherwise the outgoing
            // main page's height, otherwise 1.35 times the outgoing start page's height (400 px
            // gives 540 px). In any other case the inflated height stays.
            if (fillViewport) {
                ViewGroup.LayoutParams layoutParams = p.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                p.setLayoutParams(layoutParams);
            } else if (currentPage instanceof FeedbackMainPage) {
                ViewGroup.LayoutParams layoutParams = p.getLayoutParams();
                layoutParams.height = ((FeedbackMainPage) currentPage).getHeight();
                p.setLayoutParams(layoutParams);
            } else if (currentPage instanceof FeedbackStartPage) {
                ViewGroup.LayoutParams layoutParams = p.getLayoutParams();
                layoutParams.height = (int) (((FeedbackStartPage) currentPage).getHeight() * 1.35F);
                p.setLayoutParams(layoutParams);
            }
        });
    }

    void switchToMainPage(
            @NonNull FeedbackReason reason,
            boolean sendEmail,
            boolean evenWithoutInput) {
        int layout = FeedbackMainPage.layoutId();
        // The reason and two flags are stored under the main layout id before switching, for
        // retrieval through getData.
        data.put(layout, new Object[]{reason, sendEmail, evenWithoutInput});
        switchPage(layout, (Consumer<Page<View>>) null);
    }

    void switchToStartPage() {
        switchPage(FeedbackStartPage.layoutId(), (Consumer<Page<View>>) null);
    }

}
