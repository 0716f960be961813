/*
 * Shows either the sign-in form or the menu, chosen from the account id that App keeps, and runs
 * both. The sign-in button first checks the network, then posts the typed login and password
 * through ApiRequest. A good reply is stored with App.setAccount, and updateView then swaps the
 * form for the menu. Each menu button puts a new screen into R.id.container in place of the one
 * there. Every other request reads the session from App, so sign-in must succeed before the
 * screens can load their data.
 */
package com.rensaro.datingapps;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensaro.datingapps.app.App;
import com.rensaro.datingapps.util.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The launcher: the sign-in form while no account is stored, else the buttons that open the
// app's screens in one container.
public class AppActivity extends FragmentActivity {

    EditText loginField, passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        loginField = (EditText) findViewById(R.id.login);
        passwordField = (EditText) findViewById(R.id.password);

        findViewById(R.id.signInBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network nothing is queued; the user sees only the toast.
                if (App.getInstance().isConnected()) {
                    signIn();
                } else {
                    Toast.makeText(AppActivity.this, getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        View.OnClickListener screenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                // Only the three menu buttons get this listener, so the last branch is reached by
                // deactivateAccountBtn alone.
                if (v.getId() == R.id.referralsBtn) {
                    fragment = new ReferralsFragment();
                } else if (v.getId() == R.id.refillBtn) {
                    fragment = new RefillListFragment();
                } else {
                    fragment = new DeactivateFragment();
                }
                // replace drops the previous screen, and since nothing is added to the back stack,
                // the Back key does not return to it.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        };
        findViewById(R.id.referralsBtn).setOnClickListener(screenListener);
        findViewById(R.id.refillBtn).setOnClickListener(screenListener);
        findViewById(R.id.deactivateAccountBtn).setOnClickListener(screenListener);

        // This runs at creation, so a session kept from an earlier run opens straight on the menu.
        updateView();
    }

    public void updateView() {
        // Any nonzero id counts as signed in; the token is not checked here.
        boolean signedIn = App.getInstance().getId() != 0;
        findViewById(R.id.signInForm).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.menu).setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    public void signIn() {
        ApiRequest request = new ApiRequest(1, "https://api.example/api/v2/method/account.signIn.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply with "error" true leaves the form shown and the session
                            // unchanged. A reply with no "error" key throws, lands in the catch,
                            // and shows nothing at all.
                            if (!response.getBoolean("error")) {
                                // The session must be stored before updateView, because updateView
                                // reads the id back from App.
                                App.getInstance().setAccount(response.getLong("accountId"), response.getString("accessToken"));
                                updateView();
                            } else {
                                Toast.makeText(AppActivity.this, getText(R.string.error_signin), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(AppActivity.this, getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                // Volley calls getParams when it builds the form body, so the fields' text is read
                // at that moment, not when the request object is created.
                parameters.put("clientId", "1");
                parameters.put("username", loginField.getText().toString());
                parameters.put("password", passwordField.getText().toString());
                return parameters;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
}
