/*
 * Loads the invite summary and the points history from a MockWebServer at the points base URL, and
 * checks what the two screens show. The invite totals are sums of count times points for each
 * level. The history screen is expected to keep the entries of an earlier successful load when a
 * later request is refused.
 */
package com.selmedex.qpocket.model.points;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmedex.qpocket.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import unnamed.AppConfig;
import unnamed.TestWallets;

/** Points history and invites, read from the points server and kept for the next opening. */
@RunWith(RobolectricTestRunner.class)
public class UserInviteActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    /**
     * Called at the start of each test, before a reply is queued and the screen is built, so the
     * screen's first request reaches the local server.
     */
    private void start() throws Exception {
        TestWallets.runRxInline();
        server.start();
        AppConfig.pointsBaseUrl = server.url("/points/").toString();
    }

    @Test
    public void inviteRewardsAddUpPerLevelAndListTheInvitees() throws Exception {
        start();
        // Counts are keyed by level as strings, while the points are arrays indexed by level.
        server.enqueue(new MockResponse().setBody("{\"code\":200,"
                + "\"inviteeRegisterCount\":{\"0\":2,\"1\":1,\"2\":0},\"inviteeRegisterPoints\":[100,50,20],"
                + "\"inviteeClaimCount\":{\"0\":1,\"1\":0,\"2\":3},\"inviteeClaimPoints\":[200,100,50],"
                + "\"history\":[{\"contact\":\"bob@example.com\",\"level\":\"0\",\"source\":\"inviteeSignup\",\"createdAt\":1}]}"));
        UserInviteActivity activity = Robolectric.buildActivity(UserInviteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/points/invitees", server.takeRequest().getPath());
        // Register points: 2×100 + 1×50 + 0×20 = 250.
        assertEquals(activity.getString(R.string.user_points_total_received_value, "250"), activity.registerPoints.getText().toString());
        // The full value adds the claim points, 1×200 + 0×100 + 3×50 = 350, to the 250 above,
        // giving 600.
        assertEquals(activity.getString(R.string.user_points_full_value, "600"), activity.totalPoints.getText().toString());
        assertEquals(1, activity.historyAdapter.getData().size());
    }

    @Test
    public void pointsHistoryListsTheRewardsAndKeepsThemWhenTheServerRefuses() throws Exception {
        start();
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"history\":["
                + "{\"source\":\"checkin\",\"pts\":\"10\",\"createdAt\":1600000000000},"
                + "{\"source\":\"inviteeSignup\",\"pts\":\"100\",\"createdAt\":1600000001000}]}"));
        UserPointsHistoryActivity activity = Robolectric.buildActivity(UserPointsHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/points/rewardHistory", server.takeRequest().getPath());
        assertEquals(2, activity.historyAdapter.getData().size());
        // Entries keep the server's order, so the second item is the 100-point inviteeSignup
        // reward.
        assertEquals("100", activity.historyAdapter.getData().get(1).points);

        // A non-200 code refuses the request, yet a new activity must still list two entries.
        // Those entries therefore come from what the first load kept, not from this reply.
        server.enqueue(new MockResponse().setBody("{\"code\":20001}"));
        UserPointsHistoryActivity again = Robolectric.buildActivity(UserPointsHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, again.historyAdapter.getData().size());
    }
}
