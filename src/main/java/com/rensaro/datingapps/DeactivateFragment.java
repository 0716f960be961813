/*
 * Lets the signed-in user deactivate their account by re-entering their password, then logs them
 * out. A click checks the password locally and the network state, then posts it with the account
 * id and access token. A success reply chains into logOut, which posts a second request; when that
 * succeeds it wipes the account data and restarts AppActivity in a fresh task. The instance is
 * retained across activity recreation. Both requests set and clear the busy flag and the
 * non-cancelable progress dialog, so onCreateView can rebuild the dialog for the new activity and
 * show it while a request is pending.
 */
package com.rensaro.datingapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensaro.datingapps.app.App;
import com.rensaro.datingapps.interfaces.Reloadable;
import com.rensaro.datingapps.util.ApiRequest;
import com.rensaro.datingapps.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactivateFragment extends Fragment implements Reloadable{

    /**
     * Rebuilt in onCreate and again in each onCreateView, because the dialog must be tied to the
     * activity that is current at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * True from the moment a deactivate or logout request is queued until its response or error is
     * handled. onCreateView reads it to re-show the dialog, and the deactivate handler reads it to
     * tell whether logOut queued a request.
     */
    private Boolean busy = false;

    /**
     * Holds the text captured on the last click. getParams reads this field when Volley builds the
     * request body.
     */
    String password;

    EditText passwordField;
    Button deactivateButton;



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog while its activity's window still exists. busy is left as it is, so a
        // rebuilt view can show a new dialog for a pending request.
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_deactivate, container, false);


        // busy survives a rebuilt view, so a request that is still pending gets its dialog shown
        // again.
        // The retained fragment outlives its activity, so the dialog is made for the current one.
        createProgressDialog();
        if(busy) showProgress();
        passwordField =  (EditText) V.findViewById(R.id.currentPassword);
        deactivateButton = (Button) V.findViewById(R.id.deactivateBtn);
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordField.getText().toString();
                // Invalid input only sets an error on passwordField and sends nothing. Valid input
                // while offline shows a toast instead of queueing a request.
                if (validatePassword(password)) {
                        if(App.getInstance().isConnected()) {
                            deactivateAccount();
                        } else {
                            Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                        }

                }
            }
        });



        return V;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Checks three cases in order: empty, shorter than 6 characters, then the AppUtils format
     * rule. It sets the error for the first case that fails, so "abc" stops at the length check
     * and never reaches the format check. A value that passes all three clears any error left from
     * an earlier attempt.
     */
    public Boolean validatePassword(String password) {
        Boolean valid = true;
        AppUtils appUtils = new AppUtils(getActivity());

        if(password.length() == 0) {
            passwordField.setError(getString(R.string.error_field_empty));
            valid = false;
        } else if(password.length() < 6) {
            passwordField.setError(getString(R.string.error_small_password));
            valid = false;
        } else if (!appUtils.isValidPassword(password)){
            passwordField.setError(getString(R.string.error_wrong_format));
            valid = false;
        } else {
            passwordField.setError(null);
        }

        return valid;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The deactivate menu item is consumed here with no further action. Every other item
        // returns false.
        if(id == R.id.action_deactivate) {

            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps busy and password across activity recreation, which is what
        // lets onCreateView restore the dialog.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Makes progressDialog non-null from creation onward, because dismissProgress and
        // showProgress use it without a null check.
        createProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    /**
     * busy is set and the dialog shown before queueing, so a view rebuilt while the request is in
     * flight shows the dialog again. Method 1 is Volley's POST.
     */
    public void deactivateAccount() {
        busy = true;
        showProgress();
        ApiRequest request = new ApiRequest(1, "https://api.example/api/v2/method/account.deactivate.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Set once logOut has started its own request; its dialog stays until that ends.
                        boolean loggingOut = false;
                        try {
                            // A reply without an error key skips both branches, and finally then
                            // clears busy and closes the dialog without any message.
                            if(response.has("error")) {
                                if (!response.getBoolean("error")) {
                                    // busy is cleared first so that, once logOut returns, it is
                                    // true only if logOut queued its own request. Offline, or with
                                    // a stored id of 0, logOut does nothing, so loggingOut stays
                                    // false and finally closes this dialog.
                                    busy = false;
                                    logOut();
                                    loggingOut = busy;
                                } else {
                                    // Any reply with error set to true is reported with the
                                    // error_password string.
                                    Toast.makeText(getActivity(), getText(R.string.error_password), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged. Unless logOut already ran, finally
                            // then clears busy and closes the dialog.
                            e.printStackTrace();
                        } finally {
                            if (!loggingOut) {
                                busy = false;
                                dismissProgress();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or HTTP failure ends the operation without a message; only
                        // busy and the dialog are reset.
                        busy = false;
                        dismissProgress();

                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                // The account id and token are read from App when the body is built, not when the
                // request is created.
                parameters.put("accountId", Long.toString(App.getInstance().getId()));
                parameters.put("accessToken", App.getInstance().getAccessToken());
                parameters.put("currentPassword", password);
                return parameters;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }



    protected void dismissProgress() {
        // The isShowing check makes a call with no dialog on screen do nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        // Not cancelable, so the dialog closes only through dismissProgress and cannot hide a
        // pending request.
        progressDialog.setCancelable(false);
    }


    /**
     * Posts the logout only when the device is online and an account id is set. Otherwise it
     * returns without touching busy, and the deactivate handler relies on that.
     */
    public void logOut() {
        if(App.getInstance().isConnected()) {
            if(App.getInstance().getId() != 0) {
                busy = true;
                showProgress();
                ApiRequest request = new ApiRequest(1, "https://api.example/api/v2/method/account.logOut.inc.php", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {


                                try {
                                    // A reply without an error key throws here and is logged. In
                                    // every case finally clears busy and closes the dialog.
                                    if (!response.getBoolean("error")) {
                                        App.getInstance().clearAccountData();
                                        App.getInstance().resetAccountState();
                                        Intent AppActivity = new Intent(getActivity(), AppActivity.class);
                                        // NEW_TASK together with CLEAR_TASK removes the existing
                                        // activities of the task and starts AppActivity as its
                                        // root, so back cannot return to the signed-in screens.
                                        AppActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(AppActivity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    busy = false;
                                    dismissProgress();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                busy = false;
                                dismissProgress();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("clientId", "1");
                        parameters.put("accountId", Long.toString(App.getInstance().getId()));
                        parameters.put("accessToken", App.getInstance().getAccessToken());
                        return parameters;
                    }
                };

                App.getInstance().addToRequestQueue(request);
            }
        }
    }


    protected void showProgress() {
        // The guard keeps onCreateView and a request start from calling show on a dialog that is
        // already visible.
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

}
