/*
 * Holds one conversion event row: a user id, an integer event code and a time string, matching the
 * columns of the conversion_event table. The DAO copies it to and from that table. The heartbeat
 * service compares two instances with isSameEvent to decide whether the newest stored event has
 * already been reported.
 */
package com.lanvadex.db;

/**
 * 转化事件实体类
 * 参数定义 (uid, event, time)
 */
public class ConversionEventBean {
    //app启动
    public static final int OPEN = 1001;
    //登录对话框显示事件
    public static final int LOGIN_DIALOG = 1002;
    //注册界面事件
    public static final int TAB_ACCOUNT_REGISTER = 1003;
    //登录界面事件
    public static final int TAB_ACCOUNT_LOGIN = 1004;
    //手机登录事件
    public static final int TAB_PHONE = 1005;
    //登录成功事件
    public static final int LOGIN_SUCCESS = 1006;
    //实名认证聚合弹窗事件
    public static final int CERTIFICATION_LOGIN_ALERT = 1007;
    //游戏时长剩余30分钟弹窗事件
    public static final int CERTIFICATION_SURPLUS_30_ALERT = 1008;
    //游戏时长剩余5分钟弹窗事件
    public static final int CERTIFICATION_SURPLUS_5_ALERT = 1009;
    //游戏时长剩余0分钟弹窗事件
    public static final int CERTIFICATION_SURPLUS_0_ALERT = 1010;
    //支付时弹窗事件
    public static final int CERTIFICATION_PAY_ALERT = 1011;
    //实名认证弹窗验证action事件
    public static final int CERTIFICATION_USER_ACTION = 1012;
    //实名认证弹窗提交事件
    public static final int CERTIFICATION_SUBMIT = 1013;
    //确认实名对话框 直接登录事件（取消）
    public static final int CERTIFICATION_CONFIRM_OK = 1014;
    //确认实名对话框 取消事件（体验）
    public static final int CERTIFICATION_CONFIRM_CANCEL = 1015;
    //支付页面中点击支付按钮事件
    public static final int PURCHASE_EVENT = 1016;
    private String uid;
    private int event;
    /**
     * The time is kept as text, as in the time column, so events compare by exact string equality
     * rather than by instant.
     */
    private String time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "{ uid=" + uid + ", event=" + event + ", time=" + time + " }";
    }

    /**
     * 判断两个事件是否相同
     */
    public boolean isSameEvent(ConversionEventBean other) {
        // This calls equals on this object's uid and time, so both must be non-null or a
        // NullPointerException is thrown. The other object's values may be null and then simply
        // compare unequal.
        return this.uid.equals(other.getUid())
                && this.event == other.getEvent()
                && this.time.equals(other.getTime());
    }
}
