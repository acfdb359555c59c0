/*
 * Read-only content provider that returns file descriptors for assets bundled under ads/. query,
 * insert, update, delete and getType return null or 0, so openAssetFile is the only entry point
 * that does work.
 */
package com.ixtafen.nativead;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdsContentProvider extends ContentProvider {
  static List adFiles = new ArrayList();
  static String pathPrefix = "";

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public boolean onCreate() {
    // Returning true marks the provider as loaded; no setup is needed because each asset is opened
    // per request.
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    AssetManager am = getContext().getAssets();
    String fileName = uri.getLastPathSegment();
    if (fileName == null) {
      throw new FileNotFoundException();
    }
    AssetFileDescriptor assetFd = null;
    try {
      // AssetManager.openFd only succeeds for assets stored uncompressed in the package.
      assetFd = am.openFd("ads/" + fileName);
    } catch (IOException e) {
      // When the asset cannot be opened, the stack trace is printed and null is returned to the
      // caller instead of an exception.
      e.printStackTrace();
    }

    return assetFd;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }
}
