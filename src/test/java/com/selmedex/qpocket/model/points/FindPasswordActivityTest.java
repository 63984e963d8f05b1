/*
 * Runs FindPasswordActivity in e-mail mode against a MockWebServer that the points base URL is
 * pointed at, queuing one reply for each request in the order the screen sends them. Asking for a
 * code sends a GET with type forgot and the e-mail; a reply code of 20003 must show the
 * account-not-found text in the error view. Submitting first POSTs the typed code for checking,
 * and a 20402 reply must show the verify-code error with no further request.
 */
package com.selmedex.qpocket.model.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selmedex.qpocket.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppConfig;
import unnamed.TestWallets;

/**
 * Finding the password by e-mail: an unknown address is told when the code is asked for, and a
 * wrong code stops the reset before the new password is sent (whose device code needs the app's
 * native library, which cannot load here).
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    @Test
    public void unknownEmailAndWrongCodeAreToldWithoutAReset() throws Exception {
        TestWallets.runRxInline();
        server.start();
        // Set before the activity is built, so its requests go to the local server.
        AppConfig.pointsBaseUrl = server.url("/points/").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
                .putExtra(FindPasswordActivity.KEY_CURRENT_TYPE, "email");
        FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        // One error view carries the messages of both steps, the code request and the submit.
        TextView error = activity.findViewById(R.id.error);
        ((EditText) activity.findViewById(R.id.edit_email)).setText("alice@example.com");

        // Each queued body answers exactly one request, so a reply is queued just before the click
        // that sends that request.
        server.enqueue(new MockResponse().setBody("{\"code\":20003}"));
        activity.findViewById(R.id.verify_code_btn).performClick();
        // Idling the main looper delivers the response callback that writes the error text checked
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/points/verify/?type=forgot&email=alice@example.com", server.takeRequest().getPath());
        assertEquals(activity.getString(R.string.base_error_account_not_found), error.getText().toString());

        ((EditText) activity.findViewById(R.id.edit_code)).setText("654321");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("newpass");
        ((EditText) activity.findViewById(R.id.edit_confirm_password)).setText("newpass");
        server.enqueue(new MockResponse().setBody("{\"code\":20402}"));
        activity.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest verify = server.takeRequest();
        assertEquals("POST /points/verify", verify.getMethod() + " " + verify.getPath());
        // The check is form-encoded with type email and the typed code; neither the e-mail nor the
        // new password is part of it.
        assertEquals("type=email&verifyCode=654321", verify.getBody().readUtf8());
        // Nothing arriving within 100 ms shows that the reset request was never sent after the
        // failed check.
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS));
        assertEquals(activity.getString(R.string.base_error_verify_code), error.getText().toString());
    }
}
