package com.example.docu_v2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.example.docu_v2.util.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/**
 * Starts the API stand-in once and points Url.mainUrl at it (docu.api) before the app's classes
 * load; every test starts from the seed data and an empty session.
 */
public abstract class AppTestBase {

    protected static final ApiServer server;

    static {
        try {
            server = ApiServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("docu.api", server.baseUrl());
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Signs in against the stand-in and saves the session as LoginActivity does. */
    protected static void login(String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", password);
        JSONObject answer = call("POST", "/login", body.toString(), null);
        JSONObject user = answer.getJSONObject("data");
        new SessionManager(RuntimeEnvironment.getApplication()).saveLoginSession(
                user.getInt("id"), answer.getString("access_token"), user.getString("name"),
                user.getString("role"), user.getInt("location_id"), user.getString("location"),
                user.getBoolean("all_site"));
    }

    /** Asks the stand-in directly, with the saved session's token, to check what it holds. */
    protected static JSONObject api(String method, String path, String jsonBody) throws Exception {
        return call(method, path, jsonBody, new SessionManager(RuntimeEnvironment.getApplication()).getToken());
    }

    private static JSONObject call(String method, String path, String jsonBody, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (jsonBody != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Volley's network threads now alive: a screen's loads must not start more of them. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Lets whatever the screen has in flight land, for checks that something did not happen. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
