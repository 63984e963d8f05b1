package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * The phone number last used to log in to the points account, to prefill the login form.
 */
public final class DeviceRegionHelper {

    private DeviceRegionHelper() {
    }

    /** The saved account when it is a phone number, else "". */
    public static String getSavedPhone(Context context) {
        String account = UserSession.get(context).getAccount().account;
        // Null, empty or any non-digit character, a leading "+" included, gives ""; only all-digit
        // accounts prefill.
        if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account)) {
            return "";
        }
        return account;
    }
}
