/*
 * Sets up a welcome layout that swallows touch and key events. Its background drawable is chosen
 * from the islandpro property of the config file: landscape art for "0" and portrait art
 * otherwise.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

public class Ry_WelcomePage extends LinearLayout {

    private Activity activity;
    private ImageView iv_logo;
    public Ry_WelcomePage(Activity context) {
        super(context);
        this.activity = context;
        // Landscape art is set first, and init may replace it once the config property is read.
        setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        init();
    }

    private void init() {
        if (OutilTool.readPropertites(activity, OutilString.CONFIG_FILE).get("islandpro").equals("0")) {
            setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        } else {
            setBackgroundResource(OutilTool.getIdByName("hxmayi_port", "drawable", activity.getPackageName(), activity));
        }
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Focusable in touch mode so it can take focus and receive the key events it swallows.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private  float dpTopx(float dp) {
        // Converts dp to pixels using the current display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all touches so nothing beneath the page reacts.
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return true;
    }

}
