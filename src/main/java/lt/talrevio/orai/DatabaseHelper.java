/*
 * Opens the app's SQLite database through ORMLite and creates the history and articles tables when
 * the file is first made. It also hands out a DAO for each of the two record types, and onUpgrade
 * does nothing when the version changes.
 */
package lt.talrevio.orai;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import lt.talrevio.common.BrowsedArticle;
import lt.talrevio.common.HistoryItem;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "orai.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, HistoryItem.class);
			TableUtils.createTable(connectionSource, BrowsedArticle.class);
		} catch (SQLException e) {
			// onCreate cannot declare SQLException, so a table that fails to be created is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public Dao<HistoryItem, Integer> getHistoryDao() throws SQLException {
		return getDao(HistoryItem.class);
	}

	public Dao<BrowsedArticle, Integer> getArticlesDao() throws SQLException {
		return getDao(BrowsedArticle.class);
	}
}
