package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the half-screen web dialog: a plain Dialog whose close() may be called from any thread
 * (the web page's bridge calls it).
 */
public class RYDialog extends Dialog {

    public RYDialog(Context context) {
        super(context);
    }

    /**
     * Dialog.dismiss() may be called from any thread; off the main thread it is posted there.
     */
    public void close() {
        dismiss();
    }
}
