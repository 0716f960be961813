/*
 * Drives the real AppActivity through sign-in and two screens. After each step it prints every
 * visible, nonempty text in the window's view tree. Unlike the tests, it waits a fixed time
 * instead of counting requests, and it asserts nothing.
 */
package com.rensaro.datingapps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

// Not a test (the normal run skips it): starts the app under Robolectric against the server at
// -Dapi.url, signs in with -Dlogin and -Dpassword, opens Referrals and Refill history, and prints
// the texts that each step shows.
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        show("AppActivity", activity);
        ((EditText) activity.findViewById(R.id.login)).setText(System.getProperty("login", ""));
        ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        // Pressed in this order; the two screen buttons can load data only if the sign-in step
        // stored a session.
        int[] buttons = {R.id.signInBtn, R.id.referralsBtn, R.id.refillBtn};
        for (int id : buttons) {
            TextView button = activity.findViewById(id);
            button.performClick();
            show(button.getText() + " pressed", activity);
        }
    }

    static void show(String step, AppActivity activity) throws InterruptedException {
        // Lets the requests finish: Volley delivers on the main looper.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of 100 ms give each step about three seconds; a slower server would
            // have its screen printed before the data arrives.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + step);
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // A hidden view is skipped together with all its children, so no text inside a GONE form
        // is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order, so texts print in the order of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
