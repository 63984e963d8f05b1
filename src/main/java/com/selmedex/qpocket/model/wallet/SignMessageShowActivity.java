package com.selmedex.qpocket.model.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brilefen.wallet.base.BaseActivity;
import com.google.zxing.WriterException;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import java.nio.charset.StandardCharsets;

import unnamed.QrCodeUtils;

/**
 * Shows a message as a QR code (the JSON, Base64 encoded) for the other device to scan: an
 * unsigned request for a cold wallet, or, on the cold wallet, the signature it made. For a request
 * the user then scans the cold wallet's answer (CaptureSignActivity); its result is handed back to
 * the screen that opened this one.
 */
public class SignMessageShowActivity extends BaseActivity {

    private static final String KEY_MESSAGE = "key_sign_message";
    private static final String KEY_TX = "key_sign_tx_string";
    private static final String KEY_BEAN = "key_sign_bean";
    /**
     * onActivityResult forwards only a result that comes back under this code.
     */
    private static final int REQUEST_SCAN_SIGNATURE = 1002;

    public TransactionBean bean;
    public String txString;

    /** Only shows the message; used by the cold wallet for the signature it made. */
    public static void launch(Activity activity, String message) {
        Intent intent = new Intent(activity, SignMessageShowActivity.class);
        intent.putExtra(KEY_MESSAGE, message);
        activity.startActivity(intent);
    }

    /** A send waiting for a cold signature; the caller hears back under request code 2004. */
    public static void start(Activity activity, String message, String txString, TransactionBean bean) {
        open(activity, message, txString, bean, 2004);
    }

    public static void startBtc(Activity activity, String message, TransactionBean bean) {
        // For Bitcoin the message itself is passed as txString.
        open(activity, message, message, bean, 2004);
    }

    /** A signature asked for by another screen; it gets the signature back under request code 1002. */
    public static void launchForResult(Activity activity, String message, String txString, TransactionBean bean) {
        open(activity, message, txString, bean, 1002);
    }

    private static void open(Activity activity, String message, String txString, TransactionBean bean, int requestCode) {
        Intent intent = new Intent(activity, SignMessageShowActivity.class);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_TX, txString);
        intent.putExtra(KEY_BEAN, bean);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getTitleRes() {
        return R.string.sign_message_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_message_show;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.sign_message_title);
        String message = getIntent().getStringExtra(KEY_MESSAGE);
        txString = getIntent().getStringExtra(KEY_TX);
        bean = getIntent().getParcelableExtra(KEY_BEAN);

        ImageView qrView = findViewById(R.id.sign_message_qr);
        // The QR side is 80% of the screen width, e.g. 800 px on a 1000 px wide screen.
        int size = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        // A null message is encoded as an empty string. NO_WRAP keeps the Base64 on one line, so
        // the QR holds one unbroken string, e.g. "{}" becomes "e30=".
        String content = Base64.encodeToString((message == null ? "" : message).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        try {
            Bitmap bitmap = QrCodeUtils.createQrCode(content, size);
            qrView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        TextView hintView = findViewById(R.id.sign_message_hint);
        TextView actionButton = findViewById(R.id.sign_message_scan);
        // Opened through launch, there is no bean: the hint is hidden and the button just closes
        // the screen.
        if (bean == null) {
            hintView.setVisibility(View.GONE);
            actionButton.setText(R.string.sign_message_done);
            actionButton.setOnClickListener(v -> finish());
        } else {
            actionButton.setText(R.string.sign_message_scan);
            actionButton.setOnClickListener(v -> CaptureSignActivity.startForResult(this, bean, txString));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_SIGNATURE && resultCode == RESULT_OK) {
            // Passes the scanned answer back to the opener unchanged. Any other result leaves this
            // screen open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
