package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;

import java.math.BigInteger;
import java.util.List;

/**
 * Builds the items of an account's list from the stored tokens and balances.
 */
public final class WalletItemFactory {

    /** The account's own coin: QKC, ETH, TRX or BTC by account type. */
    public static QWToken mainToken(TokenDao tokenDao, QWAccount account) {
        QWToken token;
        if (account.isEth()) {
            token = tokenDao.findBySymbol("ETH");
            // A missing coin token is created and stored on first use, so later lookups find it.
            if (token == null) {
                token = TokenDao.createEthToken();
                tokenDao.insert(token);
            }
        } else if (account.isTRX()) {
            token = tokenDao.findBySymbol("TRX");
            if (token == null) {
                token = TokenDao.createTrxToken();
                tokenDao.insert(token);
            }
        } else if (account.isAllBTC()) {
            token = tokenDao.findBySymbol("BTC");
            if (token == null) {
                token = TokenDao.createBtcToken();
                tokenDao.insert(token);
            }
        } else {
            // QKC is looked up by its stored address, not by symbol.
            token = tokenDao.findByAddress("0x8bb0");
            if (token == null) {
                token = TokenDao.createQkcToken();
                tokenDao.insert(token);
            }
        }
        return token;
    }

    /**
     * The balance item of the account's own coin. With allShards a QuarkChain balance is the sum
     * over all chains and shards (hex), otherwise the stored balance of the current one.
     */
    public static TokenWrapper createBalanceItem(Context context, QWAccount account, boolean allShards) {
        QWToken token = mainToken(new TokenDao(context), account);
        BalanceRepository balances = new BalanceRepository(context);
        // Without allShards, or when no rows are stored, this single balance is what is shown.
        QWBalance balance = balances.findBalance(account, token);
        // Only QKC balances are summed; other coins ignore allShards.
        if (allShards && account.isQKC()) {
            List<QWBalance> all = balances.findBalances(account, token);
            if (all != null && !all.isEmpty()) {
                BigInteger sum = BigInteger.ZERO;
                for (QWBalance b : all) {
                    // Balances are hex strings; they are added as BigInteger so the total cannot
                    // overflow.
                    sum = sum.add(HexUtils.toBigInteger(b.getBalance()));
                }
                // The first row is reused to carry the total, so its other fields come from that
                // row.
                balance = all.get(0);
                balance.setBalance(HexUtils.toHexString(sum));
            }
        }
        return new TokenWrapper(token, balance);
    }
}
