/*
 * Shows a draggable overlay whose list is backed directly by the shared BaseZHwanCore.logLines
 * list. init inflates and sizes the layout, binds a CommonAdapter whose convert passes each line
 * to dealInfo, and starts the poller in getData. dealInfo adds a type label to stats URLs, and
 * matcherSearchTitle colours the keywords blue. The close icon also works as a drag handle, with
 * moveView repositioning the inflated child. isLoop is shared between the UI thread and the
 * poller, and it is cleared by a double tap or by detaching.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.bravaRa.view.com.adapter.CommonAdapter;
import com.bravaRa.view.com.adapter.ViewHolder;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Floating overlay that lists the entries of BaseZHwanCore.logLines as they grow, highlights the
 * keywords, and closes when the close icon is tapped twice within 2 seconds.
 */
public class Ry_TestView extends RelativeLayout {

    private ImageView ivClose;
    private TextView tvInfo;
    private ListView lv;
    private Activity activity;
    private View view;
    private BaseAdapter adapter;
    /**
     * volatile because the polling thread reads it while the UI thread writes it in the touch
     * handler and in onDetachedFromWindow.
     */
    private volatile boolean isLoop = false;
    /**
     * Size of logLines at the last refresh. It only grows, so if the list shrinks no refresh
     * happens until the list again exceeds this value.
     */
    private int count = 0;
    /**
     * Matched as regular expressions, ignoring case, by matcherSearchTitle.
     */
    private String[] keywords = {"&appid=", "pkid=", "&type="};

    public Ry_TestView(Activity context, ZSResultListener listener) {
        super(context);
        init(context,listener);
    }

    /**
     * The inflated child is sized to SCALE_RATIO (0.4) of the screen in each dimension, e.g.
     * 1080x1920 gives 432x768.
     */
    private void  init(final Activity activity ,final ZSResultListener listener){
        this.activity=activity;
        int layoutId = OutilTool.getIdByName("ry_item_test_view", "layout", activity);
        // Inflated with a null parent; addView then gives it default RelativeLayout params, which
        // the cast below relies on.
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        addView(view);

        ivClose = view.findViewById(OutilTool.getIdByName("iv_close", "id", activity));
        tvInfo = view.findViewById(OutilTool.getIdByName("tv_info", "id", activity));
        lv = view.findViewById(OutilTool.getIdByName("lv", "id", activity));

        WindowManager manager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        relParams.width = (int) (SCALE_RATIO * screenWidth);
        relParams.height = (int) (SCALE_RATIO * screenHeight);

        // The adapter reads logLines directly, so new entries show only after the poller calls
        // notifyDataSetChanged.
        adapter = new CommonAdapter<String>(activity, BaseZHwanCore.logLines, OutilTool.getIdByName("ry_item_test_simple_list", "layout", activity)) {
            @Override
            public void convert(ViewHolder holder, String item) {
                dealInfo(holder, item);
            }
        };
        lv.setAdapter(adapter);

        // Set before getData so the thread's first while check passes.
        isLoop = true;//循环标识
        getData(activity);

        ivClose.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates of the reference point that ACTION_MOVE measures
                        // distance from.
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double distance = Math.sqrt(((int) event.getRawX() - x) * ((int) event.getRawX() - x) + ((int) event
                                .getRawY() - y) * ((int) event.getRawY() - y));
                        // Moves of 50 px or less are ignored: dx 30 and dy 40 give exactly 50 and
                        // do not drag. After a drag the reference point is reset, so the next step
                        // measures from the new position.
                        if (distance > 50) {
                            //如果手指有移动,则移动布局
                            moveView(view, (int) event.getRawX(), (int) event.getRawY());
                            x = (int) event.getRawX();
                            y = (int) event.getRawY();
                            isMove = true;
                            result = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a release with no drag since ACTION_DOWN counts as a tap.
                        if (!isMove) {
                            //如果手指没有移动
                            if (System.currentTimeMillis() - clickStartTime > 2000) {
                                ivCloseClickCount = 1;
                            } else {
                                ivCloseClickCount++;
                            }
                            clickStartTime = System.currentTimeMillis();
                            // With a null listener taps are counted, but nothing closes and
                            // polling continues.
                            if (listener != null) {
                                if (ivCloseClickCount >= 2) {
                                    listener.onSuccess(null);
                                    ivCloseClickCount = 0;
                                    // Stops the poller; the view is not removed from its parent
                                    // here.
                                    isLoop = false;
                                }
                            }
                            result = false;
                        }else {
                            result = false;
                        }
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
    }

    /**
     * Polls every 500 ms on a background thread and refreshes the list on the UI thread only when
     * the list has grown; the loop runs until isLoop becomes false (closed, or removed from the
     * window).
     */
    private void getData(final Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isLoop) {
                    try {
                        // An interrupt is only logged, and the loop keeps running while isLoop
                        // holds.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The size check and notify run on the UI thread, so count and the adapter are
                    // only touched there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lv!=null) {
                                int ry_size = BaseZHwanCore.logLines.size();
                                if (ry_size > count ) {
                                    count = ry_size;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private void dealInfo(ViewHolder holder, String item) {
        TextView textView = holder.getConvertView().findViewById(android.R.id.text1);

        // Exact match only. An item equal to the URL gets 日志： here, and because it still contains
        // the URL it also gets 统计： below.
        if (item.contentEquals("http://api.stats.sdk.example")) {
            //这是日志
            item = "日志："+item;
        }

        // isExist treats the URL as a regex, so each dot matches any character.
        if (isExist(item, "http://api.stats.sdk.example")) {
            // Checked in order and the first match wins. Because & is required on both sides, a
            // type at the very end of the item falls through to 统计：.
            if (isExist(item, "&type=login&")) {
                item = "统计【login】" + item;
            } else if (isExist(item, "&type=open&")) {
                item = "统计【open】" + item;
            } else if (isExist(item, "&type=entry&")) {
                item = "统计【entry】" + item;
            } else if (isExist(item, "&type=role&")) {
                item = "统计【role】" + item;
            } else if (isExist(item, "&type=level&")) {
                item = "统计【level】" + item;
            } else if (isExist(item, "&type=game_view&")) {
                item = "统计【game_view】" + item;
            } else if (isExist(item, "&type=online&")) {
                item = "统计【online】" + item;
            } else {
                item = "统计：" + item;
            }
        }
        textView.setText(matcherSearchTitle(Color.BLUE, item, keywords));
    }

    /**
     * Compiles keyword as a regular expression on every call and reports whether it occurs
     * anywhere in origStr; regex metacharacters in keyword keep their meaning.
     */
    public static boolean isExist(String origStr, String keyword) {
        Pattern p = null;
        Matcher m = null;
        boolean result = false;
        p = Pattern.compile(keyword);
        m = p.matcher(origStr);
        if (m.find()) {
            result = true;
        }
        return result;
    }

    /**
     * 改变字符串中的字的颜色
     */
    public static SpannableString matcherSearchTitle(int color, String title, String[] content) {
        // Both title and keywords are lowercased so matching ignores case. The spans are set on
        // the original title at the offsets found in the lowercase copy.
        String lowerCase = title.toLowerCase();
        //你想改变哪个字符串他字的颜色可以直接通过参数传递进来
        SpannableString s = new SpannableString(title);
        for (int i = 0; i < content.length; i++) {
            String lCase = content[i].toLowerCase();
            Pattern p = Pattern.compile(lCase);
            Matcher m = p.matcher(lowerCase);
            // Each occurrence gets its own span, and spans from different keywords can overlap.
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * Last touch reference point for the close icon's handler, in raw screen pixels.
     */
    int x = 0;
    int y = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean isMove = false;
    private static final double SCALE_RATIO = 0.4; //缩放比例
    private int ivCloseClickCount = 0;
    private long clickStartTime = 0;//记录第一次点击的时间

    /**
     * 根据手指滑动移动视图
     */
    private void moveView(View v, int toX, int toY) {
        // Puts the child's right edge under the finger and its top 50 px above it, then clamps it
        // to the screen. With a width of 1080 and a view width of 432, toX 300 gives left -132,
        // clamped to 0, and toX 1200 gives 768, clamped to 648.
        int left = toX - v.getWidth();
        int top = toY - 50;
        if (left < 0) {//新坐标在左边范围之外时
            left = 0;
        }
        if (left > screenWidth - v.getWidth()) {
            left = screenWidth - v.getWidth();
        }
        if (top < 0) {//新坐标在上边范围之外时
            top = 0;
        }
        if (top > screenHeight - v.getHeight()) {//新坐标在下边范围之外时
            top = screenHeight - v.getHeight();
        }

        // layout() positions the child directly rather than through its layout params.
        v.layout(left, top, left + v.getWidth(), top + v.getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the poller when the overlay leaves the window, so the thread ends at its next
        // check.
        isLoop = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes every key event delivered to this view.
        return true;
    }
}
