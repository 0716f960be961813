/*
 * Base class for the Robolectric tests that talk to the app's API. Before each test it starts a
 * MockWebServer and points api.url at it, so App's URL rewriter sends every request there. It also
 * counts queued against finished requests on the app's Volley queue. Tests enqueue canned replies
 * with reply, drive the UI, call settle to let requests complete, and then read what was sent with
 * request. The server answers in the order replies were enqueued, so each reply must be queued
 * before the click that triggers its request.
 */
package com.rensaro.datingapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.rensaro.datingapps.app.App;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Points the app at a local mock server and lets Volley's requests finish on the main looper.
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected MockWebServer server = new MockWebServer();
    private final AtomicInteger pending = new AtomicInteger();
    protected ActivityController<AppActivity> controller;

    @Before
    public void startServer() throws Exception {
        server.start();
        String url = server.url("/").toString();
        System.setProperty("api.url", url.substring(0, url.length() - 1));
        App.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // The count goes up when a request is queued and down when it is finished, which
                // Volley reports after the reply has reached the app's listener, so zero means
                // everything was delivered.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    // Runs the main looper until every queued request has been delivered.
    protected void settle() throws InterruptedException {
        // Volley's network thread runs on its own, so each try idles the main looper to run
        // deliveries and then sleeps. 250 tries of 20 ms allow about five seconds before the test
        // fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() == 0) return;
            Thread.sleep(20);
        }
        throw new AssertionError("requests still pending");
    }

    // The next request: its method name and form parameters.
    protected Map<String, String> request(String method) throws Exception {
        RecordedRequest r = server.takeRequest(1, TimeUnit.SECONDS);
        // Checks the path the rewriter produced; for example, account.signIn must arrive as
        // /api/v2/method/account.signIn.inc.php.
        assertEquals("/api/v2/method/" + method + ".inc.php", r.getPath());
        Map<String, String> params = new HashMap<String, String>();
        // Splits the form body on & and each pair on its first =, then URL-decodes the value.
        // "username=anna&password=secret1" gives two entries.
        for (String pair : r.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    // A list's first request: account 7's session, from the newest item.
    protected void assertFirstPage(String method) throws Exception {
        Map<String, String> params = request(method);
        assertEquals("7", params.get("accountId"));
        assertEquals("token7", params.get("accessToken"));
        assertEquals("0", params.get("itemId"));
    }

    // An empty reply shows the empty-list message on the screen behind the button.
    protected void assertEmptyList(int buttonId) throws Exception {
        reply("{\"error\":false,\"itemId\":0,\"items\":[]}");
        TextView message = open(buttonId).findViewById(R.id.message);
        assertTrue(shown(message));
        assertEquals(App.getInstance().getString(R.string.label_empty_list), message.getText().toString());
    }

    // Signs account 7 in and opens the screen behind the given button of AppActivity.
    protected AppActivity open(int buttonId) throws InterruptedException {
        // Storing the account first makes updateView show the menu, so the button is there and
        // visible once the activity is set up.
        App.getInstance().setAccount(7, "token7");
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.get().findViewById(buttonId).performClick();
        // Waits for the screen's first request, whose reply the test must already have enqueued.
        settle();
        return controller.get();
    }

    /**
     * Builds a reply of count items, with ids counting down from from, each filled into the two %d
     * slots of item; itemId is the lowest id. page(40, 20, ...) gives ids 40 to 21 and itemId 21.
     */
    protected static String page(int from, int count, String item) {
        StringBuilder items = new StringBuilder();
        for (int id = from; id > from - count; id--) {
            items.append(items.length() == 0 ? "" : ",").append(String.format(item, id, id));
        }
        return "{\"error\":false,\"itemId\":" + (from - count + 1) + ",\"items\":[" + items + "]}";
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
