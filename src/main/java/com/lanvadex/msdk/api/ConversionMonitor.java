/*
 * Stores one conversion event for a user, stamped with the current time in whole Unix seconds,
 * through ConversionEventDao and then asks HeartbeatService to start. Each call inserts a new row
 * and sends a new start request.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.content.Intent;

import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.means.HeartbeatService;

/**
 * Records conversion events (codes in ConversionEventBean); HeartbeatService sends the latest.
 */
public enum ConversionMonitor {
    INSTANCE;

    public void recordEvent(Context context, String uid, int event) {
        ConversionEventBean bean = new ConversionEventBean();
        bean.setUid(uid);
        bean.setEvent(event);
        bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        new ConversionEventDao(context).insertEventData(bean);
        context.startService(new Intent(context, HeartbeatService.class));
    }
}
