/*
 * One list row: the title a popup list shows, with fields that can hold a history or saved-article
 * record.
 */
package lt.talrevio.common;

public class AdapterItem {
	public String title;
	public HistoryItem hi;
	public BrowsedArticle ba;
}
