package com.selmedex.qpocket.model.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.wallet.CreateWalletActivity;
import com.brilefen.wallet.model.wallet.ImportWalletActivity;
import com.selmedex.qpocket.R;

/**
 * Landing page for setting this device up as a cold (offline signing) wallet: create or import a
 * wallet in cold mode. Once one exists the app keeps to cold mode and signs scanned transactions.
 */
public class ColdHomeActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.cold_home_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cold_home;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (topBar != null) {
            topBar.setTitle(R.string.cold_home_title);
        }
        findViewById(R.id.cold_create_wallet).setOnClickListener(v -> open(CreateWalletActivity.class));
        findViewById(R.id.cold_import_wallet).setOnClickListener(v -> open(ImportWalletActivity.class));
    }

    public final void open(Class<?> target) {
        Intent intent = new Intent(this, target);
        // Both the create path and the import path go through here, so both screens always get
        // cold mode set to true.
        intent.putExtra("key_cold_mode", true);
        startActivity(intent);
    }
}
