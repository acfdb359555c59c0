/*
 * Drives a feedback dialog by swapping page views inside one container and handling its close and
 * finish buttons. The constructor registers itself with the shared FeedbackReporter and reuses
 * that reporter's session or creates a new one. If the reporter's reason list is empty, it also
 * starts a background fetch. Fetched reasons are copied into the reporter's list on the main
 * thread, and the current page is then refreshed. Pages read their arguments through getPageArgs,
 * keyed by layout id. destroy sets a volatile flag that the fetch checks, then finishes the
 * submitter's session.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;

import feedback.ui.FeedbackDialog;
import feedback.ui.FeedbackDialogs;
import feedback.ui.FeedbackLifecycleFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FeedbackPresenter implements View.OnClickListener {
    /**
     * Maps a page layout id to an Object[] of arguments; within this class only showMainPage
     * writes an entry.
     */
    private final Map pageArgs = new ArrayMap();
    /**
     * Volatile because it is written by destroy and read inside the task run through
     * submitter.handler.submit.
     */
    private volatile boolean destroyed;
    private final FeedbackDialog dialog;
    private FeedbackView currentPage = null;
    final List languages;
    final FeedbackLifecycleFragment listener;
    final FeedbackSubmitter submitter;
    private final FrameLayout container;
    private final boolean fullHeight;
    /**
     * Passed to finishSession on destroy; it starts true and this class never changes it.
     */
    boolean initialShow = true;

    public FeedbackPresenter(FeedbackDialog dialog,
                             String appVersion,
                             String feedbackKey,
                             String feedbackSecret,
                             FeedbackLifecycleFragment listener,
                             FeedbackDialogs.DialogConfig request,
                             FeedbackDialogs.DialogListener dialogListener,
                             boolean fullHeight) {
        this.dialog = dialog;
        this.listener = listener;
        this.fullHeight = fullHeight;
        Context context = dialog.getContext();
        // The languages field holds the language fallbacks. The reason list comes from
        // reporter.getItems().
        this.languages = FeedbackUtils.getLanguageFallbacks(context);
        // findView throws a NullPointerException if the dialog layout has no view with this id.
        this.container = (FrameLayout) findView(R.id.feedback_page_parent);

        FeedbackReporter reporter = FeedbackReporter.getInstance();
        reporter.init(context);
        reporter.setView(this);
        FeedbackSession existing = reporter.getRequest();
        FeedbackSession session = existing != null ? existing :
                new FeedbackSession(context, feedbackKey, feedbackSecret,
                        appVersion, null);
        reporter.setRequest(session);

        this.submitter = new FeedbackSubmitter(
                dialogListener,
                request, feedbackKey, session);
        findView(R.id.feedback_close).setOnClickListener(this);

        // An empty reason list starts a remote fetch; any previous submitter task is cancelled
        // before the new one is stored in submitter.task.
        List items = reporter.getItems();
        if (items.isEmpty()) {
            submitter.cancelTask();
            submitter.task = submitter.handler.submit(() -> this.loadRemoteItems());
        }

        boolean usePrevious = false;
        // When the previous session's reason id is still in the list, the main page opens directly
        // on that reason instead of the start page.
        if (existing != null && !items.isEmpty()) {
            String previousId = existing.getFeedbackTypeId();
            if (previousId != null) {
                for (Object component : items) {
                    FeedbackReason category = (FeedbackReason) component;
                    if (previousId.equals(category.getId())) {
                        // Opens with the select panel expanded, and with goneStep taken from the
                        // reason's isExclusive flag.
                        this.showMainPage(category,
                                true,category.isExclusive());
                        usePrevious = true;
                        break;
                    }
                }
            }
        }

        if (!usePrevious) {
            showStartPage();
        }
    }

    /**
     * Checks destroyed before and after the network call, so a dialog destroyed before or during
     * the fetch does not schedule applyItems. submitter.task is cleared only after a successful
     * fetch; on IOException the trace is printed, the task is left set and nothing is applied.
     */
    private void loadRemoteItems() {
        try {
            if (this.destroyed) return;
            FeedbackSubmitter submitter = this.submitter;
            List items = SubmitHelper.fetchItems(submitter.httpClient, submitter.feedbackKey);

            this.submitter.task = null;
            if (this.destroyed) return;

            this.submitter.handler.runOnMain(() -> this.applyItems(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the finish page is showing; it hands that page's button and animation view
     * to the submitter, with close as the callback and false as the final flag.
     */
    private void bindFinishPage() {
        if (!(this.currentPage instanceof FeedbackFinishPage)) {
            return;
        }
        FeedbackFinishPage page = (FeedbackFinishPage) this.currentPage;
        this.submitter.submit(page.getFinishButton(), page.getAnimView(),
               this::close,false);
    }

    private View findView(int id) {
        View view = this.dialog.findViewById(id);
        Objects.requireNonNull(view, "View is null");
        return view;
    }

    /**
     * Returns early when the requested layout is already current, and the consumer is then not
     * called. Only the start page is inflated with fullScreen true. The consumer runs before
     * currentPage is replaced, so it still sees the outgoing page; adjustPageHeight depends on
     * this to read that page's height.
     */
    private void showPage(int layoutRes, Consumer onFinishLayoutFinished) {
        if (this.currentPage != null && this.currentPage.getLayoutId() == layoutRes) {
            return;
        }
        boolean fullScreen = layoutRes == R.layout.feedback_page_start;
        FeedbackView page = FeedbackUtils.inflateLayout(this.dialog.getLayoutInflater(),
                this.container, layoutRes, fullScreen);

        if (onFinishLayoutFinished != null) {
            onFinishLayoutFinished.accept(page);
        }
        FeedbackView previous = this.currentPage;
        this.currentPage = page;
        FeedbackUtils.crossFadeViews(previous, page, this.container);
    }

    /**
     * Fills the reporter's existing list in place instead of swapping the instance, so anything
     * holding the list from getItems sees the new reasons. The list is updated even after destroy;
     * only the page refresh is skipped.
     */
    private void applyItems(List items) {
        FeedbackReporter reporter = FeedbackReporter.getInstance();
        List list = reporter.getItems();
        list.clear();
        list.addAll(items);

        if (this.destroyed) return;
        if (this.currentPage == null) return;
        this.currentPage.refresh();
    }

    /**
     * Also makes this presenter the finish button's click listener. With fullHeight set, the
     * finish page fills its parent. Otherwise it takes the height of the outgoing main page, or a
     * scaled height from the outgoing start page. Any other outgoing page leaves the layout params
     * unchanged.
     */
    private void adjustPageHeight(FeedbackFinishPage page) {
        page.getFinishButton().setOnClickListener(this);
        if (fullHeight){
            ViewGroup.LayoutParams params = page.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            page.setLayoutParams(params);
            return;
        }

        if (this.currentPage instanceof FeedbackMainPage) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            params.height = ((FeedbackMainPage) this.currentPage).getHeight();
            page.setLayoutParams(params);
        } else if (this.currentPage instanceof FeedbackStartPage) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            // The cast truncates: a start page 401 px tall gives 541.35, so the height is set to
            // 541.
            params.height = (int) (((FeedbackStartPage) this.currentPage).getHeight() * 1.35f);
            page.setLayoutParams(params);
        }
    }

    /**
     * The flag is set first, so a fetch still in flight does not schedule its result.
     */
    public void destroy() {
        this.destroyed = true;
        this.submitter.finishSession(initialShow);
    }

    /**
     * Returns null when nothing was stored for the layout id; the int is boxed to Integer,
     * matching the key showMainPage stores.
     */
    Object getPageArgs(int layoutId) {
        return this.pageArgs.get(layoutId);
    }

    void show() {
        this.dialog.show();
    }

    void hide() {
        this.dialog.hide();
    }

    @Override
    public void onClick(View v) {
        // Only the close and finish button ids are handled; clicks from any other view are
        // ignored.
        int id = v.getId();
        if (id == R.id.feedback_close) {
            this.close();
        } else if (id == R.id.feedback_finish_button) {
            this.bindFinishPage();
        }
    }

    void showFinishPage() {
        // The height adjustment runs as the inflation callback, while the previous page is still
        // current.
        this.showPage(FeedbackFinishPage.layoutRes(),
                (page) -> this.adjustPageHeight((FeedbackFinishPage) page));
    }

    /**
     * Args are stored as {reason, expandSelectPanel, goneStep} for the page to read through
     * getPageArgs. If the main page is already showing, it is not re-inflated.
     */
    void showMainPage(FeedbackReason reason, boolean expandSelectPanel, boolean goneStep) {
        int layoutId = FeedbackMainPage.layoutRes();
        this.pageArgs.put(layoutId, new Object[]{reason, expandSelectPanel, goneStep});
        this.showPage(layoutId, null);
    }

    void close() {
        this.dialog.dismiss();
    }

    void showStartPage() {
        this.showPage(FeedbackStartPage.layoutRes(), null);
    }
}
