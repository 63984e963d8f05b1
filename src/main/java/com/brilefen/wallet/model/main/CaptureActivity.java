/*
 * Scans QR codes from the camera or from a picked gallery image and turns the decoded text into a
 * payment recipient, which is either returned to the caller, opened in the transaction screen or
 * handed to the add-token screen. Launcher methods set intent extras, and onCreate reads them into
 * fields: account type, wallet, expected token address and the for-result, only-scan and watch
 * flags. These fields steer each later branch. handleScannedText sends each decoded string to
 * watch-mode validation, to one of three URI parsers, to a JSON reader or to bare-address
 * validation, and the parsers may raise dialogs for adding a token or switching network.
 * Rejections show a toast or dialog and schedule spotting to resume one second later, and the
 * camera runs between onStart and onStop.
 */
package com.brilefen.wallet.model.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.zxing.Result;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.transaction.TransactionCreateActivity;
import com.brilefen.wallet.rx.NetworkChangeEvent;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressFormatValidator;
import unnamed.PermissionHelper;
import unnamed.PermissionMessageUtils;
import unnamed.AddressFormatter;
import org.greenrobot.eventbus.EventBus;
import unnamed.SegWitAddressUtil;
import unnamed.UnitConverter;
import unnamed.AppPrefs;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.TokenDao;
import unnamed.AddressValidator;
import unnamed.ConfirmDialog;
import unnamed.QrDecoder;

/**
 * Implements the scanner view's delegate, so camera decode results arrive through
 * onScanQRCodeSuccess and camera failures through onScanQRCodeOpenCameraError once onCreate
 * registers this activity with setDelegate.
 */
public class CaptureActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * Bound in onCreate; the lifecycle methods start, stop and destroy it, and restartScanDelayed
     * resumes spotting on it.
     */
    public ZBarView scanView;
    /**
     * Tracks torch state locally because toggleFlash decides which way to switch from this flag
     * rather than by asking the view; it starts false with the torch off.
     */
    public boolean flashOn;
    /**
     * Set from key_capture_for_result. When true, a found address goes back to the caller as a
     * result instead of opening the transaction screen, and matchesTokenAddress enforces the
     * expected token.
     */
    public boolean forResult;
    /**
     * When true, the URI handlers return only the address part and skip the amount, token and
     * network parameters.
     */
    public boolean onlyScan;
    /**
     * Watch mode accepts only a bare address and returns it; URI and JSON forms are not tried in
     * this mode.
     */
    public boolean watchOnly;
    /**
     * Passed through to AddTokenActivity; null when launched without key_wallet, as by
     * startForScan and startForWatch.
     */
    public QWWallet wallet;
    /**
     * Chain selector read from the intent: 1 is checked with isValidQkcAddress, 2 as Ethereum, 3
     * as Tron and 4 as Bitcoin; startForScan and startForTokenScan map 5 to 4 before storing it.
     */
    public int accountType;
    /**
     * Token contract the caller expects; matchesTokenAddress replaces it with its lowercase form,
     * and a null value becomes an empty string.
     */
    public String tokenAddress;
    public TextView flashLabel;
    /**
     * Pending gallery-image decode, kept so onStop can dispose it and its callback does not run
     * after the activity stops.
     */
    public io.reactivex.disposables.Disposable decodeSubscription;

    /**
     * Launches a plain scan whose address comes back to the caller's onActivityResult under
     * request code 2014. Both only-scan and for-result are set, so URI parameters are ignored and
     * the transaction screen is never opened.
     */
    public static void startForScan(Activity activity, int accountType) {
        accountType = accountType == 5 ? 4: accountType;
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("key_account_type", accountType);
        intent.putExtra("key_capture_only_scan", true);
        intent.putExtra("key_capture_for_result", true);
        activity.startActivityForResult(intent, 2014);
    }

    /**
     * Launches a for-result scan tied to one token: a URI whose contractAddress differs from
     * tokenAddress, ignoring case, gets the scan-failed dialog. Only-scan is not set, so amount
     * and network parameters are honoured.
     */
    public static void startForTokenScan(Activity activity, QWWallet wallet, String tokenAddress, int accountType) {
        accountType = accountType == 5 ? 4: accountType;
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("key_account_type", accountType);
        intent.putExtra("key_wallet", wallet);
        intent.putExtra("key_token_address", tokenAddress);
        intent.putExtra("key_capture_for_result", true);
        activity.startActivityForResult(intent, 2014);
    }

    /**
     * Starts from a fragment so the result is delivered to that fragment with code 2014. Unlike
     * the other launchers, type 5 is passed unchanged, and watch mode accepts SegWit addresses for
     * it.
     */
    public static void startForWatch(Fragment fragment, Activity activity, int accountType) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("key_account_type", accountType);
        intent.putExtra("key_capture_watch", true);
        fragment.startActivityForResult(intent, 2014);
    }

    /**
     * Routes one decoded string by its form: watch mode first, then the ethereum:, brilefen: and
     * tron: URI schemes, then a JSON object, then a bare address. Every branch that reports an
     * error falls through to restartScanDelayed. Branches that finish or hand off to a handler
     * return before it.
     */
    public void handleScannedText(String result) {
        // Null and empty text both fail here, before any prefix check dereferences the string.
        if (TextUtils.isEmpty(result)) {
            ToastUtils.showResToast(this, R.string.error_invalid_qr);
        } else if (watchOnly) {
            // Type -1 accepts an address of any supported chain; any other type checks only its
            // own validator.
            if (accountType != -1) {
                // A SegWit address passes only for a Bitcoin account type.
                if ((accountType == 1 && AddressFormatter.isValidQkcAddress(result))
                        || (accountType == 3 && AddressFormatValidator.isValidTronAddress(result))
                        || (accountType == 2 && AddressValidator.isValidEthereumAddress(result))
                        || (accountType == 4 && SegWitAddressUtil.isValidBitcoinAddress(result))
                        || ((accountType == 4 || accountType == 5) && SegWitAddressUtil.isValidSegWitAddress(result))) {
                    Intent intent = getIntent();
                    intent.putExtra("wallet_address", result);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                } else {
                    ToastUtils.showToast(this, buildErrorMessage());
                }
            } else {
                if (AddressFormatter.isValidQkcAddress(result)
                        || AddressFormatValidator.isValidTronAddress(result)
                        || AddressValidator.isValidEthereumAddress(result)
                        || SegWitAddressUtil.isValidBitcoinAddress(result)
                        || SegWitAddressUtil.isValidSegWitAddress(result)) {
                    Intent intent = getIntent();
                    intent.putExtra("wallet_address", result);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                } else {
                    ToastUtils.showResToast(this, R.string.error_invalid_address);
                }
            }
        } else if (result.startsWith("ethereum:")) {
            if (accountType == 2) {
                handleEthereumUri(result);
                return;
            } else {
                ToastUtils.showToast(this, buildErrorMessage());
            }
        } else if (result.startsWith("brilefen:")) {
            if (accountType == 1) {
                handleBrilefenUri(result);
                return;
            } else {
                ToastUtils.showToast(this, buildErrorMessage());
            }
        } else if (result.startsWith("tron:")) {
            if (accountType == 3) {
                handleTronUri(result);
                return;
            } else {
                ToastUtils.showToast(this, buildErrorMessage());
            }
        } else if (result.startsWith("{")) {
            try {
                JSONObject qrJson = new JSONObject(result);
                String address = qrJson.getString("address");
                switch (accountType) {
                    case 1:
                        if (!AddressFormatter.isValidQkcAddress(address)) {
                            // showInvalidAddressError already schedules the restart, so returning
                            // here avoids a second restart at the end of the method.
                            showInvalidAddressError();
                            return;
                        }
                        break;
                    case 2:
                        if (!AddressValidator.isValidEthereumAddress(address)) {
                            showInvalidAddressError();
                            return;
                        }
                        break;
                    case 3:
                        if (!AddressFormatValidator.isValidTronAddress(address)) {
                            showInvalidAddressError();
                            return;
                        }
                        break;
                    default:
                        showInvalidAddressError();
                        return;
                }
                returnOrOpenTransfer(address, null);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A bare address must belong to the current type; unlike watch mode, SegWit addresses
            // are not accepted here and type -1 matches nothing.
            if ((accountType == 1 && AddressFormatter.isValidQkcAddress(result))
                || (accountType == 3 && AddressFormatValidator.isValidTronAddress(result))
                || (accountType == 2 && AddressValidator.isValidEthereumAddress(result))
                || (accountType == 4 && SegWitAddressUtil.isValidBitcoinAddress(result))) {
                returnOrOpenTransfer(result, null);
                return;
            } else {
                ToastUtils.showToast(this, buildErrorMessage());
            }
        }
        // Reached only by the error branches; every success path has already returned after
        // finishing or handing off to a handler.
        restartScanDelayed();
    }

    /**
     * Returns true when the token is not stored locally or is stored under another chain id, which
     * makes callers offer to add it. Example: a token stored with chain 3 checked against chain 1
     * gives true. A new TokenDao is created on each call.
     */
    public final boolean isChainMismatch(String tokenContract, int scannedChainId) {
        TokenDao tokenDao = new TokenDao(getApplicationContext());
        QWToken existingToken = tokenDao.findByAddress(tokenContract);
        return existingToken == null || existingToken.getChainId() != scannedChainId;
    }

    /**
     * Returns true outside for-result mode, so a free scan allows any token. Otherwise both
     * addresses are lowercased and compared, with null treated as empty: "0xAbC" matches "0xabc",
     * and null matches "".
     */
    public final boolean matchesTokenAddress(String scannedTokenAddress) {
        if (!forResult) {
            return true;
        }
        if (scannedTokenAddress == null) {
            scannedTokenAddress = "";
        }
        String normalizedAddress = scannedTokenAddress.toLowerCase();
        if (tokenAddress == null) {
            tokenAddress = "";
        }
        // Writing the lowercased value back into the field means later calls compare against the
        // normalized form.
        tokenAddress = tokenAddress.toLowerCase();
        return TextUtils.equals(normalizedAddress, tokenAddress);
    }

    public final void showDecodeFailed() {
        ToastUtils.showResToast(this, R.string.error_invalid_qr);
    }

    /**
     * Gallery decode callback, run on the main thread; null means the image held no readable code.
     * The result's text is then routed exactly like a camera scan.
     */
    public final void onDecodedResult(com.google.zxing.Result result) {
        if (result == null) {
            showDecodeFailed();
            return;
        }
        String resultText = result.toString();
        handleScannedText(resultText);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    /**
     * A camera open failure is reported to the user; the camera is started again in onStart.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showErrorToast(this, PermissionMessageUtils.getDeniedMessage(getApplicationContext(),
                new String[]{Manifest.permission.CAMERA}));
    }

    @Override
    public void onScanQRCodeSuccess(String data) {
        // Exceptions thrown while routing, such as Integer.parseInt on a non-numeric decimal
        // parameter in the URI handlers, are printed and swallowed so the activity stays up.
        try {
            handleScannedText(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2008 is the request code used by openImagePicker; any other code reaches only the
        // superclass.
        if (requestCode == 2008) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    String authorization = null;
                    // Asks the media provider for the DATA column, the picked image's file path,
                    // which is what QrDecoder.decode takes.
                    String[] pathArr = {MediaStore.Images.Media.DATA};
                    Cursor cursor = null;
                    try {
                        // Any query failure is swallowed and leaves authorization null, so no
                        // decode starts; the finally block closes the cursor on every path.
                        cursor = getContentResolver().query(uri, pathArr, null, null, null);
                        if (cursor != null) {
                            // Only the first row is read, since a single picked item is expected.
                            cursor.moveToFirst();
                            authorization = cursor.getString(cursor.getColumnIndex(pathArr[0]));
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }

                    if (!TextUtils.isEmpty(authorization)) {
                        // Copied into a local because the lambda needs an effectively final
                        // variable.
                        String path = authorization;
                        // Decoding runs on the io scheduler and reports on the main thread; a
                        // thrown error and a null result both end in the invalid-QR toast.
                        decodeSubscription = Single.fromCallable(() -> QrDecoder.decode(path))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onDecodedResult, e -> showDecodeFailed());
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is read once here. Absent boolean flags default to false, and an absent
        // wallet or token address is null.
        wallet = getIntent().getParcelableExtra("key_wallet");
        // A missing key_account_type defaults to 0, which matches no chain. Only watch mode's else
        // branch (any chain) and buildErrorMessage (BrileFen text) still act on it.
        accountType = getIntent().getIntExtra("key_account_type", 0);
        tokenAddress = getIntent().getStringExtra("key_token_address");
        forResult = getIntent().getBooleanExtra("key_capture_for_result", false);
        onlyScan = getIntent().getBooleanExtra("key_capture_only_scan", false);
        watchOnly = getIntent().getBooleanExtra("key_capture_watch", false);
        scanView = findViewById(R.id.scan_view);
        // Registers this activity so decode results reach onScanQRCodeSuccess and camera failures
        // reach onScanQRCodeOpenCameraError.
        scanView.setDelegate(this);
    }

    @Override
    public void onDestroy() {
        // Releases the scanner before the base class tears the activity down.
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Camera and spotting start each time the activity becomes visible, pairing with
        // stopCamera in onStop.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        scanView.stopCamera();
        // Disposing an in-flight gallery decode keeps its callback from running after stop; the
        // field is then cleared so a later check sees no pending work.
        if (decodeSubscription != null && !decodeSubscription.isDisposed()) {
            decodeSubscription.dispose();
            decodeSubscription = null;
        }
        super.onStop();
    }

    @Override
    public int getTitleRes() {
        return R.string.capture_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_capture;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The top bar's right action opens the gallery through the permission check; content is
        // white on a transparent bar.
        topBar.setTitle(R.string.capture_title);
        topBar.setRightText(R.string.capture_image);
        topBar.setRightTextClickListener(v -> pickImageWithPermission());
        topBar.setContentColor(Color.WHITE);
        topBar.setBackgroundColor(Color.TRANSPARENT);

        // flashLabel is assigned here, and restartScanDelayed posts through it, so that method
        // relies on initData having run.
        flashLabel = findViewById(R.id.flash_label);
        flashLabel.setOnClickListener(view -> toggleFlash());
    }

    public final void toggleFlash() {
        if (scanView == null) {
            return;
        }

        // The label names the action the next tap will perform, so it shows open_flash once the
        // torch is off. Bounds are set because setCompoundDrawables draws with the drawable's
        // current bounds, unlike setCompoundDrawablesWithIntrinsicBounds.
        if (flashOn) {
            flashLabel.setText(R.string.open_flash);
            Drawable drawableOn = getResources().getDrawable(R.drawable.flash_light_off);
            drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), drawableOn.getIntrinsicHeight());
            flashLabel.setCompoundDrawables(null, drawableOn, null, null);
            scanView.closeFlashlight();
            flashOn = false;
        } else {
            flashLabel.setText(R.string.close_flash);
            Drawable drawableOn = getResources().getDrawable(R.drawable.flash_light_on);
            drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), drawableOn.getIntrinsicHeight());
            flashLabel.setCompoundDrawables(null, drawableOn, null, null);
            scanView.openFlashlight();
            flashOn = true;
        }
    }

    // resume scanning one second later
    public void restartScanDelayed() {
        // Posting through a view runs the restart on the main thread after 1000 ms.
        flashLabel.postDelayed(() -> {
            scanView.startSpot();
        }, 1000);
    }

    public final void handleEthereumUri(String result) {
        // Strips the 9-character "ethereum:" prefix. A remainder that is itself a valid address
        // needs no parameter parsing.
        String ethereumUri = result.substring(9);
        if (AddressValidator.isValidEthereumAddress(ethereumUri)) {
            returnOrOpenTransfer(ethereumUri, null);
            return;
        }

        // Parameters start at the first "?", or at the first "&" when there is no "?". With
        // neither, position is -1, Math.max turns it into 0 and the address part is empty.
        // Example: "0xAb…?amount=2" splits into "0xAb…" and "amount=2".
        int position = ethereumUri.indexOf("?");
        if (position == -1) {
            position = ethereumUri.indexOf("&");
        }
        String addressPortion = ethereumUri.substring(0, Math.max(0, position));
        if (AddressValidator.isValidEthereumAddress(addressPortion)) {
            // Only-scan callers want just the recipient, so the parameters are ignored.
            if (onlyScan) {
                returnOrOpenTransfer(addressPortion, null);
                return;
            }
            String paramsPortion = ethereumUri.substring(position + 1);
            String[] params = paramsPortion.split("&");
            String chainId = "";
            String networkIdParam = "";
            String balance = "";
            String decimal = "";
            String value = "";
            // Unrecognized keys are skipped. The contractAddress value goes into chainId and is
            // used below as a token address; the value parameter goes into decimal, and the
            // decimal parameter goes into value.
            for (String param : params) {
                if (param.startsWith("contractAddress=")) {
                    chainId = param.substring("contractAddress=".length());
                } else if (param.startsWith("networkId=")) {
                    networkIdParam = param.substring("networkId=".length());
                } else if (param.startsWith("amount=")) {
                    balance = param.substring("amount=".length());
                } else if (param.startsWith("value=")) {
                    decimal = param.substring("value=".length());
                } else if (param.startsWith("decimal=")) {
                    value = param.substring("decimal=".length());
                }
            }

            // When both value and decimal parameters are present they replace amount: the decimal
            // parameter sets the precision and the value parameter is formatted. Example: value=15
            // and decimal=2 give precision 2 applied to "15" by formatAmount. A non-numeric
            // decimal parameter makes parseInt throw.
            if (!TextUtils.isEmpty(decimal) && !TextUtils.isEmpty(value)) {
                UnitConverter.Mode mode = UnitConverter.Mode.ADJUST;
                mode.setPrecision(Integer.parseInt(value));
                balance = AddressFormatter.formatAmount(decimal,mode);
            }

            if (!TextUtils.isEmpty(chainId)) {
                // In for-result mode a token other than the expected one stops here with a dialog
                // that resumes scanning when dismissed.
                if (!matchesTokenAddress(chainId)) {
                    showScanFailedDialog();
                    return;
                }
                // An absent or unparseable networkId gives -1, meaning no network was requested;
                // any other id outside 1, 3, 4 and 42 is rejected.
                int networkId = parseChainId(networkIdParam);
                if (networkId != -1 && networkId != 1 && networkId != 42 && networkId != 3 && networkId != 4) {
                    //not supported network id
                    showInvalidAddressError();
                    return;
                }

                //network id in uri differs from the current network
                if (networkId != -1 && AppConfig.chainId != networkId) {
                    showNetworkSwitchDialog(networkId, addressPortion, chainId, balance);
                    return;
                }
                // The lookup uses the current chain, so a token not stored for it leads to an
                // add-token prompt rather than a transfer.
                if (isChainMismatch(chainId, (int) AppConfig.chainId)) {
                    // With no requested network and a current chain other than 1, the prompt names
                    // the current network; for example, chain 3 gives "Ropsten testnet".
                    if (networkId == -1 && AppConfig.chainId != 1) {
                        //no network id in uri and is not mainnet
                        showAddTokenForNetwork(addressPortion, chainId, getEthereumNetworkName((int) AppConfig.chainId));
                        return;
                    }
                    showAddTokenDialog(addressPortion, chainId);
                } else {
                    openTransferPage(addressPortion, chainId, balance);
                }
            } else {
                // Without a token the same network checks apply, and then the plain address and
                // amount are returned or opened.
                int networkId = parseChainId(networkIdParam);
                if (networkId != -1 && networkId != 1 && networkId != 42 && networkId != 3 && networkId != 4) {
                    //not supported network id
                    showInvalidAddressError();
                    return;
                }
                //network id in uri differs from the current network
                if (networkId != -1 && AppConfig.chainId != networkId) {
                    showNetworkSwitchDialog(networkId, addressPortion, "", balance);
                    return;
                }
                returnOrOpenTransfer(addressPortion, balance);
            }
            // Every outcome for a valid address part ends here without a restart, because the
            // dialogs and finish handle the next step.
            return;
        } else {
            // The address part failed validation, which includes the empty part produced when
            // there was no separator.
            ToastUtils.showToast(this, buildErrorMessage());
        }
        restartScanDelayed();
    }

    /**
     * Same parsing as the ethereum handler: substring(9) strips "brilefen:". Only chain ids 1
     * and 255 are accepted.
     */
    public final void handleBrilefenUri(String result) {
        String brilefenUri = result.substring(9);
        // As in the Ethereum handler, a remainder that validates as a whole needs no parameter
        // parsing.
        if (AddressFormatter.isValidQkcAddress(brilefenUri)) {
            returnOrOpenTransfer(brilefenUri, null);
            return;
        }

        int position = brilefenUri.indexOf("?");
        if (position == -1) {
            position = brilefenUri.indexOf("&");
        }
        String addressPortion = brilefenUri.substring(0, Math.max(0, position));
        if (AddressFormatter.isValidQkcAddress(addressPortion)) {
            if (onlyScan) {
                returnOrOpenTransfer(addressPortion, null);
                return;
            }
            String paramsPortion = brilefenUri.substring(position + 1);
            String[] params = paramsPortion.split("&");
            String chainId = "";
            String networkIdParam = "";
            String balance = "";
            String decimal = "";
            String value = "";
            for (String param : params) {
                if (param.startsWith("contractAddress=")) {
                    chainId = param.substring("contractAddress=".length());
                } else if (param.startsWith("networkId=")) {
                    networkIdParam = param.substring("networkId=".length());
                } else if (param.startsWith("amount=")) {
                    balance = param.substring("amount=".length());
                } else if (param.startsWith("value=")) {
                    decimal = param.substring("value=".length());
                } else if (param.startsWith("decimal=")) {
                    value = param.substring("decimal=".length());
                }
            }

            if (!TextUtils.isEmpty(decimal) && !TextUtils.isEmpty(value)) {
                UnitConverter.Mode mode = UnitConverter.Mode.ADJUST;
                mode.setPrecision(Integer.parseInt(value));
                balance = AddressFormatter.formatAmount(decimal,mode);
            }

            if (!TextUtils.isEmpty(chainId)) {
                if (!matchesTokenAddress(chainId)) {
                    showScanFailedDialog();
                    return;
                }
                int networkId = parseChainId(networkIdParam);
                if (networkId != -1 && networkId != 1 && networkId != 255) {
                    //not supported network id
                    showInvalidAddressError();
                    return;
                }

                //network id in uri differs from the current network
                if (networkId != -1 && AppConfig.networkId.intValue() != networkId) {
                    showNetworkSwitchDialog(networkId, addressPortion, chainId, balance);
                    return;
                }
                // BrileFen token lookups use the current qkcChainId.
                if (isChainMismatch(chainId, AppConfig.networkId.intValue())) {
                    // Conversion happens only on this add-token path, so matchesTokenAddress and
                    // the lookup above see the token as scanned, while the add-token screens get
                    // the converted form.
                    if (AddressFormatter.needsConversion(chainId)) {
                        chainId = AddressFormatter.convertAddress(chainId);
                    }
                    // With no requested network and a current network other than 1, for example
                    // 255, the prompt names "devnet testnet".
                    if (networkId == -1 && AppConfig.networkId.intValue() != 1) {
                        //no network id in uri and is not mainnet
                        showAddTokenForNetwork(addressPortion, chainId, getBrilefenNetworkName(AppConfig.networkId.intValue()));
                        return;
                    }
                    showAddTokenDialog(addressPortion, chainId);
                } else {
                    openTransferPage(addressPortion, chainId, balance);
                }
            } else {
                int networkId = parseChainId(networkIdParam);
                if (networkId != -1 && networkId != 1 && networkId != 255) {
                    //not supported network id
                    showInvalidAddressError();
                    return;
                }
                //network id in uri differs from the current network
                if (networkId != -1 && AppConfig.networkId.intValue() != networkId) {
                    showNetworkSwitchDialog(networkId, addressPortion, "", balance);
                    return;
                }
                returnOrOpenTransfer(addressPortion, balance);
            }
            return;
        } else {
            ToastUtils.showToast(this, buildErrorMessage());
        }
        restartScanDelayed();
    }

    public final void handleTronUri(String result) {
        // Strips the 5-character "tron:" prefix.
        String tronUri = result.substring(5);
        if (AddressFormatValidator.isValidTronAddress(tronUri)) {
            returnOrOpenTransfer(tronUri, null);
            return;
        }

        int position = tronUri.indexOf("?");
        if (position == -1) {
            position = tronUri.indexOf("&");
        }
        String addressPortion = tronUri.substring(0, Math.max(0, position));
        if (AddressFormatValidator.isValidTronAddress(addressPortion)) {
            if (onlyScan) {
                returnOrOpenTransfer(addressPortion, null);
                return;
            }
            String paramsPortion = tronUri.substring(position + 1);
            String[] params = paramsPortion.split("&");
            String chainId = "";
            String balance = "";
            String decimal = "";
            String value = "";
            // No networkId key is read here, so a networkId parameter is ignored and no network
            // switch is offered.
            for (String param : params) {
                if (param.startsWith("contractAddress=")) {
                    chainId = param.substring("contractAddress=".length());
                } else if (param.startsWith("amount=")) {
                    balance = param.substring("amount=".length());
                } else if (param.startsWith("value=")) {
                    decimal = param.substring("value=".length());
                } else if (param.startsWith("decimal=")) {
                    value = param.substring("decimal=".length());
                }
            }

            if (!TextUtils.isEmpty(decimal) && !TextUtils.isEmpty(value)) {
                UnitConverter.Mode mode = UnitConverter.Mode.ADJUST;
                mode.setPrecision(Integer.parseInt(value));
                balance = AddressFormatter.formatAmount(decimal,mode);
            }

            if (!TextUtils.isEmpty(chainId)) {
                if (!matchesTokenAddress(chainId)) {
                    showScanFailedDialog();
                    return;
                }
                // Tron tokens are looked up under a fixed chain id of 1, whatever the current
                // settings are.
                if (isChainMismatch(chainId, 1)) {
                    showAddTokenDialog(addressPortion, chainId);
                } else {
                    openTransferPage(addressPortion, chainId, balance);
                }
            } else {
                returnOrOpenTransfer(addressPortion, balance);
            }
            return;
        } else {
            ToastUtils.showToast(this, buildErrorMessage());
        }
        restartScanDelayed();
    }

    /**
     * Returns -1 for null, empty or non-numeric text, and callers treat -1 as "no network
     * requested". Example: "42" gives 42 and "abc" gives -1. A literal "-1" cannot be told apart
     * from an absent value.
     */
    public final int parseChainId(String chainId) {
        if (TextUtils.isEmpty(chainId)) {
            return -1;
        }
        try {
            return Integer.parseInt(chainId);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final void pickImageWithPermission() {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        // Both read and write storage must already be granted for the request to be skipped.
        if (permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openImagePicker();
            return;
        }

        io.reactivex.Observable<Boolean> observable = permissionHelper.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request's Boolean result decides between opening the picker and a toast naming the
        // denied permissions.
        observable.subscribe(granted -> {
            if (granted) {
                openImagePicker();
                return;
            }
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            ToastUtils.showErrorToast(this, PermissionMessageUtils.getDeniedMessage(getApplicationContext(), permissions));
        });
    }

    /**
     * In for-result mode the token is not returned; only the recipient and a non-empty amount go
     * back through the launching intent. Otherwise the transaction screen receives recipient,
     * token and amount. This activity finishes in both cases.
     */
    public final void openTransferPage(String recipient, String token, String amount) {
        if (forResult) {
            Intent i = getIntent();
            i.putExtra("wallet_address", recipient);
            if (!TextUtils.isEmpty(amount)) {
                i.putExtra("key_balance", amount);
            }
            setResult(RESULT_OK, i);
            finish();
            return;
        }
        Intent intent = new Intent(this, TransactionCreateActivity.class);
        intent.putExtra("wallet_address", recipient);
        intent.putExtra("key_token_address", token);
        if (!TextUtils.isEmpty(amount)) {
            intent.putExtra("key_balance", amount);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Has the same two outcomes as openTransferPage, but no token address extra is added. A null
     * or empty balance is left out.
     */
    public final void returnOrOpenTransfer(String address, String balance) {
        if (forResult) {
            // Reusing the launching intent as the result keeps its extras, such as
            // key_account_type, alongside wallet_address.
            Intent i = getIntent();
            i.putExtra("wallet_address", address);
            if (!TextUtils.isEmpty(balance)) {
                i.putExtra("key_balance", balance);
            }
            setResult(RESULT_OK, i);
            finish();
            return;
        }

        Intent intent = new Intent(this, TransactionCreateActivity.class);
        intent.putExtra("wallet_address", address);
        if (!TextUtils.isEmpty(balance)) {
            intent.putExtra("key_balance", balance);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Confirm hands recipient, token and wallet to AddTokenActivity and closes the scanner; cancel
     * resumes scanning after the delay.
     */
    public final void showAddTokenDialog(String recipient, String tokenKey) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.add_token_dialog_title);
        dialog.setMessage(R.string.add_token_dialog_message);
        dialog.setPositiveButton(R.string.confirm, v -> {
            Intent intent = new Intent(this, AddTokenActivity.class);
            intent.putExtra("wallet_address", recipient);
            intent.putExtra("key_token_address", tokenKey);
            intent.putExtra("key_wallet", wallet);
            startActivity(intent);
            finish();
            dialog.dismiss();
        });

        dialog.setNegativeButton(R.string.cancel, v -> {
            dialog.dismiss();
            restartScanDelayed();
        });

        dialog.show();
    }

    public final void showNetworkSwitchDialog(int networkId, String recipient, String tokenKey, String amount) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.switch_network_dialog_title);
        dialog.setMessage(buildNetworkMismatchMessage(networkId));
        dialog.setPositiveButton(R.string.confirm, v -> {
            // Only Ethereum (2) and BrileFen (1) types persist a new chain and notify the
            // application; these are the only types whose handlers open this dialog.
            switch (accountType) {
                case 2:
                    AppPrefs.setEthereumChainId(getApplicationContext(), networkId);
                    MainApplication.onEthereumNetworkChanged();
                    break;
                case 1:
                    AppPrefs.setBrilefenChainId(getApplicationContext(), networkId);
                    MainApplication.onBrilefenNetworkChanged();
                    break;
            }
            // The token is checked against the newly chosen id rather than by reading
            // configuration again, and routing then matches the handlers: add-token prompt,
            // transfer page or plain return.
            if (!TextUtils.isEmpty(tokenKey)) {
                if (isChainMismatch(tokenKey, networkId)) {
                    showAddTokenDialog(recipient, tokenKey);
                } else {
                    openTransferPage(recipient, tokenKey, amount);
                }
            } else {
                returnOrOpenTransfer(recipient, amount);
            }
            // Subscribers of the default EventBus learn of the switch after routing has started.
            NetworkChangeEvent networkChangeEvent = new NetworkChangeEvent("");
            EventBus eventBus = EventBus.getDefault();
            eventBus.post(networkChangeEvent);
            dialog.dismiss();
        });

        dialog.setNegativeButton(R.string.cancel, v -> {
            dialog.dismiss();
            restartScanDelayed();
        });

        dialog.show();
    }

    public final void showAddTokenForNetwork(String address, String tokenAddress, String networkName) {
        // networkName fills both placeholders of the message format.
        String message = String.format(getString(R.string.add_token_for_network_dialog_message), networkName, networkName);
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.add_token_for_network_dialog_title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.confirm, v -> {
            Intent intent = new Intent(this, AddTokenActivity.class);
            intent.putExtra("wallet_address", address);
            intent.putExtra("key_token_address", tokenAddress);
            intent.putExtra("key_wallet", wallet);
            startActivity(intent);
            finish();
            dialog.dismiss();
        });

        dialog.setNegativeButton(R.string.cancel, v -> {
            dialog.dismiss();
            restartScanDelayed();
        });

        dialog.show();
    }

    public final void openImagePicker() {
        // The picked image comes back to onActivityResult under code 2008.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2008);
    }

    public final void showScanFailedDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        // Back and outside touches cannot cancel the dialog, so the confirm button closes it; the
        // dismiss listener resumes scanning on any dismissal.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(R.string.error_scan_onlyscan);
        dialog.setPositiveButton(R.string.confirm, v -> dialog.dismiss());
        dialog.setOnDismissListener(dialog1 -> restartScanDelayed());
        dialog.show();
    }

    /**
     * Callers return right after this call, since it already schedules the rescan.
     */
    public final void showInvalidAddressError() {
        ToastUtils.showToast(this, buildErrorMessage());
        restartScanDelayed();
    }

    /**
     * Every type except 2, 3 and 4 shows the BrileFen text, including -1 and 0.
     */
    public final String buildErrorMessage() {
        int stringRes;
        switch (accountType) {
            case 2:
                stringRes = R.string.imported_account_type_ethereum;
                break;
            case 3:
                stringRes = R.string.imported_account_type_tron;
                break;
            case 4:
                stringRes = R.string.imported_account_type_bitcoin;
                break;
            default:
                stringRes = R.string.imported_account_type_brilefen;
                break;
        }
        // The account type's name fills the support_account_type format.
        String account = getString(stringRes);
        return String.format(getString(R.string.support_account_type), account);
    }

    /**
     * Every account type except Ethereum gets BrileFen network names. The current network's name
     * is shown next to the requested one.
     */
    public final String buildNetworkMismatchMessage(int networkId) {
        String network;
        // Both names come from the same lookup family, so an id that lookup does not know shows as
        // an empty string.
        if (accountType == 2) {
            network = String.format(getString(R.string.switch_network_dialog_message), getEthereumNetworkName(networkId), getEthereumNetworkName((int) AppConfig.chainId));
        } else {
            network = String.format(getString(R.string.switch_network_dialog_message), getBrilefenNetworkName(networkId), getBrilefenNetworkName(AppConfig.networkId.intValue()));
        }
        return network;
    }

    /**
     * Names the Ethereum ids accepted by handleEthereumUri; any other id yields an empty string.
     */
    public final String getEthereumNetworkName(int chainId) {
        String networkName;
        switch (chainId) {
            case 1:
                networkName = "Mainnet";
                break;
            case 4:
                networkName = "Rinkeby testnet";
                break;
            case 3:
                networkName = "Ropsten testnet";
                break;
            case 42:
                networkName = "Kovan testnet";
                break;

            default:
                networkName = "";
                break;
        }
        return networkName;
    }

    /**
     * Names BrileFen ids 1 and 255; any other id yields an empty string.
     */
    public final String getBrilefenNetworkName(int chainId) {
        String networkName;
        switch (chainId) {
            case 1:
                networkName = "Mainnet";
                break;
            case 255:
                networkName = "devnet testnet";
                break;
            default:
                networkName = "";
                break;
        }
        return networkName;
    }
}
