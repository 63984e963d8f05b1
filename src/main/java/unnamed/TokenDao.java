package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Token table access. SQLExceptions are printed; finders then return null.
 */
public class TokenDao {
    public static final String QKC_TOKEN_ID = "0x8bb0";

    public Dao<QWToken, Integer> dao;

    public TokenDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWToken.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static QWToken createQkcToken() {
        QWToken token = newToken(QKC_TOKEN_ID, "qkc", "QuarkChain", 1);
        token.setChainId(AppConfig.networkId.intValue());
        token.setIsNative(1);
        return token;
    }

    public static QWToken createEthToken() {
        QWToken token = newToken("ETH", "eth", "Ethereum", 2);
        token.setChainId((int) AppConfig.chainId);
        return token;
    }

    public static QWToken createTrxToken() {
        QWToken token = newToken("TRX", "trx", "TRON", 3);
        token.setDecimals("6");
        token.setChainId(1);
        return token;
    }

    public static QWToken createBtcToken() {
        QWToken token = newToken("BTC", "btc", "Bitcoin", 4);
        token.setDecimals("8");
        token.setChainId(1);
        return token;
    }

    /**
     * The token a QKC account starts with.
     */
    public static QWToken getDefaultToken() {
        return createQkcToken();
    }

    public static QWToken getQkcToken() {
        return createQkcToken();
    }

    /**
     * A token with no address, symbol or name, for "nothing selected".
     */
    public static QWToken emptyToken() {
        QWToken token = new QWToken();
        token.setAddress("");
        token.setSymbol("");
        token.setName("");
        token.setDecimals("18");
        return token;
    }

    private static QWToken newToken(String address, String symbol, String name, int type) {
        QWToken token = new QWToken();
        token.setAddress(address);
        token.setSymbol(symbol);
        token.setName(name);
        token.setDecimals("18");
        token.setType(type);
        return token;
    }

    public void insert(QWToken token) {
        try {
            dao.create(token);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new token or updates the stored row with the same id.
     */
    public void saveToken(QWToken token) {
        try {
            dao.createOrUpdate(token);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public QWToken findByAddress(String address) {
        try {
            return dao.queryBuilder().where().eq(QWToken.COLUMN_NAME_ADDRESS, address).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Symbols are stored in lower case, so "ETH" finds the "eth" token.
     */
    public QWToken findBySymbol(String symbol) {
        try {
            return dao.queryBuilder().where()
                    .eq(QWToken.COLUMN_NAME_SYMBOL, symbol == null ? null : symbol.toLowerCase())
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The tokens of one chain type (the account type: 1 QKC, 2 ETH, 3 TRX, 4 BTC).
     */
    public List<QWToken> getTokensByType(int type) {
        try {
            return dao.queryBuilder().where().eq(QWToken.COLUMN_NAME_TYPE, type).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Clears the DAO's object cache; the stored tokens stay, for the migration to look up and update. */
    public void clearAll() {
        dao.clearObjectCache();
    }
}
