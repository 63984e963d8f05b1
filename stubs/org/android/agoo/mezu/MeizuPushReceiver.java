// Stand-in for Umeng agoo's MeizuPushReceiver (Meizu push is not usable here): receives a Meizu
// push and opens the app's notification click screen with the message in the "body" extra.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (message == null) {
            message = intent.getStringExtra("body");
        }
        if (message == null) {
            return;
        }
        Intent open = new Intent("com.selmedex.qpocket.action.PUSH_CLICK");
        open.setPackage(context.getPackageName());
        open.putExtra("body", message);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (open.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(open);
        }
    }
}
