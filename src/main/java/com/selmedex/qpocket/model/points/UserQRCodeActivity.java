/*
 * Builds the invite link from the configured landing URL and the account's invite code, then shows
 * it three ways: as a QR image, as the code text and as the link. A tap on the link copies it to
 * the clipboard.
 */
package com.selmedex.qpocket.model.points;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilefen.wallet.base.BaseActivity;
import com.google.zxing.WriterException;
import com.selmedex.qpocket.R;

import unnamed.AppConfig;
import unnamed.UserSession;
import unnamed.QrCodeUtils;
import unnamed.ToastUtils;

/**
 * The user's invite as a QR code, with the invite code and link below it; a tap on the link
 * copies it.
 */
public class UserQRCodeActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserQRCodeActivity.class));
    }

    @Override
    public int getTitleRes() {
        return R.string.user_invite;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_qrcode;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.user_invite);
        String inviteCode = UserSession.get(getApplicationContext()).getAccount().inviteCode;
        // The code goes after a hash fragment, so it is not sent to the server in the page
        // request.
        String link = AppConfig.inviteLandingUrl + "#/?invitecode=" + inviteCode;

        ImageView qrView = findViewById(R.id.user_qrcode_image);
        try {
            // The QR side is 70% of the screen width, e.g. 756 px on a screen 1080 px wide. If
            // encoding fails the image stays empty and the texts still show.
            qrView.setImageBitmap(QrCodeUtils.createQrCode(link, (int) (getResources().getDisplayMetrics().widthPixels * 0.7f)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.user_qrcode_code)).setText(getString(R.string.user_invite_code, inviteCode));
        TextView linkView = findViewById(R.id.user_qrcode_link);
        linkView.setText(link);
        linkView.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service nothing is copied and no toast appears.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("invite", link));
                ToastUtils.showToast(this, R.string.user_invite_link_copied);
            }
        });
    }
}
