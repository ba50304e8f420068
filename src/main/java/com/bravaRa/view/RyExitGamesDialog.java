/*
 * Shows an exit confirmation with two choices. Exit tells the platform plugin that exiting
 * succeeded and closes the dialog. Continue closes it and reports cancellation through the
 * listener's ExitCallback with code 2 and an error message. The login-view callbacks are empty so
 * the class fits the shared presenter-based base dialog.
 */
package com.bravaRa.view;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatformPlugin;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

public class RyExitGamesDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    View rootView;
    private Context context;
    private TgPlatFormListener listener;
    private ZsPlatformPlugin tgplatformPlugin;

    public RyExitGamesDialog(Context context, TgPlatFormListener listener, ZsPlatformPlugin tgplatformPlugin, ServiceConnection mServiceConnection) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.tgplatformPlugin = tgplatformPlugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before inflating so the exit layout picks up the dialog style.
        getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", context.getPackageName(), context));
        rootView = View.inflate(context, OutilTool.getIdByName("ry_landport_dialog_exit_game", "layout", context.getPackageName(), context), null);
        setContentView(rootView);

        oncreateview();
    }

    @Override
    public void show() {
        super.show();
    }

    private void oncreateview() {
        ImageView iv_logo = findViewById(OutilTool.getIdByName("iv_logo", "id", context.getPackageName(), context));
        findViewById(OutilTool.getIdByName("tv_exit", "id", context.getPackageName(), context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plugin is notified before dismiss; the listener gets no ExitCallback on this
                // path.
                tgplatformPlugin.exitGameSucess();
                dismiss();
            }
        });
        findViewById(OutilTool.getIdByName("tv_continue", "id", context.getPackageName(), context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, then the listener receives code 2 with the cancellation
                // message under "errorMessage".
                dismiss();
                Bundle bundle=new Bundle();
                bundle.putString("errorMessage","退出取消");
                listener.ExitCallback(2, bundle);
            }
        });


    }

    /**
     * Required by the base dialog; the presenter is built on this view even though every view
     * callback here is empty.
     */
    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    public void findTempAccountSuccess(Bundle bean) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener Listener, Bundle bundle_temp, String name, String pass) {

    }

    @Override
    public void setOnfailture(int type, String error) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle userBean) {

    }



    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle userBean) {

    }
}
