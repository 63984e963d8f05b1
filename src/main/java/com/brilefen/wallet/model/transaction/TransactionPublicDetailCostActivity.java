/*
 * Opens the transaction detail screen for a public sale token transaction, passing no token for
 * the amount unit. The view model factory comes from the public modelFactory field, which
 * factory() returns as it stands.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Intent;

import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;

/**
 * One transaction of a public sale token, shown as on the transaction detail screen.
 */
public class TransactionPublicDetailCostActivity extends TransactionDetailCostActivity {

    public TransactionModelFactory modelFactory;

    public static void start(Activity activity, QWPublicTokenTransaction transaction) {
        activity.startActivity(fill(new Intent(activity, TransactionPublicDetailCostActivity.class), activity, transaction, null));
    }

    @Override
    public TransactionModelFactory factory() {
        return modelFactory;
    }
}
