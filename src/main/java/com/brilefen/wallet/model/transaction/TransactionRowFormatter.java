/*
 * Turns a QWTransaction into the strings of one list row: a localized direction label, the
 * shortened address of the other party, an amount formatted for the token or the account's coin, a
 * formatted time, and whether the row counts as failed.
 */
package com.brilefen.wallet.model.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.selmedex.qpocket.R;

import unnamed.AddressFormatter;
import unnamed.DateUtils;
import unnamed.HexUtils;

/**
 * Fills a transaction row: direction, the other party, amount and time.
 */
final class TransactionRowFormatter {

    private TransactionRowFormatter() {
    }

    /**
     * The three known directions map to string resources. Any other value is shown as is, and null
     * becomes an empty string.
     */
    static String direction(Context context, QWTransaction transaction) {
        String direction = transaction.getDirection();
        if ("send".equals(direction)) {
            return context.getString(R.string.transaction_direction_send);
        }
        if ("receive".equals(direction)) {
            return context.getString(R.string.transaction_direction_receive);
        }
        if ("buy".equals(direction)) {
            return context.getString(R.string.transaction_direction_buy);
        }
        return direction == null ? "" : direction;
    }

    static String counterparty(QWTransaction transaction) {
        // For a sent transaction the other party is the recipient. For any other direction,
        // including receive and buy, it is the sender.
        String address = "send".equals(transaction.getDirection()) ? transaction.getTo() : transaction.getFrom();
        return AddressFormatter.shorten(address);
    }

    /** The amount in the token's unit, else in the unit of the account's coin. */
    static String amount(QWTransaction transaction, QWToken token) {
        // A token passed in by the tab wins over the transaction's own token. The account's coin
        // decides the format only when both are null.
        QWToken unitToken = token != null ? token : transaction.getToken();
        String amount = transaction.getAmount();
        if (unitToken != null) {
            return AddressFormatter.formatTokenBalance(amount, unitToken.getTokenUnit());
        }
        QWAccount account = transaction.getAccount();
        if (account != null && account.isTRX()) {
            return AddressFormatter.formatTrxBalance(amount);
        }
        if (account != null && account.isAllBTC()) {
            return AddressFormatter.formatBtcAmount(amount);
        }
        return AddressFormatter.formatBalance(amount);
    }

    /** The timestamp is in seconds, hex or decimal; TRON's and Bitcoin's are in milliseconds. */
    static String time(QWTransaction transaction) {
        String timestamp = transaction.getTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        try {
            // Any RuntimeException while parsing or formatting yields an empty string. For TRON
            // and Bitcoin accounts the parsed value goes to DateUtils unchanged. For other
            // accounts, and when the account is null, it is multiplied by 1000, so 1700000000
            // becomes 1700000000000.
            long seconds = HexUtils.parseBigInteger(timestamp).longValue();
            QWAccount account = transaction.getAccount();
            return DateUtils.format(account != null && (account.isTRX() || account.isAllBTC()) ? seconds : seconds * 1000L, "yyyy-MM-dd HH:mm");
        } catch (RuntimeException e) {
            return "";
        }
    }

    static boolean failed(QWTransaction transaction) {
        // Only the exact string "false" counts as failed. A null or any other status is treated as
        // not failed.
        return "false".equals(transaction.getStatus());
    }
}
