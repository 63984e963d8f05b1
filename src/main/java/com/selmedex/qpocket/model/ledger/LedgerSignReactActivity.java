/*
 * Hosts the Ledger React page that signs a message or a transaction on the device. Callers use the
 * static starters, which pack device id, coin type, path and payload into a launch bundle, make
 * sure location permission is granted, and start this activity for a result. onCreate hands the
 * bundle to JavaScript as launch options. The JavaScript side answers with a SignMessageEvent:
 * success returns coin type, signature and transaction in the result intent, while failure shows
 * an error panel or a toast.
 */
package com.selmedex.qpocket.model.ledger;

import com.selmedex.qpocket.R;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactRootView;
import com.google.protobuf.InvalidProtocolBufferException;
import com.selmedex.qpocket.react.BaseReactActivity;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityDelegate;
import unnamed.ChannelUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.HexUtils;
import unnamed.PermissionHelper;
import unnamed.PermissionMessageUtils;
import unnamed.ReactHostManager;
import unnamed.SignMessageEvent;
import unnamed.ToastUtils;
import unnamed.TransactionParser;

public class LedgerSignReactActivity extends BaseReactActivity {
    public ReactHostManager reactDelegate;

    public String coinType;

    /**
     * Set only for coin "195", holding the caller's original hex; it is returned in place of the
     * transaction JavaScript sends back.
     */
    public String rawTx;

    public View signingView;
    public View errorView;
    public TextView errorTitle;
    public TextView errorMessage;

    @Override
    public ActivityDelegate createDelegate() {
        reactDelegate = new ReactHostManager(this, getDefaultPageName());
        return reactDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        Bundle options = getIntent().getBundleExtra("launch_options");
        if (options != null) {
            coinType = options.getString("coinType");
            String tx = options.getString("signRawTx");
            // For "195", JavaScript receives only the hex of the parsed transaction's raw-data
            // part, while rawTx keeps the full original. If parsing fails, the bundle keeps the
            // original hex and rawTx is still set.
            if (TextUtils.equals("195", coinType) && !TextUtils.isEmpty(tx)) {
                rawTx = tx;
                try {
                    options.putString("signRawTx", HexUtils.encode(TransactionParser.parseFrom(HexUtils.hexToBytes(tx)).getRawData().toByteArray()));
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        }

        View container = LayoutInflater.from(this).inflate(R.layout.activity_ledger_sign_react, null);
        ReactRootView reactRootView = container.findViewById(R.id.react_root);
        reactDelegate.attachRootView(container, reactRootView);
        // Set after the rewrite above, so the React page sees the replaced signRawTx.
        reactDelegate.setLaunchOptions(options);

        super.onCreate(savedInstanceState);

        PermissionHelper permissionHelper = new PermissionHelper(this);
        // Only finishes; the starters below request the permission before launching.
        if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            finish();
        }

        TextView title = findViewById(R.id.status_text);
        title.setText(String.format(getString(R.string.ledger_confirm_on_device), getCoinName()));

        View backButton = findViewById(R.id.button_cancel);
        backButton.setOnClickListener(v -> finish());

        signingView = findViewById(R.id.signing_view);

        errorView = findViewById(R.id.sign_error_view);
        errorTitle = findViewById(R.id.error_title);
        errorMessage = findViewById(R.id.error_message);
        View confirmButton = findViewById(R.id.error_confirm);
        confirmButton.setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public int getTitleRes() {
        // Zero means no title resource.
        return 0;
    }

    @Override
    public String getDefaultPageName() {
        return "QPocketLedger";
    }

    public static void startWithBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, LedgerSignReactActivity.class);
        intent.putExtra("launch_options", bundle);
        // Uses the same request code 2020 as LedgerReactActivity.start.
        activity.startActivityForResult(intent, 2020);
    }

    public static void startSignMessage(FragmentActivity activity, String deviceId, String coinType, String path, String signMessage) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("deviceId", deviceId);
        launchOptions.putString("coinType", coinType);
        launchOptions.putString("path", path);
        launchOptions.putString("signMessage", signMessage);

        checkPermissionAndStart(activity, launchOptions);
    }

    public static void startSignTx(FragmentActivity activity, String deviceId, String coinType, String path, String signRawTx, String token) {
        // An empty change path means changePath is left out of the bundle entirely.
        startSignTxWithChange(activity, deviceId, coinType, path, signRawTx, token,"");
    }

    public static void startSignTxWithChange(FragmentActivity activity, String deviceId, String coinType, String path, String signRawTx, String token, String changePath) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("deviceId", deviceId);
        launchOptions.putString("coinType", coinType);
        launchOptions.putString("path", path);
        launchOptions.putString("signRawTx", signRawTx);
        // Token and change path are added only when non-empty, so JavaScript sees the keys absent
        // rather than empty.
        if (!TextUtils.isEmpty(token)) {
            launchOptions.putString("contractAddress", token);
        }
        if (!TextUtils.isEmpty(changePath)) {
            launchOptions.putString("changePath", changePath);
        }
        checkPermissionAndStart(activity, launchOptions);
    }

    public static void checkPermissionAndStart(FragmentActivity activity, Bundle bundle) {
        // When Ledger is unavailable, only a toast is shown and nothing starts.
        if (ChannelUtils.isLedgerUnavailable()) {
            ToastUtils.showLongToastRes(activity, R.string.ledger_unavailable);
            return;
        }

        PermissionHelper permissionHelper = new PermissionHelper(activity);
        if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Both location permissions are requested, and the activity starts only if the request
            // succeeds; a denial shows the denied message built for coarse location.
            permissionHelper.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(result -> {
                        if (result) {
                            startWithBundle(activity, bundle);
                        } else {
                            String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                            ToastUtils.showToast(activity, PermissionMessageUtils.getDeniedMessage(activity.getApplicationContext(), permission));
                        }
                    });
        } else {
            startWithBundle(activity, bundle);
        }
    }


    public final String getCoinName() {
        switch (coinType) {
            case "195": return getString(R.string.coin_tron);
            case "60": return getString(R.string.coin_ethereum);
            case "0": return getString(R.string.coin_bitcoin);
            default: return getString(R.string.coin_quarkchain);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventSignMessage(SignMessageEvent event) {
        // A non-empty error means failure. A recognized error swaps the signing view for the error
        // panel, which the user closes; an unrecognized one toasts and finishes without setResult,
        // so the caller gets RESULT_CANCELED.
        if (!TextUtils.isEmpty(event.getError())) {
            int error = LedgerModule.parseError(event.getError(), true);
            if (error != -1) {
                signingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorTitle.setText(R.string.ledger_sign_failed_title);
                errorMessage.setText(error);
            } else {
                ToastUtils.showToastRes(this, R.string.ledger_sign_failed);
                finish();
            }
        } else {
            // The launch intent is reused as the result, so the caller also gets its original
            // launch_options extra back.
            Intent intent = getIntent();
            String signData = event.getSignature();
            String signTx = event.getTx();
            intent.putExtra("key_coin_type", coinType);
            intent.putExtra("key_sign_data", signData);
            // Coin "0" returns the literal "noData" as the transaction; other coins return rawTx
            // when set, and otherwise the transaction from JavaScript.
            if (TextUtils.equals(coinType, "0")) {
                intent.putExtra("key_sign_tx", "noData");
            } else {
                String tx = !TextUtils.isEmpty(rawTx) ? rawTx : signTx;
                intent.putExtra("key_sign_tx", tx);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
