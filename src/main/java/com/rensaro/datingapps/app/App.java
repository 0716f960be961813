/*
 * Holds process-wide state. That state is the Application as a static singleton, the signed-in
 * account id and token mirrored in the "account" preferences, and one Volley queue built on first
 * use. Screens read the session from here when they build request bodies, and every request goes
 * through addToRequestQueue.
 */
package com.rensaro.datingapps.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class App extends Application {

    private static App mInstance;

    private RequestQueue mRequestQueue;
    private SharedPreferences sharedPref;

    private long id = 0;
    private String accessToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so it is usable only once the
        // Application exists.
        mInstance = this;
        sharedPref = getSharedPreferences("account", Context.MODE_PRIVATE);
        // The stored session survives a restart; id 0 means signed out.
        id = sharedPref.getLong("accountId", 0);
        accessToken = sharedPref.getString("accessToken", "");
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline, as does a network that
        // exists but is not connected.
        return info != null && info.isConnected();
    }

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    // Keeps the session that account.signIn returned.
    public void setAccount(long id, String accessToken) {
        this.id = id;
        this.accessToken = accessToken;
        // apply writes to disk in the background, but the fields and the in-memory preferences
        // change at once, so getId and a fresh getLong both see the new account.
        sharedPref.edit().putLong("accountId", id).putString("accessToken", accessToken).apply();
    }

    // Removes the stored account; resetAccountState clears the fields of this run.
    public void clearAccountData() {
        // clear drops every key in the "account" file, both accountId and accessToken.
        sharedPref.edit().clear().apply();
    }

    public void resetAccountState() {
        id = 0;
        accessToken = "";
    }

    public RequestQueue getRequestQueue() {
        // Built once and then shared, so every request goes through one queue and one rewriting
        // network stack.
        if (mRequestQueue == null) {
            // The system property api.url, when set, replaces https://api.example in every request,
            // so a run or a test can point the app at this machine.
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The property is read on every request, so setting it after the queue exists
                    // still takes effect.
                    String apiUrl = System.getProperty("api.url");
                    return apiUrl == null ? originalUrl : originalUrl.replace("https://api.example", apiUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
