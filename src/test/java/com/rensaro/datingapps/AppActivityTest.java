/*
 * Tests sign-in on AppActivity against the mock server. The form must show on a fresh start, and
 * the typed login and password must go out with clientId 1. The reply then decides whether App
 * stores the session and the menu replaces the form.
 */
package com.rensaro.datingapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rensaro.datingapps.app.App;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends ApiTestBase {

    AppActivity signIn(String reply) throws Exception {
        // No account is set first, so this run starts signed out and must show the form.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(shown(activity.findViewById(R.id.signInForm)));
        assertFalse(shown(activity.findViewById(R.id.menu)));
        ((EditText) activity.findViewById(R.id.login)).setText("anna");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        reply(reply);
        activity.findViewById(R.id.signInBtn).performClick();
        settle();
        Map<String, String> params = request("account.signIn");
        assertEquals("1", params.get("clientId"));
        assertEquals("anna", params.get("username"));
        assertEquals("secret1", params.get("password"));
        return activity;
    }

    @Test
    public void signInShowsTheScreens() throws Exception {
        AppActivity activity = signIn("{\"error\":false,\"accountId\":5,\"accessToken\":\"t5\"}");
        assertEquals(5, App.getInstance().getId());
        assertEquals("t5", App.getInstance().getAccessToken());
        assertFalse(shown(activity.findViewById(R.id.signInForm)));
        assertTrue(shown(activity.findViewById(R.id.menu)));
        // Opening a screen after a real sign-in shows the menu working with a session that was not
        // set through open.
        activity.findViewById(R.id.deactivateAccountBtn).performClick();
        settle();
        assertNotNull(activity.findViewById(R.id.deactivateBtn));
    }

    @Test
    public void wrongPasswordKeepsTheForm() throws Exception {
        AppActivity activity = signIn("{\"error\":true}");
        assertEquals(activity.getString(R.string.error_signin), ShadowToast.getTextOfLatestToast());
        // The error reply must leave the id at 0, as it was on the fresh start.
        assertEquals(0, App.getInstance().getId());
        assertTrue(shown(activity.findViewById(R.id.signInForm)));
    }
}
