/*
 * Shows a dialog that waits for a fingerprint through FingerprintManager, listening from onResume
 * until onPause and reporting each outcome in statusText. A recognised finger runs onRecognised,
 * which in NEW_FINGERPRINT_ENROLLED mode stores fingerprint unlock as enabled, then tells the
 * listener and dismisses the dialog. startListening and stopListening share cancellationSignal to
 * start and end each scan.
 */
package com.brilefen.wallet.finger;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selmedex.qpocket.R;

import unnamed.AppPrefs;

/**
 * Asks for a fingerprint. In NEW_FINGERPRINT_ENROLLED mode a recognised finger turns fingerprint
 * unlock on and the success listener is told.
 */
public class FingerprintDialogFragment extends DialogFragment {

    public enum Mode {
        NEW_FINGERPRINT_ENROLLED
    }

    public interface OnSuccessListener {
        void onSuccess();
    }

    public Mode mode = Mode.NEW_FINGERPRINT_ENROLLED;
    public OnSuccessListener onSuccessListener;
    /**
     * Non-null only while a scan is running; stopListening cancels it and clears it.
     */
    public CancellationSignal cancellationSignal;
    public TextView statusText;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnSuccessListener(OnSuccessListener listener) {
        this.onSuccessListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        statusText = view.findViewById(R.id.fingerprint_status);
        view.findViewById(R.id.fingerprint_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    /**
     * This method writes to statusText, so it can only run after onCreateView. Each early return
     * starts no scan and only changes the text.
     */
    public final void startListening() {
        // FingerprintManager exists only from API 23 onwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusText.setText(R.string.settings_fingerprint_not_supported);
            return;
        }
        FingerprintManager manager = (FingerprintManager) requireContext().getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            statusText.setText(R.string.settings_fingerprint_not_supported);
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            statusText.setText(R.string.settings_fingerprint_not_enrolled);
            return;
        }
        statusText.setText(R.string.settings_fingerprint_hint);
        cancellationSignal = new CancellationSignal();
        // No crypto object is passed, so success proves only that a finger was recognised. The
        // null handler delivers callbacks on the main thread, where statusText may be changed.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                onRecognised();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match only updates the text, and the scan keeps running
                // for another try.
                statusText.setText(R.string.settings_fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling through stopListening reports FINGERPRINT_ERROR_CANCELED; skipping
                // that code keeps a pause from showing an error.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    statusText.setText(errString);
                }
            }
        }, null);
    }

    public final void stopListening() {
        // A second call, or a call when no scan was started, does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public final void onRecognised() {
        // The preference is written before the listener runs, so the listener already sees
        // fingerprint unlock enabled.
        if (mode == Mode.NEW_FINGERPRINT_ENROLLED) {
            AppPrefs.setFingerprintEnabled(requireContext(), true);
        }
        if (onSuccessListener != null) {
            onSuccessListener.onSuccess();
        }
        dismiss();
    }
}
