/*
 * Loads one profile by id from the server and fills in the full-name and username views. The id
 * comes from the intent, and the request sends it along with the session App kept at sign-in. When
 * offline nothing is requested and a toast shows instead.
 */
package com.rensaro.datingapps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensaro.datingapps.app.App;
import com.rensaro.datingapps.util.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Shows the profile whose id comes in the extra "profileId".
public class ProfileActivity extends Activity {

    TextView fullname, username;
    long profileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        fullname = (TextView) findViewById(R.id.fullname);
        username = (TextView) findViewById(R.id.username);
        // If the extra is absent this is 0, and the request still goes out with profileId "0".
        profileId = getIntent().getLongExtra("profileId", 0);

        if (App.getInstance().isConnected()) {
            // Runs on every creation, so a recreated activity asks the server again.
            loadProfile();
        } else {
            Toast.makeText(this, getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadProfile() {
        ApiRequest request = new ApiRequest(1, "https://api.example/api/v2/method/profile.get.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On a reply with "error" true, the views keep their layout text and
                            // no message is shown.
                            if (!response.getBoolean("error")) {
                                fullname.setText(response.getString("fullname"));
                                // The server sends the bare name, and the @ is added here, just as
                                // ReferralAdapter does for list rows.
                                username.setText("@" + response.getString("username"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ProfileActivity.this, getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                // Read from App when the body is built; while signed out, this sends id "0" and
                // whatever token App holds.
                parameters.put("accountId", Long.toString(App.getInstance().getId()));
                parameters.put("accessToken", App.getInstance().getAccessToken());
                parameters.put("profileId", Long.toString(profileId));
                return parameters;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
}
