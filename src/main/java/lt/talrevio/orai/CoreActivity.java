package lt.talrevio.orai;

import android.app.Activity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class CoreActivity extends Activity {

	private DatabaseHelper databaseHelper = null;

	public synchronized DatabaseHelper db() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
}
