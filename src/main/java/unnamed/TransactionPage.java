package unnamed;

import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.api.db.table.QWTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The transactions a list shows, and whether the server may hold more after them. An account's
 * list uses transactions; a public sale's list uses items.
 */
public class TransactionPage {
    /**
     * Neither list is ever null: both start empty and their setters turn null into an empty list.
     */
    private List<QWTransaction> transactions = new ArrayList<>();
    private List<QWPublicTokenTransaction> items = new ArrayList<>();
    /**
     * False until set.
     */
    private boolean hasMore;

    public List<QWTransaction> getTransactions() {
        return transactions;
    }

    /**
     * The given list is kept as is, so later changes by the caller show up here.
     */
    public void setTransactions(List<QWTransaction> transactions) {
        this.transactions = transactions == null ? new ArrayList<>() : transactions;
    }

    public List<QWPublicTokenTransaction> getItems() {
        return items;
    }

    public void setItems(List<QWPublicTokenTransaction> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
