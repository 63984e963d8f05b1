/*
 * Dialog that must be set up through its setters before it is shown, because onCreate reads title,
 * token, balances and listener when it builds the views; setters called after that change nothing
 * on screen. Each balance becomes one text row. Tapping a row closes the dialog and reports the
 * row's position, which matches the index in the list passed to setBalances.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.selmedex.qpocket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the shards of a QuarkChain account that hold a balance ("chain 0 shard 1: 12.5 QKC") so
 * the user can send from another shard; the listener gets the position of the row picked.
 */
public class BalanceSelectorDialog extends Dialog {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private CharSequence title;
    private QWToken token;
    private List<QWBalance> balances = new ArrayList<>();
    private OnSelectListener listener;

    public BalanceSelectorDialog(Context context) {
        super(context);
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
    }

    /** The token whose amounts are listed; without one the amounts are QKC. */
    public void setToken(QWToken token) {
        this.token = token;
    }

    public void setBalances(List<QWBalance> balances) {
        // A null list becomes an empty one, so onCreate loops without a check. The given list is
        // kept rather than copied, so changes made to it before the views are built will appear.
        this.balances = balances == null ? new ArrayList<>() : balances;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_balance_selector);
        Window window = getWindow();
        if (window != null) {
            // The dialog is 85 percent of the screen width, so a 1080 px wide display gives 918
            // px; the height wraps the list.
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView titleView = findViewById(R.id.balance_selector_title);
        titleView.setText(title);
        // A null or empty title hides the title view instead of leaving a blank line.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);

        List<String> rows = new ArrayList<>();
        for (QWBalance balance : balances) {
            rows.add(describe(balance));
        }
        ListView list = findViewById(R.id.balance_selector_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_balance_selector, R.id.balance_selector_text, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the listener runs; with no listener set, a tap only closes
            // it.
            dismiss();
            if (listener != null) {
                listener.onSelect(position);
            }
        });
        findViewById(R.id.balance_selector_cancel).setOnClickListener(v -> dismiss());
    }

    private String describe(QWBalance balance) {
        // A missing chain or shard shows as 0. Otherwise the stored value goes through
        // HexUtils.toBigInteger and is printed in decimal.
        String chain = balance.getChain() == null ? "0" : HexUtils.toBigInteger(balance.getChain().getChain()).toString();
        String shard = balance.getQWShard() == null ? "0" : HexUtils.toBigInteger(balance.getQWShard().getShard()).toString();
        String amount;
        String symbol;
        // With a token set, the amount is formatted with the token's unit and labelled with its
        // symbol. Without one, QKC formatting and the symbol "qkc" are used.
        if (token != null) {
            amount = AddressFormatter.formatTokenBalance(balance.getBalance(), token.getTokenUnit());
            symbol = token.getSymbol();
        } else {
            amount = AddressFormatter.formatBalance(balance.getBalance());
            symbol = "qkc";
        }
        // The four values fill the placeholders of balance_selector_row in the order chain, shard,
        // amount, symbol. The symbol is upper-cased, and a null token symbol becomes an empty
        // string.
        return getContext().getString(R.string.balance_selector_row, chain, shard, amount,
                symbol == null ? "" : symbol.toUpperCase());
    }
}
