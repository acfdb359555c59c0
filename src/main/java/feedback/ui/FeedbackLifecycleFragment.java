/*
 * Fragment with no view that owns the activity-result launchers for choosing an image, so a picker
 * can be started and its result received across the host's lifecycle. pickImage chooses a route by
 * SDK level: levels 33 and up and 28 and below request a runtime permission first and open the
 * content picker once it is granted, while levels 29 to 32 open the document picker with no
 * permission request. The chosen Uri goes to the caller's ActivityResultCallback. Launchers exist
 * only between onCreate and onDestroy; outside that span the pick methods return false.
 */
package feedback.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class FeedbackLifecycleFragment extends Fragment {
    private ImagePickerLauncher pickerLauncher;

    static FeedbackLifecycleFragment newInstance() {
        FeedbackLifecycleFragment fragment = new FeedbackLifecycleFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any launchers left from an earlier onCreate are unregistered first so only one set stays
        // registered; registering here keeps it early in the fragment's lifecycle, as launchers
        // require.
        if (pickerLauncher != null) {
            pickerLauncher.unregisterLaunchers();
            pickerLauncher = null;
        }
        pickerLauncher = new ImagePickerLauncher(this);
    }

    @Override
    public void onDestroy() {
        if (pickerLauncher != null) {
            pickerLauncher.unregisterLaunchers();
        }
        pickerLauncher = null;
        super.onDestroy();
    }

    @SuppressLint({"InlinedApi", "ObsoleteSdkInt"})
    public boolean pickImage(Context context, ActivityResultCallback callback, Runnable cancel) {
        // Example: SDK 33 and 34 request READ_MEDIA_IMAGES, SDK 30 goes to the document picker,
        // SDK 28 requests READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 34) {

            return pickFile(context, "android.permission.READ_MEDIA_IMAGES", "image/*", callback, cancel);
        } else if (Build.VERSION.SDK_INT > 32) {

            return pickFile(context, "android.permission.READ_MEDIA_IMAGES", "image/*", callback, cancel);
        } else if (Build.VERSION.SDK_INT > 28) {
            return launchDocumentPicker("image/*", callback, cancel);
        } else {
            return pickFile(context, "android.permission.READ_EXTERNAL_STORAGE", "image/*", callback, cancel);
        }
    }

    public boolean pickFile(Context context, String permisson, String type, ActivityResultCallback callback, Runnable cancel) {
        // Returns false without asking for anything when the launchers are not registered; true
        // means only that the request was started, not that a file was chosen.
        if (pickerLauncher == null) {
            return false;
        }
        pickerLauncher.pickImageWithPermission(context, permisson, type, callback, cancel);
        return true;
    }


    public boolean launchDocumentPicker(String type, ActivityResultCallback callback, Runnable cancel) {
        if (pickerLauncher == null) {
            return false;
        }
        pickerLauncher.pickDocument(type, callback, cancel);
        return true;
    }

    private static class ImagePickerLauncher implements ActivityResultCallback {
        /**
         * 检查权限进行打开文件相册
         */
        private final ActivityResultLauncher<String> permissionLauncher;
        /**
         * 选取文件
         */
        private final ActivityResultLauncher<String> contentLauncher;
        /**
         * 选取文档
         */
        private final ActivityResultLauncher<String[]> documentLauncher;
        /**
         * Callbacks for the latest request; a new request replaces them, so an earlier caller no
         * longer receives results.
         */
        ActivityResultCallback resultCallback;
        Consumer<Boolean> permissionCallback;

        public ImagePickerLauncher(Fragment caller) {

            permissionLauncher = caller.registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
                // The permission answer is forwarded to whatever permissionCallback the latest
                // pickImageWithPermission call set.
                onPermissionResult(result);
            });
            // Both picker launchers use this object as their result callback, so content and
            // document results both end in deliverUri.
            contentLauncher = caller.registerForActivityResult(new ActivityResultContracts.GetContent(), this);
            documentLauncher = caller.registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
        }

        private void launchAfterPermission(Context context, String type, Runnable cancel, Boolean isGranted) {
            int check1 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
            int check2 = ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
            Log.i("SampleFacebook","isGranted=" + isGranted + ",check1=" + check1 + ",check2=" + check2);
            // The picker also opens when the request was denied but READ_MEDIA_IMAGES or
            // READ_MEDIA_VISUAL_USER_SELECTED is already held, which covers partial photo access;
            // otherwise the cancel runnable runs if one was given.
            if (isGranted || check1 == PackageManager.PERMISSION_GRANTED || check2 == PackageManager.PERMISSION_GRANTED) {
                contentLauncher.launch(type);
            } else {
                if (cancel == null) {
                    return;
                }
                cancel.run();
            }

        }

        private void unregisterLaunchers() {
            permissionLauncher.unregister();
            contentLauncher.unregister();
            documentLauncher.unregister();
        }

        private void onPermissionResult(Boolean isGranted) {
            // A permission answer arriving with no pending request is ignored.
            if (permissionCallback == null) {
                return;
            }
            permissionCallback.accept(isGranted);
        }

        /**
         * 针对权限管理
         *
         * @param context    上下文，用于检测权限使用
         * @param permission 权限
         * @param type       图片类型 `*` 为所有文件
         * @param callback   回调
         */
        public void pickImageWithPermission(Context context, String permission, String type, ActivityResultCallback callback, Runnable cancel) {
            Objects.requireNonNull(permission);
            Objects.requireNonNull(type);
            Objects.requireNonNull(callback);

            resultCallback = callback;
            // The closure captures this call's context, type and cancel, so the content picker
            // opens with the type requested here once the permission answer arrives.
            permissionCallback = b -> {
                launchAfterPermission(context, type, cancel, b);
            };
            permissionLauncher.launch(permission);
        }

        /**
         * 不申请权限，直接打开文档选择器
         *
         * @param type     图片类型 `*` 为所有文件
         * @param callback 回调
         */
        public void pickDocument(String type, ActivityResultCallback callback, Runnable cancel) {
            Objects.requireNonNull(callback);

            resultCallback = callback;
            documentLauncher.launch(new String[]{type});
        }

        public void deliverUri(@Nullable Uri uri) {
            // The Uri may be null, for example when the user backs out of the picker; it is still
            // passed on.
            if (resultCallback == null) {
                return;
            }
            resultCallback.onActivityResult(uri);
        }

        @Override
        public void onActivityResult(Object result) {
            deliverUri((Uri) result);
        }
    }
}
