/*
 * Declares the callbacks a report channel takes: one at app start, one per activity lifecycle
 * step, and one each for register, pay and custom events, where a custom event is named by its
 * type and carries string parameters.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * The events a report channel receives.
 */
public interface Report {

    void onApplication(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onRegisterEvent(Context context, HashMap<String, String> params);

    void onPayEvent(Context context, HashMap<String, String> params);

    void onCustomEvent(Context context, String eventType, HashMap<String, String> params);
}
