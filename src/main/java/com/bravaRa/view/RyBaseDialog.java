package com.bravaRa.view;

import android.app.Dialog;
import android.content.Context;

import com.bravaRa.view.presenter.RyBasePresenter;
import com.lanvadex.means.OutilTool;

/**
 * Base of the login, register and exit dialogs: a Dialog on the ry_style_dialog theme that gets
 * its presenter from the subclass when it is built.
 */
public abstract class RyBaseDialog<V, P extends RyBasePresenter<V>> extends Dialog {

    /** How the login dialogs were entered, shared by all of them: 1 = first login, else a switch. */
    public static int loginType;

    /**
     * Set in the base constructor, before any subclass field initializer runs.
     */
    protected P presenter;

    public RyBaseDialog(Context context) {
        // The theme id is looked up by name in the context's package at run time.
        super(context, OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        // createPresenter() runs before the subclass constructor body, so it must not read the
        // subclass's own fields.
        presenter = createPresenter();
    }

    protected abstract P createPresenter();
}
