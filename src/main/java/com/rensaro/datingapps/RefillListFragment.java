/*
 * Shows the account's refill history in a ListView and pages it from the server with a cursor.
 * Each load posts the account id, token and itemId, and the reply's itemId becomes the next
 * cursor. The reply's items replace the list on a fresh load or refresh, and are appended while a
 * scroll page is pending. updateList refreshes the adapter, sets viewMore when a page held exactly
 * 20 items, switches the empty message and stops the spinner. Saved state keeps the items and
 * cursor, and a restored instance redraws from them instead of fetching; a non-cancelable progress
 * dialog is rebuilt with each view and shown when progressPending is set.
 */
package com.rensaro.datingapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensaro.datingapps.adapter.RefillAdapter;
import com.rensaro.datingapps.app.App;
import com.rensaro.datingapps.interfaces.Reloadable;
import com.rensaro.datingapps.model.RefillItem;
import com.rensaro.datingapps.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefillListFragment extends Fragment implements Reloadable, SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<RefillItem> items;
    private RefillAdapter adapter;
    ListView list;
    TextView message;
    SwipeRefreshLayout swipeRefresh;


    private Boolean loading = false;
    private Boolean viewMore = false;
    private int itemId = 0;
    private int itemCount = 0;
    private Boolean restore = false;
    /**
     * When true, onCreateView shows the dialog it has just built for the new view.
     */
    private Boolean progressPending = false;
    /**
     * Created only in onCreateView, so it is null until the first view exists. It is dismissed in
     * onDestroyView before that view's activity goes away.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog while its activity's window still exists.
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_refill_list, container, false);

        // Built before the progressPending check so showProgress has a dialog tied to the current
        // activity.
        createProgressDialog();
        if(progressPending) showProgress();

        swipeRefresh = (SwipeRefreshLayout) V.findViewById(R.id.container_items);
        swipeRefresh.setOnRefreshListener(this);

        message = (TextView) V.findViewById(R.id.message);
        list = (ListView) V.findViewById(R.id.listView);

        list.setAdapter(adapter);

        if(adapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when the first visible index plus the visible count
                // equals the total; rows 15 to 19 of 20 give 15 + 5 = 20. onScroll also fires on
                // layout, where an empty list gives 0 + 0 = 0, but viewMore starts false, so no
                // page is requested.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Paging here also needs a connection. loading is set before the call so
                    // repeated scroll callbacks do not queue duplicate pages.
                    if(!loading && viewMore && !swipeRefresh.isRefreshing() && App.getInstance().isConnected()) {
                        loading = true;
                        loadRefills();
                    }
                }
            }
        });



       if(!restore) {
           showMessage(getText(R.string.msg_loading_2).toString());
           loadRefills();
       } else {
           // A restored instance only redraws. updateList recomputes viewMore from itemCount,
           // which is 0 in a recreated instance, so scroll paging stays off until a load returns a
           // full page.
           updateList();
       }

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


    public void showMessage(String message) {
        this.message.setText(message);
        this.message.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // viewMore is not restored here, and restore is true only when onSaveInstanceState
            // wrote it.
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new RefillAdapter(getActivity(), items);
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<RefillItem>();
            adapter = new RefillAdapter(getActivity(), items);
            itemId = 0;
            restore = false;
        }
    }

    @Override
    public void onRefresh() {
        if(App.getInstance().isConnected()) {
            // Resetting the cursor to 0 asks for the first page, and with no scroll page pending
            // the reply replaces the list. Offline, the swipe spinner is just stopped.
            itemId = 0;
            loadRefills();
        }else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always stored as true, so a recreated fragment redraws the saved rows instead of
        // fetching.
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }


    public void loadRefills() {
        // Turned on for every load and turned off in updateList.
        swipeRefresh.setRefreshing(true);

        ApiRequest request = new ApiRequest(1, "https://api.example/api/v2/method/refillHistory.get.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that arrives after the fragment has detached is only logged,
                        // since updateList needs the views and resources.
                        if(isAdded() && getActivity() != null) {


                            try {
                                itemCount = 0;
                                // Done before the error flag is read, so even a reply with error
                                // set empties the list on a fresh load or refresh.
                                if(!loading)items.clear();


                                if (!response.getBoolean("error")) {
                                    itemId = response.getInt("itemId");

                                    // Read without a has check, so a reply lacking items throws
                                    // here after itemId was already updated. The exception is
                                    // logged and itemCount stays 0.
                                    JSONArray array = response.getJSONArray("items");
                                    itemCount = array.length();
                                    if(itemCount > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject o = (JSONObject) array.get(i);
                                            RefillItem item = new RefillItem(o);
                                            items.add(item);
                                        }
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after success, error flag or parse failure, so the spinner
                                // and loading flag are always reset for an attached fragment.
                                updateList();
                            }
                        }else {
                            Log.e("ERROR", "RefillListFragment Not Added to Activity");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            // The rows are kept, and viewMore is recomputed from the previous
                            // reply's itemCount because it was not reset.
                            updateList();


                        }else {
                            Log.e("ERROR", "RefillListFragment Not Added to Activity");
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("accountId", Long.toString(App.getInstance().getId()));
                parameters.put("accessToken", App.getInstance().getAccessToken());
                parameters.put("itemId", Integer.toString(itemId));
                return parameters;
            }
        };

        App.getInstance().addToRequestQueue(request);

    }


    public void hideMessage() {
        message.setVisibility(View.GONE);
    }


    protected void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Shared final step for loads, failures and restores. A page of 20 rows sets viewMore, while
     * 13 clears it and ends scroll paging.
     */
    public void updateList() {
        adapter.notifyDataSetChanged();
        viewMore = itemCount == 20 ? true : false;

        if(adapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }
        // Cleared last so the scroll listener can request the next page only after this one has
        // been drawn.
        loading = false;
        swipeRefresh.setRefreshing(false);
    }


    protected void showProgress() {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

}
