package com.cysalix.mita.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ShareUtils {

    /**
     * Puts the text on the clipboard; false when the clipboard is not available.
     */
    public static boolean copyStr(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }
}
