/*
 * Feeds a ListView from a replaceable list of AdapterItems, drawing each one as its title in the
 * platform's one-line row layout. setItems swaps in a whole new list and tells the view to redraw,
 * and a row's position also serves as its id.
 */
package lt.talrevio.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A list of AdapterItems, each row showing the item's title. */
public class ItemListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts empty so that getCount and getView work before setItems is first called.
	 */
	private List<AdapterItem> items = new ArrayList<AdapterItem>();

	public ItemListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<AdapterItem> items) {
		// The caller's list is kept by reference rather than copied.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AdapterItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled view is passed in. The cast below relies
			// on simple_list_item_1 being a bare TextView.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).title);
		return convertView;
	}
}
