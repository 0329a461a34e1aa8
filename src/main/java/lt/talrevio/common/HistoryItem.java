/*
 * Maps one visited page to a row of the ORMLite "history" table, keyed by a string id, with its
 * url, title and lastTime stamp.
 */
package lt.talrevio.common;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "history")
public class HistoryItem {
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String url;
	@DatabaseField
	public String title;
	@DatabaseField
	public long lastTime;
}
