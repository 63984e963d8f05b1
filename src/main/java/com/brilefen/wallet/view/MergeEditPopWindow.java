/*
 * Bottom-sheet dialog that edits a TransferRequest: amount, gas price, gas limit and the token
 * that pays the fee. bind must run before the view is created, because onCreateView reads request
 * and selectedToken. A token chosen in the popup is either applied at once or looked up through
 * the view model, whose tokenSelection and loadingState results come back through observers into
 * onTokenSelected and setLoading. onConfirm checks the inputs against the balances, writes them
 * back into the same request, passes it to the listener, and then dismiss drops the held
 * references.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.model.transaction.TransactionCreateActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import unnamed.AddressFormatter;
import unnamed.UnitConverter;
import unnamed.HexUtils;
import unnamed.TokenListPopup;
import unnamed.DensityUtils;
import unnamed.TransferRequest;
import unnamed.DecimalInputFilter;
import unnamed.ToastUtils;
import unnamed.TokenDao;
import unnamed.ConfirmDialog;
import unnamed.FragmentInjector;

public class MergeEditPopWindow extends DialogFragment {
    @Inject
    public TransactionModelFactory viewModelFactory;

    /**
     * Built in onCreate from the injected factory. It serves token lookups for the popup.
     */
    public TransactionViewModel viewModel;

    public View confirmButton;
    public View loadingView;

    public EditText amountInput;
    public EditText gasPriceInput;
    public SeekBar gasSeekBar;
    public TextView gasLimitText;
    public TextView tokenSymbolText;

    /**
     * Spendable total of the request's selected balance, set in bind and checked in onConfirm.
     */
    public BigInteger balance;

    public TokenListPopup tokenPopup;
    public OnConfirmListener confirmListener;
    public TransferRequest request;
    public String title;
    public String subtitle;
    public QWToken selectedToken;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so that viewModelFactory is set by the time
        // onCreate builds the view model.
        FragmentInjector.inject(this);
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the state set by bind across configuration changes.
        setRetainInstance(true);
        setStyle(0, R.style.MergeDialogStyle);

        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        // Lookup results go to onTokenSelected, and loading changes show or hide loadingView. Both
        // observers stop with the fragment's lifecycle.
        viewModel.tokenSelection().observe(this, this::onTokenSelected);
        viewModel.loadingState().observe(this, this::setLoading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_merge_edit, container, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        TextView transactionType = view.findViewById(R.id.transactions_type);
        transactionType.setText(title);
        TextView transactionLabel = view.findViewById(R.id.transactions_label);
        transactionLabel.setText(subtitle);
        amountInput = view.findViewById(R.id.amount_edit);
        // The amount is handed to the formatter as hexadecimal digits.
        amountInput.setText(AddressFormatter.formatEther(this.request.amount.toString(16)));
        gasPriceInput = view.findViewById(R.id.gas_price_edit);
        gasPriceInput.setText(AddressFormatter.formatUnit(this.request.gasPrice.toString(16), UnitConverter.Unit.GWEI, 9));
        // The filters are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and add would throw. Appending keeps any filters the layout already set.
        List<InputFilter> tmpFilter = new ArrayList<>(Arrays.asList(gasPriceInput.getFilters()));
        tmpFilter.add(new DecimalInputFilter());
        InputFilter[] filters = new InputFilter[tmpFilter.size()];
        gasPriceInput.setFilters(tmpFilter.toArray(filters));
        gasLimitText = view.findViewById(R.id.gas_limit_text);
        // Read back with Integer.parseInt below, so the request's gas limit must fit in an int.
        String price = this.request.gasLimit.toString();
        gasLimitText.setText(price);
        gasSeekBar = view.findViewById(R.id.gas_limit_bar);
        gasSeekBar.setLineColor("#03c774");
        // the bar covers gas limits 30000..100000, stored as an offset from 30000
        gasSeekBar.setRange(0, 70000, 0, 1);
        gasSeekBar.setOnSeekChangeListener(new SeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(float progress, float maxProgress) {
                // Example: a bar position of 20000 shows a gas limit of 50000.
                progress += 30000;
                gasLimitText.setText(String.valueOf((int) progress));
            }

            @Override
            public void onStartTrackingTouch(float biginProgress, float maxProgress) {
            }

            @Override
            public void onStopTrackingTouch(float biginProgress, float maxProgress) {
            }
        });
        // Example: a gas limit of 60000 places the bar at 30000.
        gasSeekBar.setValue(Integer.parseInt(price) - 30000);
        tokenSymbolText = view.findViewById(R.id.token_symbol);
        tokenSymbolText.setOnClickListener(this::showTokenPopup);
        // Relies on bind having set selectedToken, either a matching balance's token or
        // TokenDao.emptyToken().
        tokenSymbolText.setText(selectedToken.getSymbol().toUpperCase());
        confirmButton = view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(view1 -> onConfirm());
        view.findViewById(R.id.close_button).setOnClickListener(view1 -> dismiss());
        loadingView = view.findViewById(R.id.loading_view);
        // The watchers are attached after the initial values are set, so filling the fields here
        // does not run the confirm checks.
        amountInput.addTextChangedListener(new AmountTextWatcher());
        gasPriceInput.addTextChangedListener(new GasPriceTextWatcher());
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // With a transparent window background, only the inflated layout is drawn. The
                // window is pinned to the bottom at full screen width.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.width = getResources().getDisplayMetrics().widthPixels;

                window.setAttributes(wlp);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A retained instance would otherwise keep holding the request, the listener and the popup
        // after closing.
        tokenPopup = null;
        confirmListener = null;
        request = null;
        selectedToken = null;
    }

    /**
     * The title and subtitle are only read when the view is created, so later calls do not update
     * a visible dialog.
     */
    public void bind(TransferRequest request, String title, String subtitle) {
        this.request = request;
        this.title = title;
        this.subtitle = subtitle;
        selectedToken = findTokenByAddress(this.request.tokenAddress, this.request.balances);
        this.balance = HexUtils.toBigInteger(this.request.selectedBalance.getBalance());
    }

    public final void showTokenPopup(View view) {
        // There is nothing to pick when no request is bound or it has no balances.
        if (request == null || request.balances.isEmpty()) {
            return;
        }
        // The popup and its click handler are created once and reused. The adapter is replaced on
        // every opening so it marks the current symbol.
        if (tokenPopup == null) {
            tokenPopup = new TokenListPopup(view.getContext());
            tokenPopup.setOnItemClickListener((str, item) -> {
                final QWBalance balance = (QWBalance) item;
                QWToken token = balance.getQWToken();
                // Picking the token that is already selected does nothing.
                if (selectedToken != null && TextUtils.equals(selectedToken.getAddress(), token.getAddress())) {
                    return;
                }
                // A token whose refund percentage is already known is applied directly. Otherwise
                // the view model fetches it, and the result arrives in onTokenSelected through the
                // observer.
                if (token.getRefundPercentage() != null) {
                    onTokenSelected(token);
                } else {
                    // For a token with exactly this address, the lookup is made with an empty
                    // chain string instead of the balance's chain.
                    if (TextUtils.equals(token.getAddress(), "0x8bb0")) {
                        viewModel.selectToken(token, "");
                    } else {
                        viewModel.selectToken(token, balance.getChain().getChain());
                    }
                }
            });
        }
        tokenPopup.setAdapter(new TransactionCreateActivity.BalanceAdapter(request.balances, selectedToken.getSymbol().toUpperCase()));
        hideKeyboard(amountInput);
        // The popup opens 100 ms later, after the keyboard has been asked to hide, offset 175 dp
        // horizontally from the anchor.
        tokenSymbolText.postDelayed(() -> tokenPopup.showAsDropDown(view, (int) DensityUtils.dpToPx(175f)), 100);
    }

    public final void onTokenSelected(QWToken token) {
        // The loading indicator is hidden whatever the result.
        loadingView.setVisibility(View.GONE);
        // A null token means the lookup found nothing usable. A message is shown and the current
        // selection stays.
        if (token == null) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.merge_token_unavailable);
            dialog.setPositiveButton(R.string.ok, v -> {
                dialog.dismiss();
            });
            dialog.show();
            return;
        }
        selectedToken = token;
        tokenSymbolText.setText(selectedToken.getSymbol().toUpperCase());
        // New gas price = default price in GWEI × refund percentage. Example: 10 × 1.5 = 15.0, and
        // stripTrailingZeros turns it into "15". Setting the text runs GasPriceTextWatcher.
        String gasPriceStr = AddressFormatter.formatUnit(request.defaultGasPrice.toString(16), UnitConverter.Unit.GWEI);
        BigDecimal newPrice = new BigDecimal(gasPriceStr).multiply(token.getRefundPercentage());
        gasPriceInput.setText(newPrice.stripTrailingZeros().toPlainString());
        // The fetched values are copied into the matching balance entries, so picking this token
        // again in the popup takes the direct path.
        if (request.balances != null) {
            for (QWBalance balance : request.balances) {
                QWToken innerToken = balance.getQWToken();
                if (TextUtils.equals(innerToken.getAddress(), token.getAddress())) {
                    innerToken.setRefundPercentage(token.getRefundPercentage());
                    innerToken.setReserveTokenBalance(token.getReserveTokenBalance());
                }
            }
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * With no listener there is nothing to validate, and the dialog just closes.
     */
    public final void onConfirm() {
        if (confirmListener != null) {
            BigDecimal amount = UnitConverter.parseUnit(amountInput.getText().toString().trim(), UnitConverter.Unit.ETHER);
            if (amount.compareTo(BigDecimal.ZERO) <= 0) {
                ToastUtils.showToast(amountInput.getContext(), R.string.merge_amount_invalid);
                amountInput.requestFocus();
                return;
            }
            BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceInput.getText().toString().trim());
            // The gas limit is taken from the bar plus 30000, the same value gasLimitText shows.
            BigInteger gasLimit = new BigInteger(String.valueOf((int) (gasSeekBar.getValue() + 30000)));
            BigInteger fee = gasPrice.multiply(gasLimit);
            // When the fee token is the token being sent, amount + fee must fit within balance.
            // Example: balance 100, amount 90 and fee 20 is rejected.
            if (TextUtils.equals(selectedToken.getAddress(), request.selectedBalance.getQWToken().getAddress())) {
                if (fee.add(amount.toBigInteger()).compareTo(balance) > 0) {
                    ToastUtils.showToast(amountInput.getContext(), R.string.merge_balance_not_enough);
                    return;
                }
            } else if (request.balances != null && !request.balances.isEmpty()) {
                if (amount.toBigInteger().compareTo(balance) > 0) {
                    ToastUtils.showToast(amountInput.getContext(), R.string.merge_balance_not_enough);
                    return;
                }
                // the fee is paid in the selected token, so its balance must cover it
                for (QWBalance balance : request.balances) {
                    // Only the first matching entry is checked. If no entry matches, no fee check
                    // is made.
                    if (TextUtils.equals(selectedToken.getAddress(), balance.getQWToken().getAddress())) {
                        BigInteger glion = HexUtils.toBigInteger(balance.getBalance());
                        if (glion.compareTo(fee) < 0) {
                            String tip = String.format(getString(R.string.merge_fee_not_enough), selectedToken.getSymbol().toUpperCase());
                            ToastUtils.showToast(amountInput.getContext(), tip);
                            return;
                        } else {
                            break;
                        }
                    }
                }
            }

            // Validated values are written into the same request object that bind received.
            request.amount = amount.toBigInteger();
            request.gasPrice = gasPrice;
            request.gasLimit = gasLimit;
            request.tokenAddress = selectedToken.getAddress();
            request.refundPercentage = selectedToken.getRefundPercentage();
            request.reserveTokenBalance = selectedToken.getReserveTokenBalance();
            confirmListener.onConfirm(request);
        }
        // Reached on success or with no listener. Every failed check returns earlier and keeps the
        // dialog open.
        dismiss();
    }


    public final void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public final void updateConfirmEnabled() {
        // Both fields must be non-empty and parse to a non-zero value. Text that does not parse,
        // such as an amount with a comma, disables confirm.
        try {
            if (!TextUtils.isEmpty(amountInput.getText()) && !TextUtils.isEmpty(gasPriceInput.getText())
                    && Float.parseFloat(amountInput.getText().toString()) != 0 && Float.parseFloat(gasPriceInput.getText().toString()) != 0) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        } catch (NumberFormatException exception) {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Returns the first balance whose token address matches. A null list, an empty list or no
     * match returns TokenDao.emptyToken().
     */
    public final QWToken findTokenByAddress(String contractAddress, ArrayList<QWBalance> balances) {
        if (balances != null && !balances.isEmpty()) {
            for (QWBalance balance : balances) {
                if (TextUtils.equals(contractAddress, balance.getQWToken().getAddress())) {
                    return balance.getQWToken();
                }
            }
        }
        return TokenDao.emptyToken();
    }

    /**
     * Any exception is printed and swallowed, so a failure to hide the keyboard does not stop the
     * popup from opening.
     */
    public final void hideKeyboard(EditText editText) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public interface OnConfirmListener {
        void onConfirm(TransferRequest request);
    }

    public class AmountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // An empty field disables confirm directly, without parsing.
            if (TextUtils.isEmpty(charSequence)) {
                confirmButton.setEnabled(false);
                return;
            }
            String amountStr = charSequence.toString().trim();
            // A leading separator becomes "0." or "0,". Calling setText here re-enters this
            // watcher with the new text.
            if (amountStr.startsWith(".")) {
                charSequence = "0.";
                amountInput.setText("0.");
                amountInput.setSelection(2);
            } else if (amountStr.startsWith(",")) {
                charSequence = "0,";
                amountInput.setText("0,");
                amountInput.setSelection(2);
            }

            // at most 14 fraction digits
            if (amountStr.contains(".") && charSequence.length() - 1 - charSequence.toString().indexOf(".") > 14) {
                // Example: "1." followed by 16 digits has 16 fraction digits and is cut to 15
                // characters, keeping 14 of them.
                charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 14 + 1);
                amountInput.setText(charSequence);
                amountInput.setSelection(charSequence.length());
            } else if (amountStr.contains(",") && charSequence.length() - 1 - charSequence.toString().indexOf(",") > 14) {
                charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(",") + 14 + 1);
                amountInput.setText(charSequence);
                amountInput.setSelection(charSequence.length());
            }
            // The final enable state also depends on the gas price field.
            updateConfirmEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    public class GasPriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * Anything Double.parseDouble accepts counts as a number here.
         */
        public final boolean isValidNumber(CharSequence charSequence) {
            try {
                Double.parseDouble(charSequence.toString());
                return true;
            } catch (NumberFormatException exception) {
                return false;
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // An empty, unparsable or non-positive gas price disables confirm at once. Otherwise
            // both fields are checked together.
            if (TextUtils.isEmpty(charSequence) || !isValidNumber(charSequence) || Double.parseDouble(charSequence.toString()) <= 0) {
                confirmButton.setEnabled(false);
                return;
            }
            updateConfirmEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
