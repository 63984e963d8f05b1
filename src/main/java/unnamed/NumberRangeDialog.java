/*
 * Shows a two-wheel picker dialog for a chain index and a shard index within that chain. setRange
 * and setOnConfirmListener only store values, and onCreate reads them, so the range must be set
 * before the dialog is first shown. onCreate sizes the wheels from the counts read at that moment
 * and resizes the shard wheel whenever the chain wheel moves. Confirm closes the dialog and then
 * reports both wheel values.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.selmedex.qpocket.R;

import java.util.List;

/**
 * Picks a QuarkChain chain and shard with two wheels. The chain wheel runs over the network's
 * chains, the shard wheel over the shards of the chain picked (sizes from AppPrefs); the listener
 * gets the two numbers on confirm.
 */
public class NumberRangeDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(int chain, int shard);
    }

    /**
     * Initial selection. It is read only in onCreate, where it is clamped to the wheel maxima.
     */
    private int chain;
    private int shard;
    private OnConfirmListener listener;
    private NumberPicker chainPicker;
    private NumberPicker shardPicker;

    public NumberRangeDialog(Context context) {
        super(context);
    }

    /** The chain and shard shown first. */
    public void setRange(int chain, int shard) {
        this.chain = chain;
        this.shard = shard;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_number_range);
        Window window = getWindow();
        if (window != null) {
            // Width is 85% of the screen, so a 1080 px wide screen gives 918 px. Height follows
            // the content.
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        chainPicker = findViewById(R.id.number_range_chain);
        shardPicker = findViewById(R.id.number_range_shard);
        chainPicker.setMinValue(0);
        chainPicker.setMaxValue(Math.max(0, chainCount() - 1));
        // Clamps the requested chain to the last index; for example, chain 5 with 4 chains shows
        // 3.
        chainPicker.setValue(Math.min(chain, chainPicker.getMaxValue()));
        chainPicker.setOnValueChangedListener((picker, oldVal, newVal) -> updateShards(newVal));
        // The shard wheel is sized for the initial chain before the requested shard is applied, so
        // the clamp below uses that chain's shard count.
        updateShards(chainPicker.getValue());
        shardPicker.setValue(Math.min(shard, shardPicker.getMaxValue()));

        findViewById(R.id.number_range_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.number_range_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm(chainPicker.getValue(), shardPicker.getValue());
            }
        });
    }

    private void updateShards(int chainIndex) {
        shardPicker.setMinValue(0);
        shardPicker.setMaxValue(Math.max(0, shardCount(chainIndex) - 1));
    }

    /**
     * Never below 1, so the wheel maximum is at least 0. A value that fails to parse also yields
     * 1.
     */
    private int chainCount() {
        try {
            return Math.max(1, HexUtils.toBigInteger(AppPrefs.getChainSize(getContext())).intValue());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private int shardCount(int chainIndex) {
        List<String> sizes = AppPrefs.getShardSizes(getContext());
        // A missing list, or a chain with no entry in it, counts as one shard.
        if (sizes == null || chainIndex >= sizes.size()) {
            return 1;
        }
        try {
            return Math.max(1, HexUtils.toBigInteger(sizes.get(chainIndex)).intValue());
        } catch (RuntimeException e) {
            return 1;
        }
    }
}
