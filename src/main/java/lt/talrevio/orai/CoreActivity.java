/*
 * Gives subclasses one DatabaseHelper per activity. db() creates it on the first call, and
 * onDestroy closes and drops it, so a call after destroy opens a new one.
 */
package lt.talrevio.orai;

import android.app.Activity;

public class CoreActivity extends Activity {

	private DatabaseHelper databaseHelper = null;

	public synchronized DatabaseHelper db() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(this);
		}
		return databaseHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
}
