/*
 * Puts a string on the system clipboard as a plain-text clip, replacing the current clip.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager mClipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "simple text" is the clip's label, not its content.
        ClipData mClipData = ClipData.newPlainText("simple text", text);
        mClipboardManager.setPrimaryClip(mClipData);
    }
}
