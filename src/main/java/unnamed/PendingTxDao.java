/*
 * Deletes pending transaction rows through an ORMLite DAO for QWTransaction, which the constructor
 * gets from DatabaseHelper. deleteAll then runs one DELETE whose WHERE clause keeps to rows whose
 * direction column equals "pending".
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWTransaction;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

/**
 * Transactions still waiting to be confirmed: the QWTransaction rows with direction "pending".
 */
public class PendingTxDao {
    public Dao<QWTransaction, Integer> dao;

    public PendingTxDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWTransaction.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            DeleteBuilder<QWTransaction, Integer> delete = dao.deleteBuilder();
            // Rows with any other direction are untouched, and a failing delete is printed, not
            // thrown.
            delete.where().eq("direction", "pending");
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
