package unnamed;

import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;

/**
 * One token of an account with its balance (null when the account holds none).
 */
public class AccountItem {
    private final QWToken token;
    private final QWBalance balance;

    /**
     * balance may be null; callers check before reading it.
     */
    public AccountItem(QWToken token, QWBalance balance) {
        this.token = token;
        this.balance = balance;
    }

    public QWToken getToken() {
        return token;
    }

    public QWBalance getBalance() {
        return balance;
    }
}
