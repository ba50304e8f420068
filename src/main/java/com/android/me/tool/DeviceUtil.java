/*
 * Static helpers that a Unity game calls to read device and telephony details, detect an emulator,
 * open other apps or store pages, show a web dialog and send results back to Unity. Results that
 * arrive later, such as the OAID, go back through sendCallbackToUnityEx, which posts a string to
 * the Unity object named in CALLBACK_GAME_OBJECT_NAME. sOAID is shared state: InitOAID's callback
 * and MyProxyApplication both write it, and GetOAID returns the last value written, or an empty
 * string before any. The battery and signal getters forward to PhoneState, and
 * InitPhoneStateListener forwards to its setup call.
 */
package com.android.me.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.github.gzuliyujiang.refactoring.DeviceID;
import com.github.gzuliyujiang.refactoring.IDeviceId;
import com.github.gzuliyujiang.refactoring.IOAIDGetter;
import com.lanrinex.nanobox.extra.Screenshot;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtil {
    /**
     * Receiver name for every UnitySendMessage made by sendCallbackToUnityEx. The Unity scene must
     * contain a GameObject with this exact name to receive the callbacks.
     */
    private static String CALLBACK_GAME_OBJECT_NAME = "(from_android_callback)";
    /**
     * Unity method that receives the OAID string once InitOAID's lookup succeeds.
     */
    private static String CALLBACK_GET_OAID = "OnGetOaidSuc";

    public static String CALLBACK_NotifyScreenshot = "NotifyScreenshot";

    /**
     * Empty until InitOAID's callback or MyProxyApplication's init listener assigns it. A later
     * write replaces an earlier one.
     */
    public static String sOAID = "";

    final static private String TAG = "Unity";

    /**
     * 获取当前手机的运营商代码
     */
    public static String getProvidersName(Context act) {
        // Stays empty when there is no subscriber ID, when the ID matches none of the four
        // prefixes, or when the lookup throws, for example a SecurityException without phone-state
        // permission. Otherwise the matching prefix itself is returned.
        String ProvidersName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI = telephonyManager.getSubscriberId();
            if(TextUtils.isEmpty(IMSI)) {
                ProvidersName = "";//没有sim卡
            }
            else if (IMSI.startsWith("46000")) {
                ProvidersName = "46000";
            } else if(IMSI.startsWith("46002")) {
                ProvidersName = "46002";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "46001";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "46003";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ProvidersName;
    }

    /**
     * 获取手机号
     */
    public static String getPhoneNumber(Context act) {
        // getLine1Number方法的作用是获得手机自身号码
        TelephonyManager telephonyManager = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
        // Null is turned into an empty string, so callers never get null. String.replace removes
        // every occurrence of "+86", not only a leading one, so "+86123" becomes "123".
        String PhoneNumber = telephonyManager.getLine1Number();
        if(PhoneNumber == null)
            PhoneNumber = "";
        else
            PhoneNumber = PhoneNumber.replace("+86","");

        return PhoneNumber;
    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null result gives an empty string. If getDeviceId throws, for example without the
        // needed permission, the exception reaches the caller, because unlike getProvidersName
        // nothing is caught here.
        if(tm.getDeviceId()==null)
            return "";
        return tm.getDeviceId();
    }

    /**
     * 获取国家代码
     */
    public static String getCountryCode(Context context)
    {
        Configuration cfg = context.getResources().getConfiguration();
        // Region of the configuration's primary locale, which follows the user's language setting
        // and not the SIM. It is an empty string when the locale has no region.
        return cfg.locale.getCountry();
    }


    /**
     * 获取手机的类型
     */
    public static String getPhoneType() {
        return Build.MODEL; //手机型号
    }

    public static String getDeviceType(){
        // readCpuInfo returns lowercase text, so these lowercase substrings match whatever case
        // /proc/cpuinfo uses. An empty result from a failed read counts as a real device unless
        // the marker directory exists.
        String cpuInfo = readCpuInfo();
        if (cpuInfo.contains("intel") || cpuInfo.contains("amd")||hasYeShenFile()) {
            return "Emulator";
        }
        return "RealMachine";
    }

    @SuppressLint("SdCardPath")
    private static boolean hasYeShenFile(){
        // The presence of this package's data directory is taken as an emulator marker. exists()
        // is false when the path is missing or this app cannot see it.
        return new File("/data/data/com.bignox.app.store.hd").exists();
    }

    /**
     * 是否可以模拟器
     */
    public static boolean isEmulator(){
        // Same test as getDeviceType, returned as a boolean. Both methods need the same change if
        // the checks change.
        String cpuInfo = readCpuInfo();
        if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))||hasYeShenFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得CPU信息
     */
    @SuppressLint("DefaultLocale")
    private static String readCpuInfo()
    {
        String result = "";
        try
        {
            // Runs cat as a child process. A failure to start it or to read from it leaves result
            // empty.
            String[] args =
                    {
                            "/system/bin/cat", "/proc/cpuinfo"
                    };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            // Lines are joined with no separator, so the output is one long string. Its only
            // callers run substring tests on it, so line breaks are not needed.
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            try
            {
                while ((readLine = responseReader.readLine()) != null)
                {
                    sb.append(readLine);
                }
            }
            finally
            {
                // Closing the reader and destroying the process happen even when reading throws,
                // so the child process does not outlive this call.
                responseReader.close();
                process.destroy();
            }
            result = sb.toString().toLowerCase();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * These four getters forward to PhoneState and return its values unchanged.
     */
    public static int GetCurBatteryVal()
    {
        return PhoneState.GetBatteryLevel();
    }

    public static void InitPhoneStateListener(Context ctx)
    {
        PhoneState.InitPhoneStateListener(ctx);
    }

    public static int GetWifiLevel()
    {
        return PhoneState.GetWifiState();
    }

    public static int GetMobilePhoneNetWorkLevel()
    {
        return PhoneState.GetNetWorklevel();
    }

    /**
     * 给unity发送消息
     * @param method
     * @param data
     */
    public static void sendCallbackToUnityEx(String method, String data) {
        // Null is replaced before logging and sending, so the Unity method always receives a
        // string.
        if(data==null)
            data = "";

        Log.w(TAG, "sendCallbackToUnityEx:" + method + " data=" + data);

        // Unity queues the message and calls the named method on its main thread, not during this
        // call.
        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, method, data);
    }

    public static void InitOAID(Context ctx)
    {
        // When supportOAID is false nothing happens: sOAID keeps its old value and Unity receives
        // no OnGetOaidSuc call.
        IDeviceId deviceIdGet = DeviceID.with(ctx);

        // 判断是否支持OAID获取
        boolean isSupport = deviceIdGet.supportOAID();

        if(isSupport) {
            deviceIdGet.doGet(new IOAIDGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    // The value is stored before it is sent, so GetOAID already returns it when
                    // Unity handles OnGetOaidSuc.
                    sOAID = oaid;
                    sendCallbackToUnityEx(CALLBACK_GET_OAID, oaid);
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    // Errors are only logged. sOAID is left unchanged and Unity is not notified.
                    Log.e(TAG, "获取到oaid出现错误");
                }
            });
        }
    }

    public static String GetOAID()
    {
        // Returns the cached value without starting a lookup.
        return sOAID;
    }

    public static void onScreenshotSuccess(String filePath)
    {
        Screenshot.onScreenshotSuccess(filePath);
    }

    public static void needScreenshot()
    {
        sendCallbackToUnityEx(CALLBACK_NotifyScreenshot, "");
    }

    /**
     * packageName is parsed as a full URI string, not as a bare package id. If marketPkg is set,
     * the intent is limited to that package; otherwise the system picks a handler. An empty
     * packageName does nothing, and a missing handler raises an exception that is caught and
     * printed.
     */
    public static void LaunchAppDetail(Context ctx,String packageName, String marketPkg) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                Uri uri = Uri.parse(packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg);
                }
                // NEW_TASK allows starting the activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void OpenPackage(Context context, String packagename) {
        // Null when the package is not installed or has no launcher activity: nothing is opened.
        Intent start = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (start == null) {
            return;
        }

        // A new MAIN/LAUNCHER intent is built and only the component is taken from the resolved
        // launch intent.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 使用该应用启动Intent的组件
        intent.setComponent(start.getComponent());
        context.startActivity(intent);
    }

    /**
     * Nothing is shown when configinfo is empty. When the dialog closes, Unity gets
     * OpenUrlWindwCallBack on the "(AndroidExtraUtil)" object with the fixed payload "test". This
     * bypasses sendCallbackToUnityEx, so the receiver differs from the other callbacks.
     */
    public static void OpenUrlWindw(Context ctx,float fWidth,float fHeight,String configinfo,String btns)
    {
        try {
            if (!TextUtils.isEmpty(configinfo)) {

                WebDialog.show(ctx,fWidth,fHeight,configinfo,btns, new WebDialog.OnCloseListener() {
                    @Override
                    public void onClose() {

                        UnityPlayer.UnitySendMessage("(AndroidExtraUtil)","OpenUrlWindwCallBack","test");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void jumpToOtherGames(String pluginClass){
        try {
            // Reaches the user plugin by reflection. It gets the NaNoUser singleton through its
            // static getInstance, where invoke ignores its target argument, then reads the private
            // userPlugin field.
            Class<?> clazz = Class.forName("com.lanrinex.nanobox.plugin.NaNoUser");
            Method method = clazz.getMethod("getInstance");
            Object naNoUser = method.invoke(clazz);

            Field field = clazz.getDeclaredField("userPlugin");
            field.setAccessible(true);
            Object userPlugin = field.get(naNoUser);

            // A null or empty pluginClass falls back to a default class name. That class needs a
            // public no-argument jumpToOtherGames, and userPlugin must be an instance of it, or
            // invoke throws.
            if(pluginClass==null||pluginClass.isEmpty()){
                pluginClass ="com.lanrinex.nanobox.ZhangKunJuHeUser";
            }
            Class<?> pluginType = Class.forName(pluginClass);
            Method jumpMethod = pluginType.getMethod("jumpToOtherGames");
            jumpMethod.invoke(userPlugin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
