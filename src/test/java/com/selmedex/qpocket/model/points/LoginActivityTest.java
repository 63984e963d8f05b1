/*
 * Walks the e-mail registration form of LoginActivity against one MockWebServer that serves both
 * the points API and the country lookup. Setup answers the country request the screen makes on
 * start and takes it off the server. It then opens the registration form and types an e-mail, so
 * each test's first takeRequest sees the test's own request. One test expects the code request to
 * be a GET with type signup, and reply 21102 to show the message AppConfig gives for 20606. The
 * other test expects a failed code check to stop before any sign-up request.
 */
package com.selmedex.qpocket.model.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmedex.qpocket.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppConfig;
import unnamed.TestWallets;

/**
 * Registering on the points server by e-mail: the code is asked for, then checked before any
 * account is made. (Login and the sign-up itself send a device code built from the app's native
 * library, which cannot load here.)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final MockWebServer server = new MockWebServer();
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestWallets.runRxInline();
        server.start();
        AppConfig.pointsBaseUrl = server.url("/points/").toString();
        AppConfig.countryUrl = server.url("/country/").toString();
        // The country reply must be queued before the activity is built, since the screen sends
        // that request while it starts.
        server.enqueue(new MockResponse().setBody("SG"));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the country request here leaves only the test's own requests to be taken later.
        assertEquals("/country/", server.takeRequest().getPath());
        activity.findViewById(R.id.register_tab).performClick();
        activity.registerModeSwitchText.performClick();
        activity.registerEmailInput.setText("alice@example.com");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    @Test
    public void aTakenEmailIsToldWhenTheCodeIsAskedFor() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":21102}"));
        activity.sendCodeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/points/verify/?type=signup&email=alice@example.com", server.takeRequest().getPath());
        // Reply 21102 is not shown as it stands: the expected text is AppConfig's message for code
        // 20606.
        assertEquals(AppConfig.getErrorMessage(activity, 20606), activity.registerErrorText.getText().toString());
    }

    @Test
    public void aWrongCodeStopsTheRegistrationBeforeSignUp() throws Exception {
        activity.registerPasswordInput.setText("secret1");
        activity.registerConfirmPasswordInput.setText("secret1");
        activity.verifyCodeInput.setText("123456");
        server.enqueue(new MockResponse().setBody("{\"code\":20402}"));
        activity.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest verify = server.takeRequest();
        assertEquals("POST /points/verify", verify.getMethod() + " " + verify.getPath());
        // The check is form-encoded with type email and the typed code, with no e-mail or password
        // in it.
        assertEquals("type=email&verifyCode=123456", verify.getBody().readUtf8());
        // No request within 100 ms means the sign-up was never sent after the rejected code.
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS));
        assertEquals(activity.getString(R.string.base_error_verify_code), activity.registerErrorText.getText().toString());
    }
}
