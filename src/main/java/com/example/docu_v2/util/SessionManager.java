/*
 * Keeps the logged-in user's session in a private SharedPreferences file and checks the stored
 * token with the server. saveLoginSession writes every login field and then applies once, the
 * getters read them back with fixed fallbacks, and logout clears the whole file.
 * checkTokenValidity sends the token as a Bearer header through a Volley queue shared by all
 * instances. If the reply contains "success" it runs the caller's callback; otherwise it clears
 * the session, shows a message and starts LoginActivity as a fresh task.
 */
package com.example.docu_v2.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SessionManager {

    private static final String PREF_NAME = "docu_session";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_ROLE = "role";
    private static final String KEY_LOCATION_ID = "location_id";
    private static final String KEY_LOCATION = "location";
    private static final String IS_ALL_SITE = "all_site";
    private static final String KEY_LAST_CHECKLIST_DATE = "last_checklist_date";

    /** One queue for every token check of the app, made by the first check. */
    private static RequestQueue queue;

    /**
     * One editor is taken at construction and reused by every write; each writing method ends with
     * apply, which saves asynchronously.
     */
    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void saveLoginSession(int id, String token, String name, String role, int location_id, String location, boolean is_all_site) {
        editor.putInt(KEY_ID, id);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_ROLE, role);
        editor.putInt(KEY_LOCATION_ID, location_id);
        editor.putString(KEY_LOCATION, location);
        editor.putBoolean(IS_ALL_SITE, is_all_site);
        editor.apply();
    }

    public int getId() {
        // When nothing is stored this returns 1; getLocationId uses the same fallback.
        return pref.getInt(KEY_ID, 1);
    }
    public int getLocationId() {
        return pref.getInt(KEY_LOCATION_ID, 1);
    }
    public boolean getIsAllSite() {
        // False until a login session has saved this flag.
        return pref.getBoolean(IS_ALL_SITE, false);
    }

    public String getName() {
        // Returns null before any login and after logout.
        return pref.getString(KEY_NAME, null);
    }

    public String getToken() {
        // A null result here makes checkTokenValidity redirect to login without a network call.
        return pref.getString(KEY_TOKEN, null);
    }

    public String getRole() {
        return pref.getString(KEY_ROLE, null);
    }

    public String getLocation() {
        return pref.getString(KEY_LOCATION, null);
    }

    public void setLastChecklistDate(String date) {
        editor.putString(KEY_LAST_CHECKLIST_DATE, date);
        editor.apply();
    }

    public String getLastChecklistDate() {
        // Defaults to an empty string, so isChecklistDoneToday stays false until a date has been
        // saved.
        return pref.getString(KEY_LAST_CHECKLIST_DATE, "");
    }

    /**
     * Compares against today's date formatted as yyyy-MM-dd, so the stored date must be written in
     * exactly that form; a value saved with slashes, for example, never matches.
     */
    public boolean isChecklistDoneToday() {
        String lastDate = getLastChecklistDate();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        return today.equals(lastDate);
    }

    /**
     * Removes every key in the file, including the last checklist date, not only the login fields.
     */
    public void logout() {
        editor.clear();
        editor.apply();
    }

    // ✅ Cek token valid
    public void checkTokenValidity(Runnable onSuccess) {
        String token = getToken();
        if (token == null) {
            logoutAndRedirect("Token tidak ditemukan, silakan login kembali.");
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET,
                Url.checkToken,
                response -> {
                    // This is a substring test on the raw response body, so any reply whose text
                    // contains success anywhere counts as valid.
                    if (response.contains("success")) {
                        if (onSuccess != null) onSuccess.run();
                    } else {
                        logoutAndRedirect("Sesi sudah habis, silakan login kembali.");
                    }
                },
                error -> logoutAndRedirect("Sesi sudah habis atau token invalid.")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        // The queue is built from the application context, so the shared queue does not hold on to
        // the activity that made the first check.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        queue.add(request);
    }

    // ✅ Logout helper
    private void logoutAndRedirect(String message) {
        // The session is cleared before the redirect, so LoginActivity starts with no stored
        // token.
        logout();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TASK removes
        // the existing activities so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
