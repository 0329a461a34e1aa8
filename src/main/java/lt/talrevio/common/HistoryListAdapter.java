/*
 * Adds nothing to ItemListAdapter beyond passing the context to it.
 */
package lt.talrevio.common;

import android.content.Context;

public class HistoryListAdapter extends ItemListAdapter {
	public HistoryListAdapter(Context context) {
		super(context);
	}
}
