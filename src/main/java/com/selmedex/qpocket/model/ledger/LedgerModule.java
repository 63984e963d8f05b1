/*
 * Turns calls from the JavaScript side of the Ledger flow into plain Java events posted on the
 * default EventBus. Scan results, address-query results and signing results each get their own
 * event type, and the Ledger activities subscribe to those types. List arguments arrive as
 * parallel arrays that are paired by index. The static parseError helper lets the activities map
 * an error string carried by those events to a message resource.
 */
package com.selmedex.qpocket.model.ledger;

import com.selmedex.qpocket.R;
import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

import unnamed.AddressInfo;
import unnamed.AddressQueryEvent;
import unnamed.DeviceInfo;
import org.greenrobot.eventbus.EventBus;
import unnamed.ScanDeviceEvent;
import unnamed.SignMessageEvent;

/**
 * Bridge called from the React Native Ledger screen; every callback is turned into an event posted
 * on EventBus, which the Ledger activities pick up on the main thread.
 */
public class LedgerModule  extends ReactContextBaseJavaModule {
    /**
     * Returned by getName; React Native exposes the module to JavaScript under this name.
     */
    public static final String NAME = "LedgerModule";

    public LedgerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void logString(String msg) {
        String msg2 = "----logString----" + msg;
    }

    @ReactMethod
    public void scanDevice(ReadableArray deviceIds, ReadableArray deviceNames) {
        // Ids and names are parallel arrays, and count is the shorter length, so extra entries are
        // dropped: 3 ids with 2 names give 2 devices. If either array is null, an event with an
        // empty list is still posted, and the activity treats that as a real (empty) result.
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        if (deviceIds != null && deviceNames != null) {
            int count = Math.min(deviceIds.size(), deviceNames.size());
            for (int i = 0; i < count; i++) {
                DeviceInfo device = new DeviceInfo();
                device.setId(deviceIds.getString(i));
                device.setName(deviceNames.getString(i));
                devices.add(device);
            }
        }
        ScanDeviceEvent event = new ScanDeviceEvent();
        event.setDevices(devices);
        sendAndroidEvent(event);
    }

    @ReactMethod
    public void scanDeviceError(int error) {
        // Only the error code is set; the activity takes its error branch whenever getErrorCode()
        // is not -1.
        ScanDeviceEvent event = new ScanDeviceEvent();
        event.setErrorCode(error);
        sendAndroidEvent(event);
    }

    @ReactMethod
    public void scanDeviceProgress(boolean progressing) {
        // No device list is set here; the activity treats a null list as a progress-only update
        // that shows or hides the scanning view.
        ScanDeviceEvent event = new ScanDeviceEvent();
        event.setProgressing(progressing);
        sendAndroidEvent(event);
    }

    @ReactMethod
    public void queryAddressSuccess(String deviceId, ReadableArray addresses, ReadableArray paths) {
        // Addresses and paths are paired by index up to the shorter array, and every entry is
        // stamped with the same deviceId.
        ArrayList<AddressInfo> infos = new ArrayList<>();
        if (addresses != null && paths != null) {
            int count = Math.min(addresses.size(), paths.size());
            for (int i = 0; i < count; i++) {
                AddressInfo info = new AddressInfo();
                info.setDeviceId(deviceId);
                info.setPath(paths.getString(i));
                info.setAddress(addresses.getString(i));
                infos.add(info);
            }
        }
        AddressQueryEvent event = new AddressQueryEvent();
        event.setAddresses(infos);
        sendAndroidEvent(event);
    }

    @ReactMethod
    public void queryAddressFail(String msg) {
        // Carries no address list, so the activity's empty-list branch runs and passes this
        // message to parseError.
        AddressQueryEvent event = new AddressQueryEvent();
        event.setError(msg);
        sendAndroidEvent(event);
    }

    @ReactMethod
    public void signMessage(String msg, String data, String rawTx) {
        // One event type covers both outcomes; the subscriber checks for a non-empty error first
        // and only reads signature and tx when it is empty.
        SignMessageEvent event = new SignMessageEvent();
        event.setError(msg);
        event.setSignature(data);
        event.setTx(rawTx);
        sendAndroidEvent(event);
    }

    // Maps a Ledger error message to a string resource id, or -1 when it is not recognized.
    public static int parseError(String error, boolean isSign) {
        // Checks run in this order and the first match wins. The error must be non-null because
        // contains is called on it. Only the "0x6b00" case depends on isSign, choosing a signing
        // or an address message.
        if (error.contains("0x000000")) {
            return R.string.ledger_device_locked;
        } else if (error.contains("enable Contract data")) {
            return R.string.ledger_enable_contract_data;
        } else if (error.contains("0x6b00")) {
            if (isSign) {
                return R.string.ledger_wrong_app_sign;
            } else {
                return R.string.ledger_wrong_app_address;
            }
        } else {
            return -1;
        }
    }

    private void sendAndroidEvent(Object event) {
        // React methods run on the native-modules thread, not the UI thread, so the subscribers
        // declare ThreadMode.MAIN to have these events delivered on the main thread.
        EventBus.getDefault().post(event);
    }

}
