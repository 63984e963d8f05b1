/*
 * Checks, on a fresh database built by the nested helper, that a news item can be recorded as read
 * only once. A second QWNewsReadState for the same id is refused with an SQLException, and one row
 * remains.
 */
package com.brilefen.wallet.api.db.market.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;

@RunWith(RobolectricTestRunner.class)
public class QWNewsReadStateTest {

    static class Db extends OrmLiteSqliteOpenHelper {
        Db() {
            // A null database name makes SQLite keep the database in memory, so each helper starts
            // with an empty table and leaves no file behind.
            super(RuntimeEnvironment.getApplication(), null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTable(connectionSource, QWNewsReadState.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The version passed in is always 1, so no upgrade runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }

    @Test
    public void newsIsMarkedReadOnce() throws Exception {
        Dao<QWNewsReadState, Integer> dao = new Db().getDao(QWNewsReadState.class);
        dao.create(new QWNewsReadState("n1"));
        // The test relies on the table itself rejecting a second row with the same news id.
        assertThrows(SQLException.class, () -> dao.create(new QWNewsReadState("n1")));
        assertEquals(1, dao.queryForEq("newsId", "n1").size());
    }
}
