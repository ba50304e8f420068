package com.lanvadex.msdk.api.sdk;

import android.app.Application;

import com.lanvadex.means.OutilTool;
import com.soldano.report.ZsReport;

/**
 * The game's Application base: reports the start and tracks the foreground activity.
 */
public class ZsAplication extends Application {

    @Override
    public void onCreate() {
        // A subclass that overrides onCreate must call super, or the start report and tracking are
        // lost.
        super.onCreate();
        OutilTool.register(this);
        ZsReport.getInstance().onApplication(this);
    }
}
