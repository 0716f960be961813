/*
 * Drives the refill history screen against canned replies: opening it from the refill button shows
 * one page of 20 rows, a refresh asks again from itemId 0 and replaces the rows, and scrolling to
 * the last row asks for the next page and appends it.
 */
package com.rensaro.datingapps;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class RefillListFragmentTest extends ApiTestBase {

    static final String REFILL = "{\"id\":%d,\"credits\":%d,\"date\":\"2026-12-01\"}";

    @Test
    public void firstPageRefreshAndNextPageAtTheEnd() throws Exception {
        reply(page(40, 20, REFILL));
        AppActivity activity = open(R.id.refillBtn);
        assertFirstPage("refillHistory.get");
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(20, list.getCount());
        assertEquals("40 credits", ((TextView) list.getChildAt(0).findViewById(R.id.credits)).getText().toString());

        // A refresh asks from the start again and replaces the list.
        reply(page(41, 20, REFILL));
        ((RefillListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        settle();
        assertEquals("0", request("refillHistory.get").get("itemId"));
        assertEquals(20, list.getCount());

        reply(page(21, 3, REFILL));
        // Row 19 is the last of 20, so selecting it asks for more; itemId 22 is the lowest id of
        // the refreshed page (41 down to 22), and its 3 new rows make 23.
        list.setSelection(19);
        settle();
        assertEquals("22", request("refillHistory.get").get("itemId"));
        assertEquals(23, list.getCount());
    }

    @Test
    public void emptyReplyShowsTheEmptyMessage() throws Exception {
        assertEmptyList(R.id.refillBtn);
    }
}
