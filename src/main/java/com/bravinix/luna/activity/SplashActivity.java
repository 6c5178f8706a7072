/*
 * Entry screen that chooses between the main screen and sign-in. A stored, unexpired token goes
 * straight to MainActivity. Otherwise the login button starts WeiboAuth authorization, and its
 * success callback stores the token, uid and absolute expiry through AccessTokenKeeper before
 * opening the main screen. Cancelling keeps the user on this screen with a toast.
 */
package com.bravinix.luna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bravinix.luna.Constants;
import com.bravinix.luna.R;
import com.bravinix.luna.helper.AccessTokenKeeper;

import standin.auth.WeiboAuth;

/**
 * The launcher. With an unexpired stored token it goes straight to the main screen; otherwise it
 * shows the sign-in button.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccessTokenKeeper.isTokenValid(this)) {
            openMain();
            // Returns before setContentView, so the login layout is never inflated for a screen
            // that is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WeiboAuth(SplashActivity.this, Constants.APP_KEY, Constants.REDIRECT_URL,
                        Constants.SCOPE).authorize(new WeiboAuth.AuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        // expires_in is treated as seconds and turned into an absolute time in
                        // milliseconds. For example, 86400 gives now + 86,400,000 ms, which
                        // isTokenValid later compares with the clock.
                        long expiresTime = System.currentTimeMillis()
                                + Long.parseLong(values.getString("expires_in")) * 1000;
                        AccessTokenKeeper.writeAccessToken(SplashActivity.this,
                                values.getString("access_token"), values.getString("uid"), expiresTime);
                        Toast.makeText(SplashActivity.this, R.string.toast_auth_success,
                                Toast.LENGTH_SHORT).show();
                        openMain();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(SplashActivity.this, R.string.toast_auth_canceled,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing back on the main screen
        // leaves the app instead of returning here.
        finish();
    }
}
