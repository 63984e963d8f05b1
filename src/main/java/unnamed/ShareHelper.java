/*
 * Shares an image file. shareImage copies the file into the media store for a URI and builds a
 * send intent. When WeChat is installed and the target asks for it, the intent goes to a WeChat
 * screen; otherwise the chooser opens. A share event carrying source is then posted, and
 * isInstalled asks the package manager for a package.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brilefen.wallet.rx.FlashShareEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Hands a saved picture to a share target: 102 a WeChat chat, 103 the WeChat timeline; without
 * WeChat, or for any other target, the system chooser opens.
 */
public final class ShareHelper {
    public static final int TARGET_WECHAT = 102;
    public static final int TARGET_TIMELINE = 103;

    private ShareHelper() {
    }

    public static void shareImage(Activity activity, String path, int target, String source) {
        Uri uri;
        try {
            // The media store copy gives a URI that other apps can read; on an exception or an
            // empty result nothing is shared and no event is posted.
            String inserted = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
                    new File(path).getName(), null);
            if (TextUtils.isEmpty(inserted)) {
                return;
            }
            uri = Uri.parse(inserted);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Targets other than 102 and 103, or no WeChat, leave the component null, so the chooser
        // opens.
        if (isInstalled(activity, "com.tencent.mm")) {
            if (target == TARGET_TIMELINE) {
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            } else if (target == TARGET_WECHAT) {
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            }
        }
        try {
            if (intent.getComponent() != null) {
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, null));
            }
        } catch (Exception e) {
            // If the first start fails, the chooser is tried with the component cleared; a failure
            // here propagates and the event is not posted.
            activity.startActivity(Intent.createChooser(intent.setComponent(null), null));
        }
        EventBus.getDefault().post(new FlashShareEvent(source));
    }

    public static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
