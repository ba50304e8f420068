/*
 * Keeps two newest-first lists of saved logins in one private preferences file: accounts with
 * passwords and temp flags, and phones with tokens. Each put method reads the whole list through
 * load, removes any entry for the same account or phone, inserts the new entry at the front and
 * writes the list back through save as a JSON array string. The get methods only call load.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.UserInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts and phones for the login drop-downs: newest first, one entry per account or phone.
 */
public class SPUtils {

    /**
     * Name of the preferences file; USERS and PHONES are two keys inside it, and each holds a
     * whole list as one JSON array string.
     */
    private static final String FILE = "zs_saved_users";
    private static final String USERS = "users";
    private static final String PHONES = "phones";

    public static void putUserToList(Context context, String account, String password, boolean istemp) {
        UserInfoBean bean = new UserInfoBean();
        bean.setAccount(account);
        bean.setPassword(password);
        bean.setIstemp(istemp);
        List<UserInfoBean> list = getUserToList(context);
        // The loop walks backwards so that remove(i) does not shift indexes it has yet to check,
        // and it removes every match, not just the first. account must not be null, because equals
        // is called on it.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (account.equals(list.get(i).getAccount())) {
                list.remove(i);
            }
        }
        // Inserting at index 0 keeps the newest entry first: saving "b" over [a, b, c] gives [b,
        // a, c].
        list.add(0, bean);
        save(context, USERS, list);
    }

    public static List<UserInfoBean> getUserToList(Context context) {
        return load(context, USERS);
    }

    public static void putPhoneToList(Context context, String phone, String token) {
        UserInfoBean bean = new UserInfoBean();
        bean.setPhone(phone);
        bean.setToken(token);
        List<UserInfoBean> list = getPhoneFromList(context);
        // The same backward removal as for accounts, keyed on phone; phone must not be null.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (phone.equals(list.get(i).getPhone())) {
                list.remove(i);
            }
        }
        list.add(0, bean);
        save(context, PHONES, list);
    }

    public static List<UserInfoBean> getPhoneFromList(Context context) {
        return load(context, PHONES);
    }

    private static void save(Context context, String key, List<UserInfoBean> list) {
        JSONArray array = new JSONArray();
        try {
            for (UserInfoBean bean : list) {
                JSONObject jo = new JSONObject();
                jo.put("account", bean.getAccount());
                jo.put("password", bean.getPassword());
                jo.put("phone", bean.getPhone());
                jo.put("token", bean.getToken());
                jo.put("istemp", bean.getIstemp());
                array.put(jo);
            }
        } catch (JSONException e) {
            // A put failure becomes an unchecked exception before anything is written, so the
            // stored list stays as it was.
            throw new IllegalStateException(e);
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so a load
        // right after this call already sees the new list.
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    private static List<UserInfoBean> load(Context context, String key) {
        List<UserInfoBean> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", which gives an empty list. If the stored text is not
            // valid JSON, the catch below logs the error and returns whatever entries were parsed
            // before the failure.
            JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                UserInfoBean bean = new UserInfoBean();
                // JSONObject.put drops a key whose value is null, and the null fallback here
                // restores that field as null. Account entries therefore come back with phone and
                // token null, and phone entries with account and password null.
                bean.setAccount(jo.optString("account", null));
                bean.setPassword(jo.optString("password", null));
                bean.setPhone(jo.optString("phone", null));
                bean.setToken(jo.optString("token", null));
                // With no fallback given, an absent or non-boolean istemp reads as false.
                bean.setIstemp(jo.optBoolean("istemp"));
                list.add(bean);
            }
        } catch (JSONException e) {
            BaseZHwanCore.sendLog("saved list " + key + ": " + e);
        }
        return list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
