/*
 * Connects a download result to ImageLoader: on code 2 it shows the file at request.filePath in
 * the view, checked against request.url, and it ignores progress (code 1) and failures (-1).
 */
package com.ixtafen.service.core;

import android.widget.ImageView;

class ImageLoadCallback implements FileDownloader.ResultCallback {

    final ImageLoader imageLoader;
    final ImageView view;

    ImageLoadCallback(ImageLoader imageLoader, ImageView view) {
        this.imageLoader = imageLoader;
        this.view = view;
    }

    @Override
    public void onResult(FileDownloader.DownloadRequest request, FileDownloader.DownloadResult result) {
        if (result.code == 2) {
            this.imageLoader.showBitmap(
                    this.view, request.filePath, request.url);
        }
    }
}
