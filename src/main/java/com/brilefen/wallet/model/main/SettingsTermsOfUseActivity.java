/*
 * start puts the type into key_type, and both the title and the page address are chosen from it.
 * Any value other than 1, including a missing extra read as 0, gives the terms of use.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.Intent;

import com.brilefen.wallet.model.transaction.TxWebViewActivity;
import com.selmedex.qpocket.R;

import unnamed.AppConfig;

/**
 * The terms of use (type 0) or the privacy policy (type 1), served from the app's server.
 */
public class SettingsTermsOfUseActivity extends TxWebViewActivity {

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, SettingsTermsOfUseActivity.class);
        intent.putExtra("key_type", type);
        activity.startActivity(intent);
    }

    public final int getType() {
        return getIntent().getIntExtra("key_type", 0);
    }

    @Override
    public int getTitleRes() {
        return getType() == 1 ? R.string.setting_pp_title : R.string.setting_tou_title;
    }

    @Override
    public String getUrl() {
        // For example, type 1 loads baseUrl followed by "privacy", and any other type loads
        // baseUrl followed by "terms".
        return AppConfig.baseUrl + (getType() == 1 ? "privacy" : "terms");
    }
}
