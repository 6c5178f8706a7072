/*
 * Covers sign-in from the splash screen. When the luna.account system property is set, a login
 * click stores the token and uid that WeiboApiServer issues for that account and opens the main
 * screen. When the property is unset, the sign-in is canceled with a toast and the login screen
 * stays. A stored token skips login entirely until its expiry time has passed. The property is
 * cleared after each test so it cannot carry into the next one.
 */
package com.bravinix.luna;

import android.content.Intent;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.SplashActivity;
import com.bravinix.luna.helper.AccessTokenKeeper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.WeiboApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestCase {

    @After
    public void forgetAccount() {
        System.clearProperty("luna.account");
    }

    @Test
    public void signingInStoresTheAccountAndOpensTheMainScreen() throws Exception {
        System.setProperty("luna.account", ACCOUNT);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.login).performClick();
        final Intent[] next = new Intent[1];
        // The intent is assigned inside the condition into a one-element array, because a lambda
        // cannot assign a local variable. Polling stops at the first non-null intent.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The stored token and uid must match what WeiboApiServer derives from ACCOUNT, and the
        // token must count as valid.
        assertEquals(WeiboApiServer.tokenFor(ACCOUNT), AccessTokenKeeper.getToken(app()));
        assertEquals(String.valueOf(WeiboApiServer.uidOf(ACCOUNT)), AccessTokenKeeper.getUID(app()));
        assertTrue(AccessTokenKeeper.isTokenValid(app()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSignInWithNoAccountIsCanceledAndStaysOnTheLoginScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.login).performClick();
        String canceled = app().getString(R.string.toast_auth_canceled);
        waitUntil(() -> canceled.equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertFalse(AccessTokenKeeper.isTokenValid(app()));
    }

    @Test
    public void aStoredTokenOpensTheMainScreenAtOnceUntilItExpires() {
        signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // This expiry is one millisecond in the past, so the token no longer counts. The new
        // splash screen must start nothing and show its login view.
        AccessTokenKeeper.writeAccessToken(app(), "token", "1", System.currentTimeMillis() - 1);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.findViewById(R.id.login).isShown());
    }
}
