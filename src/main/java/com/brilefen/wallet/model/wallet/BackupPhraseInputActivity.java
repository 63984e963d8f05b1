/*
 * Runs the backup check for a new wallet's recovery phrase: the user taps shuffled word tags in
 * the order of the mnemonic. onCreate reads the mnemonic and password extras, wires the view
 * model's LiveData to navigation, progress and error display, then loads the shuffled words. Each
 * tap moves a tag between the unselected and selected lists and redraws both FlowLayouts. After
 * each tap the selected words, joined without spaces, are checked as a prefix of the mnemonic to
 * show the hint and enable confirm. Confirm then either marks an existing wallet as backed up or
 * creates an HD wallet through the view model.
 */
package com.brilefen.wallet.model.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.R;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.main.WalletEditActivity;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModel;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModelFactory;
import com.brilefen.wallet.rx.RxBus;
import com.brilefen.wallet.view.FlowLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

import javax.inject.Inject;

import unnamed.AddressFormatter;
import unnamed.AppPrefs;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.ActivityInjector;
import unnamed.WalletRepository2;

public class BackupPhraseInputActivity extends BaseActivity {
    @Inject
    public CreateWalletViewModelFactory viewModelFactory;
    public CreateWalletViewModel viewModel;
    public View confirmButton;
    public View progressView;
    public TextView hintView;
    public FlowLayout selectedLayout;
    public FlowLayout candidateLayout;
    /**
     * Tags in the shuffled order built by loadShuffledWords; reorderUnselectedWords uses this list
     * as the reference order, so a word sent back goes to its first position among the candidates
     * instead of the end.
     */
    public ArrayList<FlowLayout.Tag> allWords;
    public String password;
    public String mnemonic;
    public String passwordHint;
    public String walletKey;
    public boolean isColdMode;
    public boolean isExportPhrase;
    public boolean isResultBackupPhrase;
    /**
     * Tag clicks move a tag between these two lists, so together they hold the tags of allWords;
     * selectedWords keeps click order, which is the order compared with the mnemonic.
     */
    public LinkedList<FlowLayout.Tag> selectedWords = new LinkedList<>();
    public LinkedList<FlowLayout.Tag> unselectedWords = new LinkedList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the phrase out of screenshots and the recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The mnemonic is a space-separated word list; password and hint are only passed on to the
        // view model when the wallet is created.
        mnemonic = getIntent().getStringExtra("key_mnemonic");
        password = getIntent().getStringExtra("key_password");
        passwordHint = getIntent().getStringExtra("key_password_hint");
        viewModel = new ViewModelProvider(this, viewModelFactory).get(CreateWalletViewModel.class);
        // A created wallet leads to the main screen, an error to a toast, and the loading event
        // drives the progress view.
        viewModel.getWallet().observe(this, wallet -> gotoMain()
        );
        viewModel.getErrorEvent().observe(this, cr -> onCreateWalletError()
        );
        viewModel.getLoadingEvent().observe(this, this::setProgressVisible
        );

        // Uses candidateLayout, which initData assigns, so that field must already be set when
        // this runs.
        loadShuffledWords();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        walletKey = getIntent().getStringExtra("wallet_key");
        isColdMode = getIntent().getBooleanExtra("key_cold_mode", false);
        isExportPhrase = getIntent().getBooleanExtra("is_export_phrase", false);

        isResultBackupPhrase = getIntent().getBooleanExtra("is_result_backup_phrase", false);
        topBar.setTitle(R.string.backup_phrase_input);
        topBar.setRightText(R.string.backup_skip);
        View rightTextView = topBar.getRightTextView();
        // Skip creates the wallet without checking the phrase and records an analytics event with
        // the app's address.
        rightTextView.setOnClickListener(view -> {
            createWallet();
            AnalyticsTracker.track(getApplicationContext(), AddressFormatter.getAddress(getApplicationContext()));
        });

        // In export and result modes the screen only re-verifies an existing wallet's phrase (see
        // confirmPhrase), so skipping is not offered.
        if (isExportPhrase || isResultBackupPhrase) {
            rightTextView.setVisibility(View.GONE);
        }

        progressView = findViewById(R.id.progress_view);

        ViewCompat.setElevation(progressView, DensityUtils.dp2px(3.0F));

        // Confirm button.
        confirmButton = findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(view -> confirmPhrase());
        // Disable the confirm button by default.
        confirmButton.setEnabled(false);

        // Show this hint only if the input is mismatched.
        hintView = findViewById(R.id.text_hint);
        hintView.setText(R.string.backup_phrase_hint);

        // Selected words.
        selectedLayout = findViewById(R.id.container_selected);
        selectedLayout.setTagListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(FlowLayout.Tag tag) {
                // 1. Remove from selected list.
                selectedWords.remove(tag);
                // 2. Remove from selected layout.
                selectedLayout.removeAllViews();
                selectedLayout.setData(selectedWords);
                // 3. Reset the unselected.
                unselectedWords.add(tag);
                reorderUnselectedWords();
                // 4. Refresh the unselected layout.
                candidateLayout.removeAllViews();
                candidateLayout.setData(unselectedWords);
                // 5. Disable the confirm button.
                if (!unselectedWords.isEmpty()) {
                    confirmButton.setEnabled(false);
                }
                updateHintVisibility();
            }
        });

        // Candidate words.
        candidateLayout = findViewById(R.id.container_candidate);
        candidateLayout.setTextBackgroundId(R.drawable.bg_phrase_selected);
        candidateLayout.setTextColor(getResources().getColor(R.color.c747474));
        candidateLayout.setTagListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(FlowLayout.Tag tag) {
                // 1. Remove from unselected list.
                unselectedWords.remove(tag);
                // 2. Remove from the unselected layout.
                candidateLayout.removeAllViews();
                candidateLayout.setData(unselectedWords);
                // 3. Add to the selected list.
                selectedWords.add(tag);
                // 4. Render the selected layout.
                selectedLayout.removeAllViews();
                selectedLayout.setData(selectedWords);
                // 5. Determine the validity of the input.
                if (unselectedWords.isEmpty() && !isInputMismatched()) {
                    confirmButton.setEnabled(true);
                }
                updateHintVisibility();
            }
        });
    }

    public final void createWallet() {
        viewModel.createHdWallet(mnemonic, password, passwordHint);
    }

    public final void updateHintVisibility() {
        if (isInputMismatched()) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * True when the selected words, joined without spaces, are not a prefix of the mnemonic with
     * its spaces removed. Example: mnemonic "apple banana cherry" gives "applebananacherry";
     * selecting apple then banana gives "applebanana", a prefix, so false; selecting banana first
     * gives true and shows the hint. An empty selection is always a prefix.
     */
    public final boolean isInputMismatched() {
        StringBuilder selectedWordsBuilder = new StringBuilder();
        for (FlowLayout.Tag tag : selectedWords) {
            selectedWordsBuilder.append(tag.getText());
        }
        String input = selectedWordsBuilder.toString();
        return !mnemonic.replaceAll(" ", "").startsWith(input);
    }

    /**
     * Rebuilds unselectedWords in allWords order, dropping the order of clicks.
     */
    public final void reorderUnselectedWords() {
        ArrayList<FlowLayout.Tag> reorderedList = new ArrayList<>();
        for (FlowLayout.Tag tag : allWords) {
            if (unselectedWords.contains(tag)) {
                reorderedList.add(tag);
                unselectedWords.remove(tag);
            }
        }
        unselectedWords.clear();
        unselectedWords.addAll(reorderedList);
    }

    /**
     * Does nothing for an empty mnemonic. On a full match, export mode and result mode both set
     * the wallet's backup flag and post a bus event; export mode then opens the wallet edit
     * screen, result mode returns RESULT_OK. Otherwise a new HD wallet is created.
     */
    public final void confirmPhrase() {
        if (TextUtils.isEmpty(mnemonic)) {
            return;
        }

        StringBuilder selectedWordsBuilder = new StringBuilder();
        for (FlowLayout.Tag tag : selectedWords) {
            selectedWordsBuilder.append(tag.getText());
        }
        String input = selectedWordsBuilder.toString();
        if (input.equals(mnemonic.replaceAll(" ", ""))) {
            if (isExportPhrase) {
                new WalletRepository2(getApplicationContext()).updateBackupFlag(true, walletKey);
                RxBus.get().send(1115, "");
                gotoWalletEdit();
            } else if (isResultBackupPhrase) {
                new WalletRepository2(getApplicationContext()).updateBackupFlag(true, walletKey);
                RxBus.get().send(1115, "");
                setResult(RESULT_OK);
                finish();
            } else {
                // Success arrives through getWallet, which the observer in onCreate turns into
                // gotoMain.
                viewModel.createHdWalletAt(mnemonic, password, passwordHint, 1);
            }
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks a random remaining word each round and fills its slot with the last remaining one, so
     * each word is used exactly once. It overwrites the caller's array.
     */
    public String[] shuffleWords(String[] words) {
        int size = words.length;
        String[] shuffledWords = new String[size];
        int currentSize = size;
        // Pick a random index from available words.
        Random random = new Random();
        int index = 0;
        for (int i = 0; i < size; i++) {
            int randomIndex = random.nextInt(currentSize);
            shuffledWords[index++] = words[randomIndex];
            // Move the last available word into the picked slot for the next iteration.
            words[randomIndex] = words[--currentSize];
        }
        return shuffledWords;
    }

    public final void loadShuffledWords() {
        if (TextUtils.isEmpty(mnemonic)) {
            return;
        }

        String[] plainWords = mnemonic.split(" ");
        String[] shuffledWords = shuffleWords(plainWords);
        allWords = new ArrayList<>();
        int size = shuffledWords.length;
        for (int i = 0; i < size; i++) {
            // The tag id is the word's position in the shuffled order, not in the mnemonic.
            FlowLayout.Tag tag = new FlowLayout.Tag(i, shuffledWords[i]);
            allWords.add(tag);
        }
        // Copy into unselectedWords so that allWords itself is never modified.
        unselectedWords.clear();
        unselectedWords.addAll(allWords);
        candidateLayout.setData(unselectedWords);
    }

    @Override
    public int getTitleRes() {
        return R.string.backup_phrase_input;
    }

    public final void gotoWalletEdit() {
        Intent intent = new Intent(this, WalletEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the cold-mode preference before leaving when the flow was started in cold mode.
     * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the activities
     * above it.
     */
    public final void gotoMain() {
        if (isColdMode) {
            AppPrefs.enableColdMode(getApplicationContext());
        }
        Intent intent = new Intent(this, MainActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        startActivity(intent);
        overridePendingTransition(R.anim.no_anim, R.anim.disappear);
    }

    public final void onCreateWalletError() {
        // Hides the spinner, since the loading event may not be cleared on failure.
        setProgressVisible(false);
        ToastUtils.show(this, R.string.create_wallet_failed);
    }

    public final void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_backup_phrase_input;
    }
}
