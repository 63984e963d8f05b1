package unnamed;

import com.brilefen.wallet.api.db.table.UTXO;

import java.util.ArrayList;
import java.util.List;

/**
 * A Bitcoin spend ready to sign: the UTXOs it spends, the fee (satoshi) and the change left.
 */
public class BtcSignResult {
    public List<UTXO> inputs = new ArrayList<>();
    /**
     * Satoshi paid beyond amount and change; change 0 means no change output.
     */
    public long fee;
    public long change;
}
