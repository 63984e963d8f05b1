/*
 * Owns the single SQLite database through ORMLite. getHelper lazily makes one process-wide
 * instance on the application context, and every DAO comes from that instance. onCreate and
 * onUpgrade both run createTables over the TABLES list. close drops the shared instance, so a
 * later getHelper builds a fresh one. Creating tables only adds missing ones: an upgrade does not
 * change columns or move data.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brilefen.wallet.api.db.address.table.QWAddressBook;
import com.brilefen.wallet.api.db.market.table.QWFlash;
import com.brilefen.wallet.api.db.market.table.QWMarketFavorite;
import com.brilefen.wallet.api.db.market.table.QWNews;
import com.brilefen.wallet.api.db.market.table.QWNewsReadState;
import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWExChangeDApp;
import com.brilefen.wallet.api.db.table.QWFinanceDApp;
import com.brilefen.wallet.api.db.table.QWGameDApp;
import com.brilefen.wallet.api.db.table.QWHighRiskDApp;
import com.brilefen.wallet.api.db.table.QWHotDApp;
import com.brilefen.wallet.api.db.table.QWUtilitiesDApp;
import com.brilefen.wallet.api.db.table.QWUtilitiesTestNetDApp;
import com.brilefen.wallet.api.db.table.QWBTCReceiveAddress;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWBannerApp;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWExChangeDApp;
import com.brilefen.wallet.api.db.table.QWFinanceDApp;
import com.brilefen.wallet.api.db.table.QWGameDApp;
import com.brilefen.wallet.api.db.table.QWHighRiskDApp;
import com.brilefen.wallet.api.db.table.QWHotDApp;
import com.brilefen.wallet.api.db.table.QWPublicScale;
import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTokenTransaction;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.api.db.table.QWUtilitiesDApp;
import com.brilefen.wallet.api.db.table.QWUtilitiesTestNetDApp;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.api.db.table.UTXO;
import com.brilefen.wallet.api.db.wealth.table.QWBanner2;
import com.brilefen.wallet.api.db.wealth.table.QWWealth;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's one SQLite database: creates every table, and on upgrade adds the tables a newer
 * version brings. All DAOs come from the one shared instance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "qwallet.db";
    /**
     * Raising this value makes SQLite call onUpgrade on existing databases, and onUpgrade only
     * creates the tables that are still missing.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Each entity class that needs a table must be listed here. A class listed more than once
     * changes nothing, because each table is created only when it does not exist yet.
     */
    private static final Class<?>[] TABLES = {
            QWWallet.class,
            QWAccount.class,
            QWToken.class,
            QWBalance.class,
            QWChain.class,
            QWShard.class,
            QWTransaction.class,
            QWTokenTransaction.class,
            QWPublicTokenTransaction.class,
            QWPublicScale.class,
            UTXO.class,
            QWBTCReceiveAddress.class,
            QWAddressBook.class,
            QWNotify.class,
            QWFlash.class,
            QWNews.class,
            QWNewsReadState.class,
            QWMarketFavorite.class,
            QWRecentDApp.class,
            DAppFavorite.class,
            QWHotDApp.class,
            QWExChangeDApp.class,
            QWFinanceDApp.class,
            QWGameDApp.class,
            QWHighRiskDApp.class,
            QWUtilitiesDApp.class,
            QWUtilitiesTestNetDApp.class,
            DAppFavorite.class,
            QWHotDApp.class,
            QWGameDApp.class,
            QWExChangeDApp.class,
            QWHighRiskDApp.class,
            QWFinanceDApp.class,
            QWUtilitiesDApp.class,
            QWUtilitiesTestNetDApp.class,
            QWBannerApp.class,
            QWWealth.class,
            QWBanner2.class,
    };

    /**
     * Read and written only under the class lock, in getHelper and close.
     */
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses the application context so that the shared helper does not keep an activity alive. It
     * is synchronized so that two threads cannot build two helpers.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closing the shared instance lets the next getHelper open the database again.
     */
    @Override
    public void close() {
        // super.close runs first. The instance is then cleared only if it is still this helper, so
        // closing an older helper does not drop a newer shared one.
        super.close();
        synchronized (DatabaseHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    /**
     * oldVersion and newVersion are ignored: the same create-if-missing pass runs, and existing
     * tables and their rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    private static void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // Rethrown unchecked because onCreate and onUpgrade cannot declare SQLException; the
            // first failing table stops the loop.
            throw new IllegalStateException("cannot create the tables", e);
        }
    }
}
