/*
 * Lists the current account's referrals in a grid and pages through them from the server. Each
 * load posts the account id, token and an itemId cursor, and the reply's itemId becomes the next
 * cursor. The reply's items replace the list on a fresh load or swipe refresh, and are appended
 * while a scroll page is pending; the loading flag decides which. finishLoading then sets viewMore
 * when exactly 20 items came back, updates the adapter and the empty message, and stops the
 * spinner. The items, cursor and viewMore go into saved state, and a restored instance skips the
 * initial load.
 */
package com.rensaro.datingapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensaro.datingapps.adapter.ReferralAdapter;
import com.rensaro.datingapps.app.App;
import com.rensaro.datingapps.interfaces.Reloadable;
import com.rensaro.datingapps.model.ReferralItem;
import com.rensaro.datingapps.util.ApiRequest;
import com.rensaro.datingapps.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsFragment extends Fragment implements Reloadable, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Responses change this list and then call notifyDataSetChanged on the adapter, which onCreate
     * built from it.
     */
    private ArrayList<ReferralItem> items;
    private ReferralAdapter adapter;
    ImageView splash;
    TextView message;
    TextView referralsId;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    NestedScrollView scrollView;
    /**
     * Paging cursor sent with each request. 0 asks for the first page, and each successful reply
     * overwrites it with the server's next value.
     */
    private int itemId = 0;
    /**
     * Size of the last reply's items array, reset to 0 before each parse, so a reply with error
     * set or without items leaves viewMore false.
     */
    private int itemCount = 0;

    /**
     * True only while a scroll-triggered page is pending. The response handler checks it to append
     * rather than replace.
     */
    private Boolean loading = false;
    private Boolean viewMore = false;
    /**
     * Comes only from saved state, where onSaveInstanceState always stores true, so a recreated
     * fragment shows its saved rows instead of loading again.
     */
    private Boolean restore = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_referrals, container, false);

        scrollView = (NestedScrollView) V.findViewById(R.id.nestedScrollView);

        swipeRefresh = (SwipeRefreshLayout) V.findViewById(R.id.container_items);
        swipeRefresh.setOnRefreshListener(this);
        referralsId = (TextView) V.findViewById(R.id.referrals_id);
        message = (TextView) V.findViewById(R.id.message);
        splash = (ImageView) V.findViewById(R.id.splash);
        recyclerView = (RecyclerView) V.findViewById(R.id.recycler_view);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), AppUtils.getGridSpanCount(getActivity()));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The grid does not scroll on its own, so the end of the list is detected on the enclosing
        // NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, content of 2400 in a viewport of 1800 matches at scrollY
                // 600.
                if (scrollY == ( v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() )) {
                    // Page only when no page request is pending, the last page was full and
                    // swipeRefresh.isRefreshing() is false. loading is set before the call so repeated bottom
                    // events don't queue duplicate requests.
                    if(!loading && viewMore && !swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                        loading = true;
                        loadReferrals();
                    }

                }
            }
        });

        // The listener is attached to the adapter built in onCreate, so it is set again each time
        // the view is rebuilt.
        adapter.setOnItemClickListener(new ReferralAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ReferralItem obj, int position) {
                Intent ProfileIntent = new Intent(getActivity(), ProfileActivity.class);
                ProfileIntent.putExtra("profileId", obj.getId());
                startActivity(ProfileIntent);
            }
        });

        referralsId.setText(getString(R.string.label_referrals_id)+" "+App.getInstance().getId());

        // The empty label is chosen first. Without saved state it is replaced at once by the
        // loading message while the first page is requested.
        if(adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        if(!restore) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadReferrals();
        }

        return V;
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
     * Shows the splash image together with the text. hideMessage hides both.
     */
    public void showMessage(String message) {
        this.message.setText(message);
        this.message.setVisibility(View.VISIBLE);
        this.splash.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        // The keys match onSaveInstanceState. The adapter is rebuilt from the restored list, so
        // the previous rows appear without a request.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new ReferralAdapter(getActivity(), items);
            viewMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<ReferralItem>();
            adapter = new ReferralAdapter(getActivity(), items);
            itemId = 0;
            restore = false;
        }

    }

    @Override
    public void onRefresh() {
        // Resetting itemId to 0 asks for the first page, and since no scroll page is pending the
        // reply clears the list before filling it. Offline, the spinner started by the swipe is
        // simply stopped.
        if(App.getInstance().isConnected()) {
            itemId = 0;
            loadReferrals();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", viewMore);
        // Stored as true whatever the current value, so the next onCreateView in a recreated
        // fragment skips the initial load.
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }



    public void loadReferrals() {
        // The spinner is turned on for every load, including the first one and scroll pages, and
        // finishLoading turns it off.
        swipeRefresh.setRefreshing(true);

        ApiRequest request = new ApiRequest(1, "https://api.example/api/v2/method/referrals.get.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that arrives after the fragment has left its activity is only
                        // logged, because getText and the views need an attached fragment.
                        if(isAdded() && getActivity() != null) {
                            // With no scroll page pending, this is a fresh load or refresh, so the
                            // old rows are dropped. During paging the new rows are appended after
                            // the existing ones.
                            if(!loading)items.clear();

                            try {
                                itemCount = 0;

                                if (!response.getBoolean("error")) {
                                    // The reply's itemId is the cursor for the following page and
                                    // is sent back on the next scroll request.
                                    itemId = response.getInt("itemId");

                                    if(response.has("items")) {

                                        JSONArray array = response.getJSONArray("items");
                                        itemCount = array.length();
                                        if(itemCount > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject o = (JSONObject) array.get(i);
                                                ReferralItem item = new ReferralItem(o);
                                                items.add(item);
                                            }
                                        }

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                Log.d("Referrals", response.toString());
                                // Runs whether the reply succeeded, had error set, or failed to
                                // parse, so the spinner and loading flag are reset for every reply
                                // that reaches an attached fragment.
                                finishLoading();
                            }
                        }else {
                            Log.e("ERROR", "Referrals Fragment Not Added to Activity");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                             // On a network failure itemCount is not reset, so viewMore is
                             // recomputed from the previous reply's count. After a full page of
                             // 20, paging stays on.
                             finishLoading();
                        }else {
                            Log.e("ERROR", "Referrals Fragment Not Added to Activity");
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("accountId", Long.toString(App.getInstance().getId()));
                parameters.put("accessToken", App.getInstance().getAccessToken());
                parameters.put("itemId", Long.toString(itemId));
                // The language is always sent as "en".
                parameters.put("language", "en");
                return parameters;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    public void hideMessage() {
        message.setVisibility(View.GONE);
        splash.setVisibility(View.GONE);
    }

    public void finishLoading() {
        // A page of exactly 20 is taken to mean more may exist. 20 items turns viewMore on, while
        // 7 or 0 turns it off and ends scroll paging.
        viewMore = itemCount == 20 ? true : false;
        adapter.notifyDataSetChanged();
        if(adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }
        // loading is cleared only after the list and message are updated, which re-enables the
        // bottom-of-scroll check for the next page.
        loading = false;
        swipeRefresh.setRefreshing(false);
    }



}
