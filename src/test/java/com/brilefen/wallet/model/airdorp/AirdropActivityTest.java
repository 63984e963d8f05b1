/*
 * Opens AirdropActivity with the LeanCloud and points base URLs aimed at a local MockWebServer and
 * checks two things. The list must show the airdrops sorted newest first by publish time. With no
 * user session, no request other than the airdrop query may be made.
 */
package com.brilefen.wallet.model.airdorp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.model.airdorp.bean.Airdrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selmedex.qpocket.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppConfig;
import unnamed.TestWallets;
import unnamed.UserSession;

/** The airdrop list from LeanCloud, newest first. */
@RunWith(RobolectricTestRunner.class)
public class AirdropActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    @Test
    public void listsAirdropsNewestFirst() throws Exception {
        TestWallets.runRxInline();
        JSONArray airdrops = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            // publishTime grows with i, from 1000 to 3000, so A3 is the newest and must come
            // first.
            airdrops.put(new JSONObject().put("name", "A" + i).put("publishTime", 1000L * i)
                    .put("url", "https://a" + i + ".example").put("estimatedValue", i + " USD"));
        }
        List<String> tasks = new ArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The airdrop class query gets the three items. Every other path is recorded and
                // answered with a 404, so the final check can see any extra call.
                if (request.getPath().startsWith("/1.1/classes/Airdrop?")) {
                    return new MockResponse().setBody("{\"results\":" + airdrops + "}");
                }
                tasks.add(request.getPath());
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        // Points calls go to the same server, so any of them would appear in the recorded paths.
        AppConfig.pointsBaseUrl = server.url("/points/").toString();
        // not logged in: the points "airdrop" task (its device code needs the app's native library) is not sent
        new UserSession(RuntimeEnvironment.getApplication(), null).save();

        AirdropActivity activity = Robolectric.buildActivity(AirdropActivity.class).setup().get();
        // Idling the main looper runs the posted work that fills the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.airdrop_list);
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((Airdrop) item).getName());
        }
        assertEquals(List.of("A3", "A2", "A1"), names);

        // An empty list means no request went anywhere but the airdrop query.
        assertEquals(List.of(), tasks);
    }
}
