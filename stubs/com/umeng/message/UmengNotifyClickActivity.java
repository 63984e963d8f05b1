// Stand-in for Umeng's UmengNotifyClickActivity (push SDK, not served): the activity a vendor push
// notification opens; the push message comes in the intent and is handed to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        if (intent != null && intent.hasExtra("body")) {
            onMessage(intent);
        }
    }

    /**
     * Called with the intent of a clicked push notification; its "body" extra holds the message.
     */
    public void onMessage(Intent intent) {
    }
}
