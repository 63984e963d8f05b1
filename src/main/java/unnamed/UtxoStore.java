package unnamed;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brilefen.wallet.api.db.table.UTXO;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps UTXO rows through an ORMLite DAO. Lookups catch the SQLException and print its stack
 * trace instead of passing it to the caller; a failed save is passed on.
 */
public class UtxoStore {
    public Dao<UTXO, Integer> dao;

    /**
     * If the DAO cannot be obtained, the error is rethrown as an unchecked exception.
     */
    public UtxoStore(Context context) {
        try {
            this.dao =
                    DatabaseHelper.getHelper(context).getDao(UTXO.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Deletes every row whose key column equals the given key. A key that matches no rows is not
     * an error.
     */
    public void deleteByKey(String key) {
        try {
            DeleteBuilder<UTXO, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("key", key);
            deleteBuilder.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }


    public final void save(UTXO utxo) {
        try {
            dao.createOrUpdate(utxo);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that two batches cannot interleave. A row that fails ends the batch, and the
     * failure is passed to the caller.
     */
    public synchronized void saveAll(List<UTXO> utxos) {
        try {
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (UTXO utxo : utxos) {
                        save(utxo);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the matching rows in random order, an empty list when nothing matches, or null if
     * the query fails.
     */
    public List<UTXO> findByKey(String key) {
        List<UTXO> utxos;
        try {
            QueryBuilder<UTXO, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("key", key);
            utxos = queryBuilder.query();
            if (utxos != null && !utxos.isEmpty()){
                Collections.shuffle(utxos);
            }
            return utxos;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
