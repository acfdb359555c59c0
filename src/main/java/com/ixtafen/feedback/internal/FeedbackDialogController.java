/*
 * Runs the in-app feedback dialog. It wires clicks for the continue, close and submit buttons, the
 * four screenshot cards and the two order-query links, and on continue it swaps the hint for the
 * in-app page. When a screenshot is picked, its Uri is hashed into a PNG key and the image is
 * loaded or decoded on the submitter's executor. A thumbnail goes into the submitter's bitmap
 * cache, an attachment is appended to the shared session, and view updates are posted back to the
 * main thread. refreshCards rebuilds the card row from the session's attachment list, and submit
 * copies the description and contact into the session before handing off to FeedbackSubmitter.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import feedback.ui.InAppFeedbackDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class FeedbackDialogController implements View.OnClickListener {
    private final InAppFeedbackDialog dialog;

    private final FeedbackPresenter presenter;
    private final FeedbackSubmitter submitter;
    private final FeedbackMainPage.ShotCard[] screenshotCards;
    private final FeedbackMainPage.CustomSubmitLayout inAppPage;

    /**
     * Set only by the continue button and passed to finishSession on dismissal, so the submitter
     * knows whether the in-app page was ever shown.
     */
    private boolean inAppShown = false;

    // Keys whose background load has started but not yet finished.
    private final Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<>());

    /**
     * Every findView call throws if its ID is missing, so the dialog's layout must contain all of
     * these views before the controller is built.
     */
    public FeedbackDialogController(InAppFeedbackDialog dialog, FeedbackPresenter presenter) {
        this.dialog = dialog;
        this.presenter = presenter;
        submitter = presenter.submitter;

        findView(R.id.feedback_continue).setOnClickListener(this);
        View closeButton = findView(R.id.feedback_close);
        closeButton.setOnClickListener(this);

        View submit = findView(R.id.feedback_submit);
        submit.setOnClickListener(this);

        // The array order matches the card indices 0 to 3 used in onClick; refreshCards and
        // addAttachment work from inAppPage.shotCards instead.
        screenshotCards = new FeedbackMainPage.ShotCard[]{
                new FeedbackMainPage.ShotCard((ViewGroup) findView(R.id.feedback_shot_card_1)),
                new FeedbackMainPage.ShotCard((ViewGroup) findView(R.id.feedback_shot_card_2)),
                new FeedbackMainPage.ShotCard((ViewGroup) findView(R.id.feedback_shot_card_3)),
                new FeedbackMainPage.ShotCard((ViewGroup) findView(R.id.feedback_shot_card_4)),
        };
        inAppPage = new FeedbackMainPage.CustomSubmitLayout((NestedScrollView) findView(R.id.feedback_in_app), false, true);
        for (FeedbackMainPage.ShotCard card : screenshotCards) {
            card.container.setOnClickListener(this);
        }

        // Both order-query texts are drawn underlined and anti-aliased so they read as links; they
        // share one click branch.
        TextView orderButton = (TextView) findView(R.id.feedback_query_order);
        orderButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        orderButton.getPaint().setAntiAlias(true);
        orderButton.setOnClickListener(this);
        orderButton = (TextView) findView(R.id.feedback_query_order_2);
        orderButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        orderButton.getPaint().setAntiAlias(true);
        orderButton.setOnClickListener(this);
    }

    /**
     * Delegates the picker to the presenter's listener. It passes one callback for the picked Uri
     * and one that shows a toast when permission is refused, both using the scroll view's context.
     */
    private void pickImage(FeedbackMainPage.ShotCard shotCard, int i) {
        Context context = inAppPage.scrollView.getContext();
        presenter.listener.pickImage(
                context,
                (ActivityResultCallback<Uri>) uri -> onImagePicked(context, shotCard, i, uri),
                () -> showPermissionDenied(context));
    }

    private static void showPermissionDenied(Context context) {
        Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null Uri returns with no change. The key is the MD5 hex of the Uri string plus ".png", so
     * picking the same Uri twice gives the same key, and the second pick is dropped here.
     */
    private void onImagePicked(Context context, FeedbackMainPage.ShotCard shotCard, int i, Uri uri) {
        if (uri == null) return;
        String key = FeedbackUtils.md5Hex(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        for (FeedbackSession.FileAttachment it : submitter.session.getAttachments()) {
            if (it.name.equals(key)) return;
        }
        // add returns false if a load for this key is already running, which stops two quick taps
        // from attaching the same image twice.
        if (!pendingKeys.add(key)) return;
        submitter.handler.execute(() -> {
            try {
                loadPickedImage(key, context, shotCard, i, uri);
            } finally {
                // Clearing in finally lets the same image be picked again even if loading threw.
                pendingKeys.remove(key);
            }
        });
    }

    /**
     * Runs on the executor. It first tries the memory cache, then a previously saved file in the
     * images directory, and attaches with a null file so addAttachment resolves the path itself.
     * Only if both miss does it decode from the Uri, saving a PNG into a freshly ensured
     * directory. An IOException is printed and the pick is dropped.
     */
    private void loadPickedImage(String key, Context context, FeedbackMainPage.ShotCard shotCard, int i, Uri uri) {
        Bitmap bitmap = (Bitmap) submitter.bitmapCache.get(key);
        File imgFile;
        try {
            if (bitmap == null) {
                bitmap = FeedbackUtils.loadCachedImage(context, key);
            }
            if (bitmap != null) {
                addAttachment(shotCard, bitmap, key, i, null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            imgFile = FeedbackUtils.getImageFile(context, key, true);
            bitmap = FeedbackUtils.decodeAndSaveImage(context, uri, imgFile);
            if (bitmap != null) {
                addAttachment(shotCard, bitmap, key, i, imgFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to cards by bindShot, while removeShot is bound by refreshCards; both remove the same
     * way.
     */
    private void onRemoveShot(String key, View ignored) {
        removeAttachment(key);
    }

    private void removeShot(String key, View ignored) {
        removeAttachment(key);
    }

    /**
     * Removes only the first attachment with this name, then redraws so the remaining images shift
     * left. The bitmap cache entry is left in place.
     */
    private void removeAttachment(String key) {
        List<FeedbackSession.FileAttachment> list = submitter.session.getAttachments();
        Iterator<FeedbackSession.FileAttachment> it = list.iterator();
        while (it.hasNext()) {
            FeedbackSession.FileAttachment att = it.next();
            if (att.name.equals(key)) {
                it.remove();
                break;
            }
        }
        refreshCards();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Continue clears presenter.initialShow, records that the in-app page was shown, closes
        // the presenter and reveals the in-app page with its title. refreshCards then shows any
        // attachments already in the session.
        if (id == R.id.feedback_continue) {
            presenter.initialShow = false;
            inAppShown = true;
            presenter.close();
            findView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
            findView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.feedback_title)).setText(R.string.feedback_in_app);
            refreshCards();
        } else if (id == R.id.feedback_close) {
            // Close hides this dialog and shows the presenter again.
            dialog.dismiss();
            presenter.show();
        } else if (id == R.id.feedback_submit) {
            String desc = inAppPage.userInput.getText().toString();
            // Validity is computed first, but an empty description is reported with a toast before
            // an invalid form returns silently.
            boolean isAllValid = inAppPage.isValid();
            if (desc.isEmpty()) {
                Context context = inAppPage.scrollView.getContext();
                Toast.makeText(context, R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!isAllValid) return;

            String contact = inAppPage.contactInput.getText().toString();
            submitter.session.setContact(contact);
            submitter.session.setDescription(desc);
            Button submitButton = inAppPage.scrollView.findViewById(R.id.feedback_submit);
            FeedbackAnimView animView = inAppPage.scrollView.findViewById(R.id.feedback_finish_anim);
            // On success the submitter dismisses this dialog after its success animation.
            submitter.submit(submitButton, animView, dialog::dismiss, true);

        } else if (id == R.id.feedback_shot_card_1) {
            // The card index is passed as i so addAttachment can reveal the following card's add
            // placeholder.
            pickImage(screenshotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            pickImage(screenshotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            pickImage(screenshotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            pickImage(screenshotCards[3], 3);
        } else if (id == R.id.feedback_query_order || id == R.id.feedback_query_order_2) {
            // Both order-query links open the same support page with an ACTION_VIEW intent started
            // from the clicked view's context.
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            v.getContext().startActivity(intent);
        }
    }

    public void onDialogDismissed() {
        submitter.finishSession(inAppShown);
    }

    /**
     * Walks the cards with index i against the attachment count. Each card below the count shows
     * that attachment's thumbnail, the card at the count shows the add placeholder, and later
     * cards are hidden. For example, 2 attachments give images on cards 0 and 1, a placeholder on
     * card 2, and card 3 hidden; 4 attachments leave no placeholder.
     */
    private void refreshCards() {
        List<FeedbackSession.FileAttachment> list = submitter.session.getAttachments();
        int i = -1;
        for (FeedbackMainPage.ShotCard card : inAppPage.shotCards) {
            i++;
            int size = list.size();
            if (size > i) {
                String name = list.get(i).name;
                Bitmap bmp = (Bitmap) submitter.bitmapCache.get(name);
                // On a cache miss the thumbnail is reloaded from the saved file and cached again;
                // bmp stays null if the file is gone or reading fails.
                if (bmp == null) {
                    try {
                        Context context = inAppPage.scrollView.getContext();
                        bmp = FeedbackUtils.loadCachedImage(context, name);
                        if (bmp != null) {
                            submitter.bitmapCache.put(name, bmp);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                card.showImage(bmp, it -> removeShot(name, it));
            } else if (size == i) {
                card.showAddPlaceholder();
            } else {
                card.hide();
            }
        }
    }

    /**
     * Called on the executor. remove followed by put moves the key to the newest position in the
     * insertion-ordered LRU map, since a plain put on an existing key would keep its old position.
     */
    private void addAttachment(FeedbackMainPage.ShotCard shotCard, Bitmap bitmap, String key, int i, File imgFile) {
        submitter.bitmapCache.remove(key);
        submitter.bitmapCache.put(key, bitmap);

        FeedbackMainPage.ShotCard next = null;
        // Card 3 is the last, so it has no following card to reveal.
        if (i < 3) {
            next = inAppPage.shotCards[i + 1];
        }
        FeedbackMainPage.ShotCard finalNext = next;
        submitter.handler.runOnMain(() -> bindShot(shotCard, bitmap, key, finalNext));
        if (imgFile != null) imgFile.deleteOnExit();
        else imgFile = FeedbackUtils.getImageFile(shotCard.imageView.getContext(), key, false);
        FeedbackSession.FileAttachment attachment = new FeedbackSession.FileAttachment(key, imgFile);
        submitter.session.getAttachments().add(attachment);
    }

    private void bindShot(FeedbackMainPage.ShotCard shotCard, Bitmap bitmap, String key, FeedbackMainPage.ShotCard next) {
        shotCard.showImage(bitmap, it -> onRemoveShot(key, it));
        if (next != null) next.showAddPlaceholder();
    }

    /**
     * Throws instead of returning null, so a missing view fails at construction rather than at
     * first use.
     */
    private View findView(int id) {
        View view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        }
        return view;
    }
}
