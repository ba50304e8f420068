/*
 * Handles payment reporting and channel configuration for the report module. sendReportPay builds
 * an anti-addiction H5 URL and may show it in a half-screen dialog for unverified players. After a
 * five-second wait on a background thread, it then checks the order's payment status. A confirmed
 * payment goes to ZsReport.onPayEvent, and the order's row is removed from JrttPayDao.
 * saveReportData writes an order's fields to that table, and getChannelData reads appName, appId,
 * channel and isReport from the ZSmultil asset.
 */
package com.soldano.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.bean.ChannelBean;
import com.bravaRa.view.com.RyHalfScreenWebDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class ReportData {

    /**
     * 游戏自动上报真实充值到广告平台处理方法
     *
     * @param context
     * @param params  创订单的参数 （原订单）
     * @param payType 支付方式
     * @param orderID 创订单生成的订单号
     */
    public void sendReportPay(final Context context, final HashMap<String, String> params, final String payType, final String orderID) {
        //H5防沉迷

        String url = OutilString.REAL_NAME_CERTIFICATION_H5 +
                "?uid=" + LoginInfomayi.zhognshangUid +
                "&token=" + LoginInfomayi.zhognshangToken +
                "&gid=" + ZsPlatform.init.getGameid() +
                "&pkid=" + ZsPlatform.init.getPkid() +
                "&pid=" + ZsPlatform.init.getplatform() +
                "&appid=" + ZsPlatform.init.getAppid() +
                "&cid=" + ZsPlatform.init.getchannel() +
                "&pcid=" + ZsPlatform.init.getPcid() +
                "&sdkver=" + ZsPlatform.init.getversion() +
                "&did=" + new OutilInfo().getZsandroidid(context) +
                "&server=" + ZsPlatform.init.getServer() +
                "&roleid=" + ZsPlatform.init.getRoleid() +
                "&messageApi=" + OutilString.MESSAGE_API +
                "&osid=" + 1 +
                "&isPay=1" +
                "&isFirstPage=1";

        // One request manager is shared by the dialog and the background status check.
        final RequestManager requestManager = new RequestManager(context);
        // Preferences are kept per user id. age_certification defaults to 2 when unset, so only an
        // explicitly stored 0 can lead into the tourist branch.
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
        int age_certification = sharedPreferences.getInt("age_certification", 2);
        // The dialog appears only for pay types 1, 3 and 4. For example, age_certification 0 with
        // pay type 2 skips it, while the status check below runs in every case.
        if ((age_certification == 0)
                &&
                ((GameTimeStatisticUtil.antiAddictionPayType == 1)
                        ||
                        (GameTimeStatisticUtil.antiAddictionPayType == 3)
                        ||
                        (GameTimeStatisticUtil.antiAddictionPayType == 4)
                )) {
            //游客充值逻辑，支持补录用户是否需要支付判断
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // The flag marks that this user paid without certification; apply() writes it
            // asynchronously.
            edit.putBoolean("pay_but_not_certification", true);
            edit.apply();

            // The dialog is built on the top activity's UI thread. The URL gets the pay type
            // appended, and the boolean argument is true only for pay type 4.
            OutilTool.getTopActivityInstance().runOnUiThread(
                    () -> {
                        String finalUrl = url + "&tourist_pay_type=" + GameTimeStatisticUtil.antiAddictionPayType;
                        new RyHalfScreenWebDialog(context, finalUrl, requestManager, GameTimeStatisticUtil.antiAddictionPayType == 4).show();
                    }
            );

        }


        // The status query runs on a new thread after a fixed five-second delay. An interrupt only
        // cuts the wait short; the query still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 查询订单支付状态
                requestManager.checkPayStatus(
                        "",
                        params.get("gameOrder"),
                        ZsPlatform.init.getGameid(),
                        new RequestCallBack() {
                            @Override
                            public void onRequestSuccess(String response) {
                                BaseZHwanCore.sendLog(params.get("gameOrder") + "支付状态[Report]：" + response);
                                try {
                                    JSONObject object = new JSONObject(response);
                                    boolean status = object.optBoolean("status");
                                    String payInfo = object.optString("info");
                                    // Reporting happens only when status is true and info is
                                    // exactly "1". Any other reply, an error or a timeout only
                                    // logs, and the saved row stays in JrttPayDao.
                                    if (status && "1".equals(payInfo)) {
                                        String moneyStr = params.get("orgin_money");
                                        if (null == moneyStr) {
                                            moneyStr = params.get("money");
                                        }
                                        // "orgin_money" takes priority over "money", and at least
                                        // one must be present. The price is reported in whole
                                        // yuan: "30.00" becomes 30 and "30.5" is rounded to 31.
                                        moneyStr = moneyStr.replace(".00", "");
                                        int moneyRealInt;
                                        try {
                                            // An unparsable price is reported as 0 instead of
                                            // stopping the report.
                                            moneyRealInt = (int) Math.round(Double.parseDouble(moneyStr));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            moneyRealInt = 0;
                                        }
                                        String realMoneyStr = String.valueOf(moneyRealInt);

                                        Log.e("zss", "Send: " + params.toString());
                                        // The map keys, including "peyType", are passed as they
                                        // stand to ZsReport; goodNum stays a string here.
                                        HashMap<String, String> messageMap = new HashMap<>();
                                        messageMap.put("goodDesc", params.get("goods"));
                                        messageMap.put("goodName", params.get("goodsName"));
                                        messageMap.put("goodID", params.get("goodsId"));
                                        messageMap.put("goodNum", params.get("goodsNum"));
                                        messageMap.put("peyType", payType);
                                        messageMap.put("currency", "RMB");
                                        messageMap.put("goodPrice", realMoneyStr);
                                        messageMap.put("gameOrder", params.get("gameOrder"));
                                        ZsReport.getInstance().onPayEvent(context, messageMap);
                                        // The row is deleted only after onPayEvent returns
                                        // normally. An exception anywhere in this block is caught
                                        // below and leaves the row in place.
                                        new JrttPayDao(context).deleteJrttPayData(orderID);
                                    } //is payment success
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestError(String errorMsg) {
                                BaseZHwanCore.sendLog("SendReportPay ERROR");
                            }

                            @Override
                            public void onRequestTimeout(String errorMsg) {
                                BaseZHwanCore.sendLog("SendReportPay Timeout");
                            }
                        });
            }
        }).start();
    }

    /**
     * 游戏第三方平台的自动上报方法把订单数据存到数据库
     *
     * @param context
     * @param params
     * @param payType
     * @param orderID
     */
    public static void saveReportData(final Context context, final HashMap<String, String> params, final String payType, final String orderID) {
        JrttPayBean jrttPayBean = new JrttPayBean();
        Log.e("zss", "Save: " + params.toString());
        // A missing or non-numeric goodsNum, or a missing or non-numeric price, throws inside this
        // try; the order is then only logged and not saved.
        try {
            jrttPayBean.setOrderId(orderID);
            jrttPayBean.setGoodDes(params.get("goods"));
            jrttPayBean.setGoodName(params.get("goodsName"));
            jrttPayBean.setGoodId(params.get("goodsId"));
            jrttPayBean.setGoodNum(Integer.parseInt(params.get("goodsNum")));
            jrttPayBean.setPayType(payType);
            String moneyStr = params.get("orgin_money");
            if (null == moneyStr) {
                moneyStr = params.get("money");
            }
            moneyStr = moneyStr.replace(".00", "");
            // Uses the same whole-yuan rounding as sendReportPay, for example "30.00" is stored as
            // 30; here, though, a bad price drops the whole record rather than storing 0.
            jrttPayBean.setMomey((int) Math.round(Double.parseDouble(moneyStr)));
            new JrttPayDao(context).saveJrttPayData(jrttPayBean);
        } catch (Exception e) {
            BaseZHwanCore.sendLog("保存支付信息发生异常" + e.getLocalizedMessage());
        }
    }

    /***
     * 读取assets目录下的ZSmultil配置文件，读取成功，从配置文件中读取渠道参数
     * @param context
     * @return
     */
    public static ChannelBean getChannelData(Context context) {
        Properties pros = new Properties();
        // try-with-resources closes the asset stream. A missing ZSmultil asset or a read error
        // makes the method return null.
        try (InputStream in = context.getAssets().open("ZSmultil")) {
            pros.load(in);

            String appName = pros.getProperty("appName", "");
            String appId = pros.getProperty("appId", "");
            String channel = pros.getProperty("channel", "");

            // Properties.load reads the stream as ISO-8859-1, so the raw bytes are recovered and
            // decoded as UTF-8 to get a correct non-ASCII appName.
            String appName_UTF8 = new String(appName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // Side effect: isReport is stored on BaseZHwanCore, and becomes empty when the key is
            // absent.
            BaseZHwanCore.isReport = pros.getProperty("isReport", "");

            ChannelBean bean = new ChannelBean();
            bean.setAppId(appId);
            bean.setChannel(channel);
            bean.setAppName(appName_UTF8);
            BaseZHwanCore.sendLog("渠道上报数据初始化-------------appName=" + appName_UTF8 + "appId=" + appId + "channel=" + channel);
            return bean;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
