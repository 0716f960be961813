/*
 * Tests the deactivation screen that AppActivity opens. It covers the password checks, the offline
 * path, a rejected password, the dialog after recreation, and a full success. Each test signs in
 * account 7 through open, types into currentPassword, and presses deactivateBtn. On success,
 * account.deactivate and then account.logOut must be called, the stored session cleared, and
 * AppActivity restarted as a new task showing the sign-in form.
 */
package com.rensaro.datingapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.rensaro.datingapps.app.App;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeactivateFragmentTest extends ApiTestBase {

    EditText password;

    /**
     * Types the text, presses the button, and waits, so any request and its reply have finished
     * before the caller asserts.
     */
    void deactivate(String text) throws Exception {
        password.setText(text);
        controller.get().findViewById(R.id.deactivateBtn).performClick();
        settle();
    }

    @Test
    public void passwordChecksSendNothing() throws Exception {
        AppActivity activity = open(R.id.deactivateAccountBtn);
        password = activity.findViewById(R.id.currentPassword);
        // Three bad inputs in turn (empty, five characters, and one with a space). Each must set
        // its own field error, and none may reach the server.
        deactivate("");
        assertEquals(activity.getString(R.string.error_field_empty), password.getError().toString());
        deactivate("12345");
        assertEquals(activity.getString(R.string.error_small_password), password.getError().toString());
        deactivate("pass word");
        assertEquals(activity.getString(R.string.error_wrong_format), password.getError().toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void offlineShowsTheNetworkError() throws Exception {
        password = open(R.id.deactivateAccountBtn).findViewById(R.id.currentPassword);
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, App.isConnected returns false, so the screen must stop before
        // queuing anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        deactivate("secret1");
        assertEquals(App.getInstance().getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void wrongPasswordKeepsTheAccount() throws Exception {
        password = open(R.id.deactivateAccountBtn).findViewById(R.id.currentPassword);
        reply("{\"error\":true}");
        deactivate("secret1");
        assertEquals(App.getInstance().getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        // A rejected password keeps account 7 signed in, after exactly one request.
        assertEquals(7, App.getInstance().getId());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void afterARotationTheDialogShowsOnTheNewScreen() throws Exception {
        open(R.id.deactivateAccountBtn);
        // recreate rebuilds the activity as a rotation does, so the screen's views must be looked
        // up again on the new instance.
        controller.recreate();
        password = controller.get().findViewById(R.id.currentPassword);
        reply("{\"error\":true}");
        deactivate("secret1");
        // The dialog shown after the reply must belong to the rebuilt activity, not the destroyed
        // one.
        assertEquals(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void successLogsOutAndShowsTheSignInForm() throws Exception {
        password = open(R.id.deactivateAccountBtn).findViewById(R.id.currentPassword);
        // Two replies, served in order: the first answers account.deactivate, the second
        // account.logOut.
        reply("{\"error\":false}");
        reply("{\"error\":false}");
        deactivate("secret1");
        Map<String, String> params = request("account.deactivate");
        assertEquals("7", params.get("accountId"));
        assertEquals("token7", params.get("accessToken"));
        assertEquals("secret1", params.get("currentPassword"));
        params = request("account.logOut");
        assertEquals("1", params.get("clientId"));
        assertEquals("token7", params.get("accessToken"));
        assertEquals(0, App.getInstance().getId());
        // The preferences must be cleared as well as the in-memory id, or the next start would
        // restore account 7.
        assertEquals(0, App.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE).getLong("accountId", 0));

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        // The restart intent must carry exactly these two flags, which start AppActivity in a
        // fresh task with the old screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        // Building the activity from that intent, with no stored account, must show the sign-in
        // form.
        AppActivity signedOut = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        assertTrue(shown(signedOut.findViewById(R.id.signInForm)));
    }
}
