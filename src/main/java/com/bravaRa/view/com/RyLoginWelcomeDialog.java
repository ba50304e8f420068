/*
 * Shows a full-screen welcome dialog for a logged-in user and closes it on its own about three
 * seconds after it is constructed. The constructor builds the greeting and starts the timer
 * thread; onCreate inflates the layout and picks the text to show. The text comes from per-user
 * preferences: when the stored age-certification value is 0 and a stored tourist message exists,
 * that message replaces the greeting.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

public class RyLoginWelcomeDialog extends RyComDialog {


    private Context context;
    private String uid;
    private String text;
    TextView textView;

    private CharSequence mMessage;

    /**
     * 欢迎弹窗，3 秒后自动关闭
     */
    public RyLoginWelcomeDialog(Context context, String userName, String uid) {
        super(context);
        this.uid=uid;
                this.context=context;
        text ="欢迎"+userName+"进入游戏，祝您游戏愉快！";
        // The timer starts when the object is constructed, not when show is called, so any delay
        // before show shortens the time the dialog is visible. The thread sleeps 3000 ms and then
        // calls dismiss.
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_Mdialog","style",context.getPackageName(),context));

        View childView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                OutilTool.getIdByName("ry_landport_login_welcome_dialog","layout",context.getPackageName(),context), null);
        textView = childView.findViewById(OutilTool.getIdByName("tv_login_welcome","id",context.getPackageName(),context));
        ImageView iv_logo = childView.findViewById(OutilTool.getIdByName("iv_logo","id",context.getPackageName(),context));
        setContentView(childView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Preferences are stored per user, so each uid reads its own file named "game_time_data_"
        // plus the uid.
        SharedPreferences preferences = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
        // When the key is missing the default is 2, which is not 0, so the plain greeting is
        // shown.
        int ageCertification = preferences.getInt("age_certification", 2);


        if(ageCertification==0){
            String tourist_text=preferences.getString("tourist_toast_message","");
            // An empty stored message falls back to the greeting text.
            if(!tourist_text.equals("") && !tourist_text.isEmpty()){
                textView.setText(tourist_text);
            }else {
                textView.setText(text);
            }
        }else {
            textView.setText(text);
        }
    }
}
