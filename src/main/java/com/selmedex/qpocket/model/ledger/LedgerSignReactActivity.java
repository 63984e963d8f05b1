package com.selmedex.qpocket.model.ledger;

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
import unnamed.EventDispatcher;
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
        EventDispatcher.getDefault().register(this);

        Bundle options = getIntent().getBundleExtra("launch_options");
        if (options != null) {
            coinType = options.getString("coinType");
            String tx = options.getString("signRawTx");
            // For coin type "195" the original hex is kept in rawTx for the result, while the
            // React page gets only the inner transaction bytes that the parser takes from it.
            if (TextUtils.equals("195", coinType) && !TextUtils.isEmpty(tx)) {
                rawTx = tx;
                try {
                    options.putString("signRawTx", HexUtils.encode(TransactionParser.parse(HexUtils.decode(tx)).getTransaction().toByteArray()));
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        }

        View container = LayoutInflater.from(this).inflate(2131492920, null);
        ReactRootView reactRootView = (ReactRootView) container.findViewById(2131297077);
        reactDelegate.attachRootView(container, reactRootView);
        // Options are set after the possible rewrite above, so the React page sees the converted
        // transaction.
        reactDelegate.setLaunchOptions(options);

        super.onCreate(savedInstanceState);

        PermissionHelper permissionHelper = new PermissionHelper(this);
        // As with the address screen, it finishes without permission but the rest of onCreate
        // still runs.
        if (!permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            finish();
        }

        TextView title = findViewById(2131296564);
        title.setText(String.format(getString(2131755453), getCoinName()));

        View backButton = findViewById(2131296978);
        backButton.setOnClickListener(v -> finish());

        signingView = findViewById(2131296559);

        errorView = findViewById(2131296558);
        errorTitle = findViewById(2131296589);
        errorMessage = findViewById(2131296590);
        View confirmButton = findViewById(2131296592);
        confirmButton.setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventDispatcher.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public String getDefaultPageName() {
        return "QPocketLedger";
    }

    public static void startWithBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, LedgerSignReactActivity.class);
        intent.putExtra("launch_options", bundle);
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
        // An empty change path is left out of the bundle, same as having no change path.
        startSignTxWithChange(activity, deviceId, coinType, path, signRawTx, token,"");
    }

    public static void startSignTxWithChange(FragmentActivity activity, String deviceId, String coinType, String path, String signRawTx, String token, String changePath) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("deviceId", deviceId);
        launchOptions.putString("coinType", coinType);
        launchOptions.putString("path", path);
        launchOptions.putString("signRawTx", signRawTx);
        if (!TextUtils.isEmpty(token)) {
            launchOptions.putString("contractAddress", token);
        }
        if (!TextUtils.isEmpty(changePath)) {
            launchOptions.putString("changePath", changePath);
        }
        checkPermissionAndStart(activity, launchOptions);
    }

    public static void checkPermissionAndStart(FragmentActivity activity, Bundle bundle) {
        // Stops early with a toast when Ledger is not available, before asking for any permission.
        if (ChannelUtils.isLedgerUnavailable()) {
            ToastUtils.showLongToastRes(activity, 2131755426);
            return;
        }

        PermissionHelper permissionHelper = new PermissionHelper(activity);
        if (!permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Asks for both coarse and fine location; the screen opens only when the request is
            // granted.
            permissionHelper.requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(result -> {
                        if (result) {
                            startWithBundle(activity, bundle);
                        } else {
                            String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                            ToastUtils.showToast(activity, PermissionMessageUtils.buildMessage(activity.getApplicationContext(), permission));
                        }
                    });
        } else {
            startWithBundle(activity, bundle);
        }
    }


    public final String getCoinName() {
        switch (coinType) {
            case "195": return getString(2131755421);
            case "60": return getString(2131755409);
            case "0": return getString(2131755109);
            default: return getString(2131755419);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventSignMessage(SignMessageEvent event) {
        if (!TextUtils.isEmpty(event.getError())) {
            int error = LedgerModule.parseError(event.getError(), true);
            // A known device error keeps the screen open with an explanation; an unknown one shows
            // a toast and closes without a result.
            if (error != -1) {
                signingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorTitle.setText(2131755432);
                errorMessage.setText(error);
            } else {
                ToastUtils.showToastRes(this, 2131755452);
                finish();
            }
        } else {
            Intent intent = getIntent();
            String signData = event.getSignature();
            String signTx = event.getTx();
            intent.putExtra("key_coin_type", coinType);
            intent.putExtra("key_sign_data", signData);
            // For coin type "0" no transaction is returned, only the signature, and the tx extra
            // is set to a fixed placeholder.
            if (TextUtils.equals(coinType, "0")) {
                intent.putExtra("key_sign_tx", "noData");
            } else {
                // The hex kept before conversion is preferred, so the caller gets its original
                // transaction back and not the inner bytes.
                String tx = !TextUtils.isEmpty(rawTx) ? rawTx : signTx;
                intent.putExtra("key_sign_tx", tx);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
