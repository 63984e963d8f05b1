package unnamed;

import com.brilefen.wallet.api.db.table.UTXO;

import org.bitcoinj.core.Coin;

import java.util.ArrayList;
import java.util.List;

/**
 * The utxos chosen to fund a transaction and their summed amount.
 */
public class CoinSelection {
    public Coin total = Coin.ZERO;
    public List<UTXO> utxos = new ArrayList<>();

    public CoinSelection() {
    }

    public CoinSelection(long total, List<UTXO> utxos) {
        // total is in satoshis, as Coin.valueOf takes.
        this.total = Coin.valueOf(total);
        // Copies the list, so later changes to the caller's list do not reach this selection.
        this.utxos = new ArrayList<>(utxos);
    }
}
