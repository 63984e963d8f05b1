/*
 * Shows the exported secret, which arrives in the key_password extra, in a text view and copies it
 * to the clipboard on tap. type is read from key_type before super.onCreate, so it is already set
 * whenever getTitleRes is called. The hints and title depend on type, and an extra hint is shown
 * for HD wallets.
 */
package com.brilefen.wallet.model.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;

import unnamed.ToastUtils;

/**
 * Shows an exported secret once the password was checked: a private key (type 101) or a keystore
 * (type 102), with a copy button. Screenshots are blocked while it is open.
 */
public class WalletExportSuccessActivity extends BaseActivity {

    public static final int TYPE_KEYSTORE = 102;
    public static final int TYPE_PRIVATE_KEY = 101;

    public int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing key_type means private key, and any value other than 102 is also treated as a
        // private key.
        type = getIntent().getIntExtra("key_type", TYPE_PRIVATE_KEY);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE also keeps the window's content out of the recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public int getTitleRes() {
        return type == TYPE_KEYSTORE ? R.string.export_keystore_title : R.string.export_private_key_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_export_success;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Despite the extra's name, it carries the exported key or keystore text itself.
        String secret = getIntent().getStringExtra("key_password");
        boolean isHd = getIntent().getBooleanExtra("key_is_hd", false);
        if (topBar != null) {
            topBar.setTitle(getTitleRes());
        }
        TextView content = findViewById(R.id.export_content);
        content.setText(secret);
        TextView hint = findViewById(R.id.export_hint);
        hint.setText(type == TYPE_KEYSTORE ? R.string.export_keystore_hint : R.string.export_private_key_hint);
        // The HD hint is shown only when key_is_hd is true; it is false when the extra is missing.
        findViewById(R.id.export_hd_hint).setVisibility(isHd ? View.VISIBLE : View.GONE);
        findViewById(R.id.export_copy).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // The clip has an empty label; the toast appears only when the clipboard service
                // was found.
                cm.setPrimaryClip(ClipData.newPlainText("", secret));
                ToastUtils.show(this, R.string.copy_success);
            }
        });
    }
}
