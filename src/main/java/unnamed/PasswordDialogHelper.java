/*
 * Shows a password prompt for a wallet and, once PasswordManager has checked the typed text, hands
 * the verified value to a Callback. A wrong entry is counted in the shared preferences that
 * PasswordManager.isPasswordAttemptAllowed reads, and when attempts run out the prompt closes or
 * is never shown. The PasswordDialog fragment gets its wallet and callback as plain fields set by
 * show, so they exist only in the instance that show created. Separately, checkForUpdate fetches a
 * JSON release description over OkHttp on an IO thread, compares its versionCode with the
 * installed one, and either offers a download dialog or reports that there is no update.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.util.PasswordManager;
import com.selmedex.qpocket.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks for the wallet password, checks it against the wallet's stored keys and hands it on; also
 * the app's check for a newer release.
 */
public final class PasswordDialogHelper {

    /**
     * Fragment tag under which show adds the dialog.
     */
    private static final String TAG = "password_dialog";
    /**
     * Name of the private preferences file that holds each wallet's wrong-password count and time;
     * recordWrongPassword writes to it.
     */
    private static final String WRONG_STATE = "QuarkWallet_PasswordWrongState";

    /**
     * An abstract class rather than an interface, so callers only have to implement onPassword;
     * onCancel does nothing unless overridden.
     */
    public abstract static class Callback {
        public abstract void onPassword(String password);

        public void onCancel() {
        }
    }

    public interface OnPasswordListener {
        void onPasswordVerified(String password);
    }

    private PasswordDialogHelper() {
    }

    public static void show(Context context, FragmentManager fragmentManager, QWWallet wallet, Callback callback) {
        // Returns without telling the callback when there is no wallet or the fragment manager has
        // saved its state, because showing a DialogFragment commits a transaction, and that is not
        // allowed after state is saved.
        if (wallet == null || fragmentManager.isStateSaved()) {
            return;
        }
        // When no more attempts are allowed, the callback gets onCancel at once and no dialog
        // appears.
        if (!PasswordManager.isPasswordAttemptAllowed(context, wallet)) {
            callback.onCancel();
            return;
        }
        PasswordDialog dialog = new PasswordDialog();
        dialog.wallet = wallet;
        dialog.callback = callback;
        dialog.show(fragmentManager, TAG);
    }

    public static void showPasswordDialog(Context context, FragmentManager fragmentManager, QWWallet wallet,
                                          OnPasswordListener listener) {
        // Wraps the listener in a Callback; a cancel is dropped because this Callback keeps the
        // empty onCancel.
        show(context, fragmentManager, wallet, new Callback() {
            @Override
            public void onPassword(String password) {
                listener.onPasswordVerified(password);
            }
        });
    }

    /**
     * Counts a wrong password in the state that PasswordManager.isPasswordAttemptAllowed reads.
     */
    private static void recordWrongPassword(Context context, QWWallet wallet) {
        SharedPreferences state = context.getSharedPreferences(WRONG_STATE, Context.MODE_PRIVATE);
        // The count lives under a key built from the wallet id. For example, wallet id 7 with a
        // stored 2 writes 3 to wrongCount7; a missing key counts as 0.
        int count = state.getInt("wrongCount" + wallet.getId(), 0) + 1;
        // Locale.ENGLISH keeps the timestamp in ASCII digits whatever the device locale is; it is
        // stored under wrongTime plus the id, next to the count.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        // apply updates the in-memory preferences at once and writes to disk later, so a read of
        // the same file right after a wrong entry already sees the new count.
        state.edit().putInt("wrongCount" + wallet.getId(), count).putString("wrongTime" + wallet.getId(), time).apply();
    }

    public static class PasswordDialog extends DialogFragment {
        /**
         * Set directly by show rather than through fragment arguments, so a fragment the system
         * recreates has both fields null.
         */
        QWWallet wallet;
        Callback callback;
        /**
         * Non-null while a verification is running; the confirm handler uses it to ignore repeated
         * taps.
         */
        private Disposable disposable;
        /**
         * Marks that the callback has already had its answer, so onDismiss does not report a
         * cancel as well.
         */
        private boolean delivered;

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            if (callback == null) {
                // recreated after the process was killed: nobody waits for the answer
                setShowsDialog(false);
                // This runs while the fragment is being restored, hence the state-loss variant;
                // setShowsDialog(false) keeps the dialog built below from being shown.
                dismissAllowingStateLoss();
            }
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_password, null);
            EditText input = view.findViewById(R.id.password_dialog_input);
            View progress = view.findViewById(R.id.password_dialog_progress);
            View confirm = view.findViewById(R.id.password_dialog_confirm);
            // Dismissing goes through onDismiss, which turns this into onCancel.
            view.findViewById(R.id.password_dialog_cancel).setOnClickListener(v -> dismiss());
            confirm.setOnClickListener(v -> {
                String password = input.getText().toString();
                // Empty input is ignored, and so is a tap while a check is still in flight.
                if (TextUtils.isEmpty(password) || disposable != null) {
                    return;
                }
                // The application context is captured so that the handlers below can still write
                // preferences and show toasts after the fragment has been detached.
                Context app = requireContext().getApplicationContext();
                progress.setVisibility(View.VISIBLE);
                confirm.setEnabled(false);
                // The value PasswordManager emits, not the raw text from the field, is what
                // reaches the callback.
                disposable = PasswordManager.verifyPassword(app, wallet, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(verified -> {
                            PasswordManager.resetWrongPasswordState(app, wallet);
                            // delivered is set before dismissing so that onDismiss, whenever it
                            // runs, sees that the answer was given and does not also send
                            // onCancel.
                            delivered = true;
                            dismissAllowingStateLoss();
                            callback.onPassword(verified);
                        }, error -> {
                            // Clearing the disposable lets the next confirm tap start a new check.
                            disposable = null;
                            progress.setVisibility(View.GONE);
                            confirm.setEnabled(true);
                            recordWrongPassword(app, wallet);
                            input.setText("");
                            ToastUtils.show(app, R.string.base_password_wrong);
                            // The count has just been raised, so if this check now refuses, the
                            // dialog closes and onDismiss reports onCancel.
                            if (!PasswordManager.isPasswordAttemptAllowed(app, wallet)) {
                                dismissAllowingStateLoss();
                            }
                        });
            });
            return new AlertDialog.Builder(requireContext()).setView(view).create();
        }

        @Override
        public void onDismiss(@NonNull android.content.DialogInterface dialog) {
            super.onDismiss(dialog);
            // Disposing keeps a verification that is still running from acting on a dialog that is
            // gone.
            if (disposable != null) {
                disposable.dispose();
            }
            // Covers the cancel button, back, a tap outside and the out-of-attempts close. The
            // null check skips instances that were recreated without a callback.
            if (!delivered && callback != null) {
                delivered = true;
                callback.onCancel();
            }
        }
    }

    // update check

    private static final class Release {
        /**
         * Filled from the server's JSON: versionCode is required (getInt throws without it), while
         * versionName and url become empty strings through optString when absent.
         */
        int versionCode;
        String versionName;
        String url;
    }

    private static long currentVersionCode(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // getLongVersionCode exists only from API 28 (P); older releases read the int versionCode
        // field, widened to long.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * Asks the update server for the latest release. A newer one is offered for download; otherwise
     * the callback is told (and, when the user asked, a toast says so).
     */
    public static void checkForUpdate(FragmentActivity activity, boolean manual, UpdateCallback callback) {
        Context app = activity.getApplicationContext();
        // The blocking OkHttp call runs on the IO scheduler. Any exception thrown here, including
        // one from malformed JSON, reaches the error handler below.
        Single.fromCallable(() -> {
            Request request = new Request.Builder().url(AppConfig.updateUrl).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A non-2xx status or a missing body becomes an IOException, so it is handled like
                // a network failure.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("update check failed: " + response.code());
                }
                JSONObject json = new JSONObject(response.body().string());
                Release release = new Release();
                release.versionCode = json.getInt("versionCode");
                release.versionName = json.optString("versionName");
                release.url = json.optString("url");
                return release;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(release -> {
                    // A download is offered only if the server's code is higher than the installed
                    // one, a URL is present and the activity is still alive. For example, a served
                    // 999999 against an installed 5 offers it, while an equal code takes the else
                    // branch.
                    if (release.versionCode > currentVersionCode(app) && !TextUtils.isEmpty(release.url)
                            && !activity.isFinishing()) {
                        ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setTitle(activity.getString(R.string.base_update_title, release.versionName));
                        dialog.setNegativeButton(android.R.string.cancel, v -> {
                            dialog.dismiss();
                            callback.onNoUpdate();
                        });
                        dialog.setPositiveButton(R.string.base_update_download, v -> {
                            dialog.dismiss();
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(release.url)));
                            callback.onNoUpdate();
                        });
                        // Every way out of the dialog, backing out included, ends in onNoUpdate,
                        // so a caller waiting on it is always released.
                        dialog.setOnCancelListener(d -> callback.onNoUpdate());
                        dialog.show();
                    } else {
                        // The toast appears only for a check the user asked for; an automatic
                        // check stays quiet.
                        if (manual) {
                            ToastUtils.show(app, R.string.base_update_latest);
                        }
                        callback.onNoUpdate();
                    }
                }, error -> {
                    if (manual) {
                        ToastUtils.show(app, R.string.base_error_network);
                    }
                    callback.onNoUpdate();
                });
    }
}
