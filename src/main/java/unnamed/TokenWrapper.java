/*
 * Holds one row of an account's list: either a token with its balance, or a transaction. Each
 * constructor fixes type, which tells the reader which fields are filled.
 */
package unnamed;

import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;

/**
 * An item of an account's list: the balance item (token and balance) at the top, then one item
 * per transaction.
 */
public class TokenWrapper {
    /**
     * Row kinds: balance rows use 0, transaction rows use 1.
     */
    public static final int TYPE_BALANCE = 0;
    public static final int TYPE_TRANSACTION = 1;

    public int type;
    public QWToken token;
    public QWBalance balance;
    public QWTransaction transaction;

    /**
     * Balance rows leave transaction null.
     */
    public TokenWrapper(QWToken token, QWBalance balance) {
        this.type = TYPE_BALANCE;
        this.token = token;
        this.balance = balance;
    }

    public TokenWrapper(QWTransaction transaction) {
        this.type = TYPE_TRANSACTION;
        this.transaction = transaction;
        // Transaction rows take the token from the transaction, so getToken works for both kinds;
        // balance stays null.
        this.token = transaction.getToken();
    }

    public int getType() {
        return type;
    }

    public QWToken getToken() {
        return token;
    }

    public QWBalance getBalance() {
        return balance;
    }

    public QWTransaction getTransaction() {
        return transaction;
    }
}
