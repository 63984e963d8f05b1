/*
 * Draws and checks a lock pattern through PatternLockView, whose callback onPattern receives the
 * list of cell indexes. initData fixes the mode once from PatternLockStore.hasPattern(); the
 * EXTRA_UNLOCK flag only matters when no pattern exists, where it ends the screen at once. In
 * unlock mode a matching hash calls onUnlocked, which clears the app's lock state and opens any
 * notification held back. In set mode the first drawing is kept as firstHash and a matching second
 * one is saved by onPatternSet. Both endings set RESULT_OK and finish, and the view model only
 * supplies the wallet name shown.
 */
package com.brilefen.wallet.model.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;

import java.util.List;

import unnamed.ActivityInjector;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.HashUtils;
import unnamed.HexUtils;
import unnamed.NotifyHelper;
import unnamed.PatternLockStore;

/**
 * The pattern lock. Unlocking asks for the stored pattern and cannot be left with back (the app
 * goes to the background instead); start() with no pattern stored sets one: drawn twice, kept as
 * a hash in PatternLockStore, and the lock is turned on.
 */
public class LockPatternActivity extends BaseActivity {
    public static final String EXTRA_UNLOCK = "lock_unlock";
    /**
     * Drawings with fewer cells are rejected before hashing, in both modes.
     */
    public static final int MIN_CELLS = 4;

    public MainWalletViewModelFactory viewModelFactory;
    public MainWallerViewModel viewModel;

    public PatternLockStore store;
    public PatternLockView patternView;
    public TextView hintText;
    public TextView walletName;
    public boolean unlocking;
    /**
     * Hash of the first drawing while setting a pattern; null until then, and reset to null when
     * the second drawing differs, so the user starts over.
     */
    public String firstHash;

    /** Unlocks when a pattern is stored, sets one otherwise. */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LockPatternActivity.class));
    }

    /**
     * Same as launch with an Activity as context, so no new-task flag is added.
     */
    public static void startUnlock(Activity activity) {
        launch(activity);
    }

    public static void launch(Context context) {
        // Marks the intent as an unlock request; from a non-Activity context Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is added only then.
        Intent intent = new Intent(context, LockPatternActivity.class);
        intent.putExtra(EXTRA_UNLOCK, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this, viewModelFactory).get(MainWallerViewModel.class);
        // The observer writes to walletName, which initData looks up; a null wallet or an empty
        // name leaves the header unchanged.
        viewModel.getCurrentWallet().observe(this, wallet -> {
            if (wallet != null && !TextUtils.isEmpty(wallet.getName())) {
                walletName.setText(wallet.getName());
            }
        });
        viewModel.loadWallet();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        store = new PatternLockStore(getApplicationContext());
        // The mode is fixed here for the life of the activity; a pattern saved in set mode
        // finishes the screen rather than switching to unlock mode.
        unlocking = store.hasPattern();

        walletName = findViewById(R.id.lock_wallet_name);
        hintText = findViewById(R.id.lock_hint);
        patternView = findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternListener(this::onPattern);

        hintText.setText(unlocking ? R.string.lock_pattern_draw_unlock : R.string.lock_pattern_draw_new);

        // An unlock asked for while no pattern is stored has nothing to check.
        if (!unlocking && getIntent().getBooleanExtra(EXTRA_UNLOCK, false)) {
            onUnlocked();
        }
    }

    public static String hashOf(List<Integer> cells) {
        // Cell indexes are joined in drawing order, e.g. [0, 1, 2, 5] becomes "0,1,2,5", then
        // hashed and hex-encoded; the same cells in another order give another string and so
        // another hash.
        return HexUtils.bytesToHex(HashUtils.hash(TextUtils.join(",", cells)));
    }

    public final void onPattern(List<Integer> cells) {
        // A too-short drawing keeps firstHash, so during confirmation only the second drawing has
        // to be redone.
        if (cells.size() < MIN_CELLS) {
            showError(R.string.lock_pattern_too_short);
            return;
        }
        String hash = hashOf(cells);
        if (unlocking) {
            // Only hashes are compared; the drawn cells are not kept.
            if (store.matches(hash)) {
                onUnlocked();
            } else {
                showError(R.string.lock_pattern_wrong);
            }
        } else if (firstHash == null) {
            // First drawing in set mode: keep its hash and clear the grid for the confirming
            // drawing.
            firstHash = hash;
            patternView.clearPattern();
            hintText.setText(R.string.lock_pattern_draw_again);
        } else if (firstHash.equals(hash)) {
            onPatternSet(hash);
        } else {
            firstHash = null;
            showError(R.string.lock_pattern_not_match);
        }
    }

    public final void showError(int textRes) {
        // Marks the drawing as wrong on the view and replaces the hint; the mode and firstHash are
        // left as the caller set them.
        patternView.showError();
        hintText.setText(textRes);
    }

    public final void onUnlocked() {
        // The app-wide lock flags are cleared before the held notification is taken.
        MainApplication.getInstance().refreshLock();
        AppConfig.needLock = false;
        // A notification tapped while the app was locked is opened now.
        QWNotify pending = AppConfig.pendingNotify;
        // Nulling the field before showing means the held notification is shown at most once, even
        // if onUnlocked runs again.
        AppConfig.pendingNotify = null;
        if (pending != null) {
            NotifyHelper.show(this, pending, false);
        }
        setResult(RESULT_OK);
        finish();
    }

    public final void onPatternSet(String hash) {
        // Only the hash of the confirmed drawing is saved; the unlock setting is then turned on
        // and refreshLock is called after the mode check below.
        store.savePattern(hash);
        AppPrefs.setUnlockEnabled(getApplicationContext(), true);
        // Until the user picks when to ask, the pattern is asked at every launch.
        if (AppPrefs.getUnlockMode(getApplicationContext()) == -1) {
            AppPrefs.setUnlockMode(getApplicationContext(), 100);
        }
        MainApplication.getInstance().refreshLock();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While unlocking, back does not finish the activity, so returning to the task shows the
        // lock again; in set mode back closes it without saving anything.
        if (unlocking) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.lock_pattern_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_pattern;
    }
}
