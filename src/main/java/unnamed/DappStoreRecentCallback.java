/*
 * Presenter contract for DappStoreRecentFragment, with a nested factory type for the same
 * fragment.
 */
package unnamed;

import com.brilefen.wallet.model.dapp.DappStoreRecentFragment;

public interface DappStoreRecentCallback extends Presenter<DappStoreRecentFragment> {

    public interface DappStoreRecentListener extends Factory<DappStoreRecentFragment> {
    }
}
