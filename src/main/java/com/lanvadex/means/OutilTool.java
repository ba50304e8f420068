/*
 * Static helpers shared across the SDK. register hooks the application's activity lifecycle into
 * an ordered list whose last entry getTopActivityInstance returns; one lock on the class guards
 * that list. encryptByPublic and encryptionMD5 hash or encrypt UTF-8 text and wrap checked crypto
 * failures as IllegalStateException. setLoginInfo and getUserInfo store and read the last login in
 * one private SharedPreferences file. The remaining helpers read resources, assets, memory and
 * orientation.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

public class OutilTool {

    /** Public key (X.509, base64) the passwords are encrypted with; the server holds the private key. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDk/lgmlDdg27rIayLBv16neBWZg75O9Fci2KxQpyFCC5kW6g+8pbAI+unDBsmt/1BSCXN8BRa8LDRlL60hu4FspJZXaS4h3Vqhu8Qw1Q7mQji3+MTQfJldF8PH1CsDViSVzkCXph08GTKx7Tpcn6D3/uQy9ZANCaRQC1pNtOEAvQIDAQAB";

    /**
     * Name of the SharedPreferences file shared by setLoginInfo and getUserInfo; changing it makes
     * logins stored earlier unreadable.
     */
    private static final String LOGIN_INFO = "zs_login_info";

    /**
     * Ordered from oldest to newest, so the last entry is the top. All access holds the class
     * lock.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Compared by identity, so the same Application registers its callbacks only once.
     */
    private static Application registered;

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // Returns 0 when no resource matches, as getIdentifier does.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getIdByName(String name, String type, Context context) {
        return getIdByName(name, type, context.getPackageName(), context);
    }

    /**
     * Reads a properties file from assets; a missing or unreadable file gives empty Properties.
     */
    public static Properties readPropertites(Context context, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            BaseZHwanCore.sendLog("readPropertites " + fileName + ": " + e);
        }
        return properties;
    }

    /**
     * Starts tracking activities of the application the context belongs to; an Activity passed in
     * becomes the top one until another is resumed.
     */
    public static synchronized void register(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Removing first keeps each activity in the list once, and re-adding moves it to the
            // end.
            activities.remove(activity);
            activities.add(activity);
        }
        Context app = context.getApplicationContext();
        // Another Context of the same app adds no second set of callbacks. A different Application
        // instance replaces the stored one and registers again.
        if (app instanceof Application && registered != app) {
            registered = (Application) app;
            registered.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    toTop(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    toTop(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Lifecycle callbacks run outside register's lock, so the list is locked
                    // explicitly here.
                    synchronized (OutilTool.class) {
                        activities.remove(activity);
                    }
                }
            });
        }
    }

    private static synchronized void toTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** The foreground Activity, or null when none is known. */
    public static synchronized Activity getTopActivityInstance() {
        // This is the most recently created or resumed activity not yet destroyed. A paused
        // activity stays on top until another one resumes.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void showTost_zs(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Available system memory in bytes. */
    public static long getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** Map to JSON text; nested maps and lists become nested JSON objects and arrays. */
    public static String mapToJson(Map<String, Object> map) {
        // JSONObject wraps nested maps and collections itself.
        return new JSONObject(map).toString();
    }

    /** RSA (PKCS#1) encryption with the SDK public key, Base64 without line breaks. */
    public static String encryptByPublic(String content) {
        try {
            // The key is decoded again on every call; nothing is cached.
            byte[] der = Base64.getDecoder().decode(PUBLIC_KEY);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            // PKCS#1 v1.5 padding adds random bytes, so one password gives a different ciphertext
            // on each call. The plaintext must be at least 11 bytes shorter than the key's
            // modulus.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // The checked exception is wrapped in an unchecked one, so callers need no try;
            // plaintext too long for the key also ends up here.
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the UTF-8 bytes as 32 lower-case hex digits. */
    public static String encryptionMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so -1 prints as ff; each of the 16
                // digest bytes gives two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The common device information sent with login requests (pdata), as JSON text. */
    public static String addcommantinfo(Context context, String ip, String version) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ip", ip);
            jo.put("sdkver", version);
            jo.put("did", new OutilInfo().getZsandroidid(context));
            jo.put("brand", Build.BRAND);
            jo.put("model", Build.MODEL);
            jo.put("osver", Build.VERSION.RELEASE);
            // Free memory in bytes, read when this method is called.
            jo.put("memory", getMemory(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jo.toString();
    }

    /** A random password for accounts that sign in by SMS code. */
    public static String getSystemPwd() {
        // 32 characters, leaving out l, o, 0 and 1, so ten draws give 32^10, about 10^15, possible
        // passwords.
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Keeps the last login (type, uid, token, account) on the device. */
    public static void setLoginInfo(Context context, String type, String uid, String token, String account) {
        // apply writes asynchronously, so a read straight after this sees the new values in memory
        // even before they reach disk.
        context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit()
                .putString("type", type)
                .putString("uid", uid)
                .putString("token", token)
                .putString("account", account)
                .apply();
    }

    /** The last stored login; empty fields when none is stored. */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
        // Only uid and account reach UserInfo; type and token are stored but not read back here.
        return new UserInfo(sp.getString("uid", ""), sp.getString("account", ""));
    }

    public static boolean isPortrait(Context context) {
        // Landscape and undefined orientations both count as not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
