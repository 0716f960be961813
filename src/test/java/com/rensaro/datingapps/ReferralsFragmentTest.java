/*
 * Tests the referrals list against the mock server. It covers paging from the newest item, the
 * next page when scrolled to the bottom, keeping the list across recreation, the empty reply, and
 * opening a profile on tap. REFERRAL is the item template that page fills with each id.
 */
package com.rensaro.datingapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReferralsFragmentTest extends ApiTestBase {

    static final String REFERRAL = "{\"id\":%d,\"username\":\"user%d\",\"fullname\":\"Referral\"}";

    @Test
    public void firstPageNextPageAtTheBottomAndRotation() throws Exception {
        // First page: ids 40 down to 21, and the reply's itemId is 21.
        reply(page(40, 20, REFERRAL));
        AppActivity activity = open(R.id.referralsBtn);
        assertFirstPage("referrals.get");
        assertEquals("Referral ID: 7", ((TextView) activity.findViewById(R.id.referrals_id)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(20, list.getAdapter().getItemCount());

        reply(page(20, 5, REFERRAL));
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Scrolls until the bottom of the content meets the bottom of the view, which must trigger
        // the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        settle();
        // The next request must send the previous reply's itemId, 21. Its reply adds ids 20 to 16,
        // which makes 25 rows.
        assertEquals("21", request("referrals.get").get("itemId"));
        assertEquals(25, list.getAdapter().getItemCount());

        // A rebuilt activity shows the saved list and asks nothing.
        controller.recreate();
        settle();
        list = controller.get().findViewById(R.id.recycler_view);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void emptyReplyShowsTheEmptyMessage() throws Exception {
        assertEmptyList(R.id.referralsBtn);
    }

    @Test
    public void tapOpensTheProfile() throws Exception {
        reply(page(3, 1, REFERRAL));
        AppActivity activity = open(R.id.referralsBtn);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Row 0 is the only referral, id 3.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());

        reply("{\"error\":false,\"id\":3,\"username\":\"user3\",\"fullname\":\"Ann Lee\"}");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        settle();
        // The server's record still holds the referrals request first, so it must be taken before
        // profile.get can be read.
        request("referrals.get");
        // The profile screen must ask for the tapped referral's id.
        assertEquals("3", request("profile.get").get("profileId"));
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.fullname)).getText().toString());
    }
}
