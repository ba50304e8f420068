package com.lanvadex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Customer-service contact actions: QQ chat, phone call, copy.
 */
public class SystemUtils {

    /** Opens a QQ chat with the number; without QQ the number is copied instead. */
    public static void openQQ(Context context, String qq) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)), qq);
    }

    /** Opens the dialer with the number; without a dialer the number is copied instead. */
    public static void openCallPhone(Context context, String phone) {
        open(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), phone);
    }

    public static void copyTextToBoard(Context context, String text) {
        // The toast confirms the copy whether the copy came from an action or a direct call.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showToast(context, "已复制：" + text);
    }

    private static void open(Context context, Intent intent, String text) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context starts an activity,
        // and throws without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            copyTextToBoard(context, text);
        }
    }
}
