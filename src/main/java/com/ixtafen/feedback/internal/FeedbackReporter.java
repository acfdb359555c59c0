/*
 * Keeps process-wide feedback state in a lazily created singleton: the reason list, an attachment
 * list, the current FeedbackSession, a contact string, and weak references to the presenter and a
 * Navigator. The weak references let the dialog and page be garbage-collected without being
 * cleared here. init does its work only on the first call for this instance, deleting the images
 * directory recursively.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackReporter {
    private final List items = new ArrayList();
    private final List attachments = new ArrayList();
    private boolean initialized;
    String contact;
    private FeedbackSession request;
    private WeakReference viewRef;
    private WeakReference pageRef;

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to InstanceHolder, and class
     * initialization makes that thread-safe.
     */
    public static FeedbackReporter getInstance() {
        return FeedbackReporter.InstanceHolder.INSTANCE;
    }

    private FeedbackReporter() {}

    /**
     * Deletes depth-first so each directory is empty before its own delete. listFiles returns null
     * for a non-directory or on an I/O error, and then only dir itself is deleted.
     */
    private static void deleteRecursively(File dir) {
        if (!dir.exists()) {
            return;
        }

        File[] children = dir.listFiles();
        if (children != null) {
            for (File file : children) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }

        dir.delete();
    }

    public List getAttachments() {
        return this.attachments;
    }

    Navigator getNavigator() {
        Reference pageRef = this.pageRef;
        if (pageRef == null) {
            return null;
        }
        return (Navigator) pageRef.get();
    }

    void setRequest(FeedbackSession request) {
        this.request = request;
    }

    void setView(FeedbackPresenter ui) {
        this.viewRef = ui == null ? null : new WeakReference(ui);
    }

    /**
     * Clears only the session; the reason list and attachments are kept.
     */
    public void reset() {
        this.setRequest(null);
    }

    /**
     * Both a non-empty reason list and a session are needed.
     */
    public boolean isReady() {
        return !this.items.isEmpty() && this.request != null;
    }

    void init(Context context) {
        if (this.initialized) {
            return;
        }

        this.initialized = true;
        File dir = FeedbackUtils.getImagesDir(context);
        deleteRecursively(dir);
    }

    FeedbackSession getRequest() {
        return this.request;
    }

    public List getItems() {
        return this.items;
    }

    FeedbackPresenter getView() {
        return this.viewRef == null ? null : (FeedbackPresenter)this.viewRef.get();
    }

    private abstract static class InstanceHolder {
        static final FeedbackReporter INSTANCE = new FeedbackReporter();
    }
}
