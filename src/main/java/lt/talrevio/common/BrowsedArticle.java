/*
 * Maps one saved article to a row of the ORMLite "articles" table, keyed by its string id, with
 * its url, title, date, body and savedTime.
 */
package lt.talrevio.common;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "articles")
public class BrowsedArticle {
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String url;
	@DatabaseField
	public String title;
	@DatabaseField
	public String date;
	@DatabaseField
	public String body;
	@DatabaseField
	public long savedTime;
}
