/*
 * Shows one import tab and turns its input into a call on ImportWalletViewModel: a mnemonic, a
 * private key, a keystore with its password, or a watched address. The Ledger tab instead opens
 * LedgerReactActivity with a coin type. The tab and cold-mode flag come from the arguments set by
 * newInstance. onCreateView shows only the fields the tab uses, and onActivityCreated subscribes
 * to the view model's wallet, error and loading events. A finished import may switch on cold mode,
 * then restarts MainActivity as a new task.
 */
package com.brilefen.wallet.model.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModel;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModelFactory;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.ledger.LedgerReactActivity;

import unnamed.AppPrefs;
import unnamed.FragmentInjector;
import unnamed.ToastUtils;

/**
 * One tab of ImportWalletActivity: imports a wallet from a mnemonic (tab 0), a private key (1), a
 * keystore (2) or a watched address (3), or opens the Ledger screen (4).
 */
public class ImportWalletFragment extends Fragment {
    /**
     * Tab indices also index the import_wallet_tabs string array used in the error toast, so the
     * array's order must match these values.
     */
    public static final int TAB_MNEMONIC = 0;
    public static final int TAB_PRIVATE_KEY = 1;
    public static final int TAB_KEYSTORE = 2;
    public static final int TAB_ADDRESS = 3;
    public static final int TAB_LEDGER = 4;

    public ImportWalletViewModelFactory viewModelFactory;
    public ImportWalletViewModel viewModel;
    public int tab;
    public boolean coldMode;

    public RadioGroup chainTypes;
    public EditText contentInput;
    public EditText keystorePasswordInput;
    public EditText passwordInput;
    public EditText passwordConfirmInput;

    public static ImportWalletFragment newInstance(int tab, boolean coldMode) {
        Bundle args = new Bundle();
        args.putInt("key_tab", tab);
        args.putBoolean("key_cold_mode", coldMode);
        ImportWalletFragment fragment = new ImportWalletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs in onAttach, before onActivityCreated reads viewModelFactory.
        FragmentInjector.inject(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tab = requireArguments().getInt("key_tab");
        coldMode = requireArguments().getBoolean("key_cold_mode");
        View view = inflater.inflate(R.layout.fragment_import_wallet, container, false);
        chainTypes = view.findViewById(R.id.import_chain_types);
        contentInput = view.findViewById(R.id.import_content);
        keystorePasswordInput = view.findViewById(R.id.import_keystore_password);
        passwordInput = view.findViewById(R.id.import_password);
        passwordConfirmInput = view.findViewById(R.id.import_password_confirm);
        // The chain selector is hidden on the mnemonic tab, whose import does not read the account
        // type. The content field is hidden only on the Ledger tab, the keystore password shows
        // only on the keystore tab, and the new-password pair shows only on the mnemonic and
        // private-key tabs.
        chainTypes.setVisibility(tab == TAB_MNEMONIC ? View.GONE : View.VISIBLE);
        contentInput.setVisibility(tab == TAB_LEDGER ? View.GONE : View.VISIBLE);
        keystorePasswordInput.setVisibility(tab == TAB_KEYSTORE ? View.VISIBLE : View.GONE);
        int passwordVisibility = tab == TAB_MNEMONIC || tab == TAB_PRIVATE_KEY ? View.VISIBLE : View.GONE;
        passwordInput.setVisibility(passwordVisibility);
        passwordConfirmInput.setVisibility(passwordVisibility);
        view.findViewById(R.id.import_button).setOnClickListener(v -> submit());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so each tab has its own; observers use the
        // view lifecycle so they stop when the view is destroyed.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ImportWalletViewModel.class);
        viewModel.getWallet().observe(getViewLifecycleOwner(), this::onImported);
        viewModel.getErrorEvent().observe(getViewLifecycleOwner(), error -> {
            showLoading(false);
            // The event has no message: the toast says what was refused, this tab's phrase, key
            // or address, or the keystore's password.
            ToastUtils.show(requireContext(), tab == TAB_KEYSTORE ? getString(R.string.wallet_decrypt_error_hint)
                    : getString(R.string.import_invalid, getResources().getStringArray(R.array.import_wallet_tabs)[tab].toLowerCase()));
        });
        viewModel.loadingEvent.observe(getViewLifecycleOwner(), this::showLoading);
    }

    /** The account type of the chosen chain: 1 QKC, 2 ETH, 3 TRX, 4 BTC. */
    public final int getAccountType() {
        // When no button is checked, or any other id is checked, the result falls through to QKC,
        // type 1.
        int checked = chainTypes.getCheckedRadioButtonId();
        if (checked == R.id.import_chain_eth) {
            return 2;
        } else if (checked == R.id.import_chain_trx) {
            return 3;
        } else if (checked == R.id.import_chain_btc) {
            return 4;
        }
        return 1;
    }

    /** The Ledger screen's coin type (BIP44) for the chosen chain. */
    public final String getCoinType() {
        // Example: TRX gives account type 3 and coin type 195, while QKC and anything unmatched
        // give 99999999.
        switch (getAccountType()) {
            case 2: return "60";
            case 3: return "195";
            case 4: return "0";
            default: return "99999999";
        }
    }

    public final void submit() {
        // The Ledger tab skips all input checks because it has no content field.
        if (tab == TAB_LEDGER) {
            LedgerReactActivity.start(requireActivity(), getCoinType());
            return;
        }
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(requireContext(), R.string.import_empty_content);
            return;
        }
        // Address and keystore imports return before the password check, since those tabs hide the
        // new-password fields.
        if (tab == TAB_ADDRESS) {
            viewModel.addAccount(content, getAccountType());
            return;
        }
        if (tab == TAB_KEYSTORE) {
            viewModel.importWalletByKeystore(content, keystorePasswordInput.getText().toString(), "", getAccountType());
            return;
        }
        String password = passwordInput.getText().toString();
        if (!password.equals(passwordConfirmInput.getText().toString())) {
            ToastUtils.show(requireContext(), R.string.password_not_matched);
            return;
        }
        // The mnemonic tab passes 0 where the other imports pass getAccountType().
        if (tab == TAB_MNEMONIC) {
            viewModel.importWallet(true, content, password, 0);
        } else {
            viewModel.importWalletByPrivateKey(true, content, password, "", getAccountType());
        }
    }

    public final void showLoading(boolean loading) {
        ((ImportWalletActivity) requireActivity()).setShadowVisible(loading);
    }

    public final void onImported(QWWallet wallet) {
        // Cold mode is switched on before MainActivity starts, so the new task begins with it set.
        if (coldMode) {
            AppPrefs.enableColdMode(requireContext().getApplicationContext());
        }
        Intent intent = new Intent(requireActivity(), MainActivity.class);
        // CLEAR_TASK with NEW_TASK drops the import screens from the back stack, so pressing back
        // does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
