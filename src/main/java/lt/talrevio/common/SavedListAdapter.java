/*
 * Adds nothing to ItemListAdapter beyond passing the context to it.
 */
package lt.talrevio.common;

import android.content.Context;

public class SavedListAdapter extends ItemListAdapter {
	public SavedListAdapter(Context context) {
		super(context);
	}
}
