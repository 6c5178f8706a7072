/*
 * authorize reads luna.account, then on a new thread POSTs the app key, redirect URL, scope and
 * account as a form to the luna.api token path, turns the JSON reply into a Bundle and posts the
 * outcome to the main looper; a missing account, non-200 reply or any exception ends in onCancel.
 */
package standin.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for Weibo's OAuth sign-in. Instead of the web login page it signs in the account that
 * the system property luna.account names, asking the Weibo API stand-in (system property luna.api)
 * for that account's token, uid and lifetime.
 */
public class WeiboAuth {
    public interface AuthListener {
        /** values holds access_token, uid and expires_in (seconds). */
        void onComplete(Bundle values);

        void onCancel();
    }

    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }

    /**
     * Answers on the main thread; a sign-in that can't be given is a cancel.
     */
    public void authorize(final AuthListener listener) {
        final String account = System.getProperty("luna.account");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Bundle values = null;
                try {
                    if (account != null) {
                        values = requestToken(account);
                    }
                } catch (Exception e) {
                    values = null;
                }
                final Bundle result = values;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onComplete(result);
                        } else {
                            listener.onCancel();
                        }
                    }
                });
            }
        }.start();
    }

    private Bundle requestToken(String account) throws Exception {
        URL url = new URL(System.getProperty("luna.api", "https://api.weibo.com/2") + "/oauth2/access_token");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        String body = "client_id=" + URLEncoder.encode(mAppKey, "UTF-8")
                + "&redirect_uri=" + URLEncoder.encode(mRedirectUrl, "UTF-8")
                + "&scope=" + URLEncoder.encode(mScope, "UTF-8")
                + "&account=" + URLEncoder.encode(account, "UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        Bundle values = new Bundle();
        values.putString("access_token", json.getString("access_token"));
        values.putString("uid", json.getString("uid"));
        values.putString("expires_in", json.getString("expires_in"));
        return values;
    }
}
