// Stand-in for Umeng's PushAgent (push SDK, not served): keeps the app-start count that the real
// agent reports for push statistics.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public final class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private int appStarts;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void onAppStart() {
        appStarts++;
        Log.d("PushAgent", "app start " + appStarts + " in " + context.getPackageName());
    }
}
