/*
 * Adapts the ZSwanCore platform to the NaNoSDK framework. It starts the platform, forwards
 * activity lifecycle events and turns platform callbacks into NaNoSDK results. One state field
 * orders the calls: a successful init sets StateInited, login sets StateLogin, and a successful
 * login callback sets StateLogined, while login and pay refuse to run before StateInited. The uid
 * and token from a login or account switch are kept in static fields and sent with every payment.
 * onResult codes used here are 0 for no network, 1 for init success, 2 for init failure or not
 * inited, and 5 for login failure.
 */
package com.lanrinex.nanobox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lanrinex.nanobox.log.NaNoLog;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.VerifyToken;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SoldaNoSDK {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SoldaNoSDK instance;


    /**
     * Filled by a successful login or account switch and empty until then.
     */
    private static String uid = "";
    private static String sdkToken = "";
    // sdk状态管理
    enum SDKState {
        /**
         * Declaration order matters: isInited compares ordinals, so a constant inserted here
         * changes which states count as initialised.
         */
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined;
    }

    private SDKState state = SDKState.StateDefault;

    private SoldaNoSDK() {

    }

    public static SoldaNoSDK getInstance() {
        if (instance == null) {
            instance = new SoldaNoSDK();
        }

        return instance;
    }

    /*
     * 解析sdk参数
     */
    private void parseSDKParams(SDKParams sdkParams) {

    }

    /**
     * Platform init is started before the lifecycle callback is registered, so lifecycle events
     * that come earlier are not forwarded to ZSwanCore.
     */
    public void initSDK(SDKParams sdkParams) {
        parseSDKParams(sdkParams);
        // Uses the activity held by NaNoSDK, which must already be set.
        initSDK(NaNoSDK.getInstance().getActivity());

        // Most overrides call the adapter's own method and then ZSwanCore's. onCreate, onPause and
        // onSaveInstanceState are not forwarded, and onCreate and onWindowFocusChanged skip the
        // super call.
        NaNoSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);

            }

            @Override
            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onStart() {
                super.onStart();
                ZSwanCore.getInstance().onStart();
            }

            @Override
            public void onPause() {
                super.onPause();
            }

            @Override
            public void onResume() {
                super.onResume();
                ZSwanCore.getInstance().onResume();
            }

            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                ZSwanCore.getInstance().onNewIntent(intent);
            }

            @Override
            public void onStop() {
                super.onStop();
                ZSwanCore.getInstance().onStop();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                ZSwanCore.getInstance().onDestroy();
            }

            @Override
            public void onRestart() {
                super.onRestart();
                ZSwanCore.getInstance().onRestart();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                ZSwanCore.getInstance().onConfigurationChanged(newConfig);

            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

                ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
                ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }


    private void initSDK(Activity activity) {
        NaNoLog.d("NaNoSDK", "执行了初始化");
        ZSwanCore.getInstance().init(activity, "", new TgPlatFormListener() {

            // Payment results are ignored, so NaNoSDK receives no pay outcome from this class.
            @Override
            public void payCallback(int code, Bundle result) {

            }


            @Override
            public void LoginOutCallback(int code, Bundle result) {
                // Only code 1 counts as logged out. NaNoSDK is told, but state, uid and sdkToken
                // stay as they were.
                if (code == 1) {
                    NaNoSDK.getInstance().onLogout();
                }

            }


            @Override
            public void LoginCallback(int code, Bundle result) {
                // On success, uid and token are kept for later payments and the user's age is
                // added as extra data. An age of 18 gives {"age":"18"}, with the value stored as a
                // string.
                if (code == 1) {

                    state = SDKState.StateLogined;
                    VerifyToken verifyResult = new VerifyToken();
                    verifyResult.setUserId(result.getString("uid"));
                    verifyResult.setAccessToken(result.getString("token"));

                    uid = result.getString("uid");
                    sdkToken = result.getString("token");

                    int age = ZSwanCore.getInstance().getUserAge();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("age", age + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Concatenating with "" calls toString, which yields the compact JSON text.
                    verifyResult.setExtraData(jsonObject + "");

                    NaNoSDK.getInstance().onLoginResult(verifyResult);
                } else {
                    // A failure leaves state at StateLogin, which still passes isInited, so login
                    // can be called again.
                    NaNoSDK.getInstance().onResult(5, " sdk login fail");
                }
            }

            @Override
            public void InitCallback(int code, Bundle result) {
                if (code == 1) {
                    // This is the only place that sets StateInited. Until code 1 arrives, login
                    // and pay answer with code 2.
                    state = SDKState.StateInited;
                    NaNoSDK.getInstance().onResult(1, " sdk init success");
                } else {
                    NaNoSDK.getInstance().onResult(2, " sdk init fail");
                }

            }


            @Override
            public void ExitCallback(int code, Bundle result) {
                // Code 1 finishes the activity and then ends the process with System.exit.
                if (code == 1) {
                    // 确认退出后结束游戏
                    NaNoSDK.getInstance().getActivity().finish();
                    System.exit(0);

                }
            }

            @Override
            public void ChangeAccountCallback(int code, Bundle result) {

                // code为1表示切换成功，result中带有账号信息

                if (code == 1) {

                    // Handled like a login success, except that state is not changed and NaNoSDK
                    // gets onSwitchAccount.
                    VerifyToken verifyResult = new VerifyToken();
                    verifyResult.setUserId(result.getString("uid"));
                    verifyResult.setAccessToken(result.getString("token"));

                    uid = result.getString("uid");
                    sdkToken = result.getString("token");
                    int age = ZSwanCore.getInstance().getUserAge();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("age", age + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    verifyResult.setExtraData(jsonObject + "");


                    NaNoSDK.getInstance().onSwitchAccount(verifyResult);
                }


            }
        });
    }

    public void login(Activity activity) {

        // Checks run in order, initialised first and then network. Each failure reports through
        // onResult and returns without calling the platform.
        if (!isInited()) {
            NaNoSDK.getInstance().onResult(
                    2,
                    "The sdk is not inited."
            );
            return;
        }
        if (!SDKTools.isNetworkAvaiable(activity)) {
            NaNoSDK.getInstance().onResult(
                    0,
                    "The network now is unavailable"
            );
            return;
        }
        // Set before the platform call, so a thrown exception still leaves StateLogin. The actual
        // outcome is handled in LoginCallback.
        state = SDKState.StateLogin;
        try {
            ZSwanCore.getInstance().login(activity);
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }
    }

    public void logout(Activity act) {
        // Unlike login and pay, there is no initialisation or network check here.
        ZSwanCore.getInstance().zhuxiao(act);
    }


    public void pay(final Activity activity, PayParams payInfo) {
        // A null payInfo returns silently, with no onResult call, unlike the failures below.
        if (payInfo == null) {
            return;
        }
        if (!isInited()) {
            NaNoSDK.getInstance().onResult(
                    2,
                    "The sdk is not inited."
            );
            return;
        }
        if (!SDKTools.isNetworkAvaiable(activity)) {
            NaNoSDK.getInstance().onResult(
                    0,
                    "The network now is unavailable"
            );
            return;
        }

        try {
            HashMap<String, String> payInfoMap = new HashMap<String, String>();
            payInfoMap.put("gameOrder", payInfo.getOrderNo());
            payInfoMap.put("server", payInfo.getServerId());
            payInfoMap.put("money", payInfo.getPrice() / 100 + "");
            payInfoMap.put("goodsId", payInfo.getPrice() / 100 + "");
            payInfoMap.put("goodName", payInfo.getProductName());
            payInfoMap.put("gooddescribe", payInfo.getProductDesc());
            payInfoMap.put("goodsNum", "1");
            payInfoMap.put("roleLevel", payInfo.getRoleLevel() + "");
            payInfoMap.put("rolename", payInfo.getRoleName());
            payInfoMap.put("roleid", payInfo.getRoleId());
            payInfoMap.put("serverName", payInfo.getServerName());
            payInfoMap.put("pext", "");
            payInfoMap.put("vipLevel", payInfo.getVip() + "");
            // pay checks initialisation but not login, so these are empty strings if no login or
            // account switch has happened.
            payInfoMap.put("uid", uid);
            payInfoMap.put("token", sdkToken);
            ZSwanCore.getInstance().pay(activity, payInfoMap);
        } catch (Exception e) {
            // Failures while building the map or calling the platform are only logged, and no
            // onResult is sent.
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }
    }

    public void submitExtraData(Activity act, UserExtraData info) {

        // A null info fails inside the try and is only logged.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("serverId", info.getServerID() + "");
            map.put("serverName", info.getServerName());
            map.put("roleid", info.getRoleID());
            map.put("rolename", info.getRoleName());
            map.put("roleLevel", info.getRoleLevel());
            map.put("roleCTime", info.getRoleCreateTime() + "");
            map.put("roleLevelMTime", info.getRoleLevelUpTime() + "");
            map.put("vip", info.getVip() + "");

            // The data type selects the platform event: 3 sends enterGameView, 2 createRoleInfo
            // and 4 postRoleLevel, each with the full role map. Type 1 sends only the server id
            // and name, as loginServerBefore followed by loginServer. Any other type sends
            // nothing.
            if (info.getDataType() == 3) {

                ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", map);

            } else if (info.getDataType() == 2) {

                ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", map);

            } else if (info.getDataType() == 4) {

                ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", map);

            } else if (info.getDataType() == 1) {

                HashMap<String, String> mapSelect = new HashMap<String, String>();
                mapSelect.put("serverId", info.getServerID() + "");
                mapSelect.put("serverName", info.getServerName());

                ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", mapSelect);

                ZSwanCore.getInstance().sendInfoAboutGame("loginServer", mapSelect);

            }
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }

    }

    public void exitSDK(Activity act) {
        try {
            ZSwanCore.getInstance().exitGame(act);
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }
    }


    private boolean isInited() {
        // True for StateInited, StateLogin and StateLogined because of declaration order;
        // StateDefault and StateIniting give false.
        if (state.ordinal() >= SDKState.StateInited.ordinal()) {
            return true;
        }
        return false;
    }
}
