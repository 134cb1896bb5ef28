/*
 * Shows the issues the server lists in a grid and opens the one the user taps. On create, one
 * background task fetches a JSON array from the kiosk URL and turns each entry into a Provisional.
 * Its result is appended to the shared list on the main thread, and then the adapter is told to
 * redraw; the adapter reads that same list for its count and its cells. A tap hands the issue at
 * that position to Authenticate, which decides whether the issue opens. User validation runs
 * alongside, and the options menu offers login and logout.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.velrotor.reader.activityhelper.ValidateUser;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.model.network.StandardAuthenticationProvider;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.view.GalleryViewItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the kiosk of the issues that the server lists.
 */
public class KioskActivity extends Activity implements ImageContainerParent, AdapterView.OnItemClickListener {

	private static final String TAG = KioskActivity.class.toString();

	/**
	 * Written only in LoadKioskTask.onPostExecute, on the main thread; the adapter and onItemClick
	 * both index into it by grid position.
	 */
	private final List<Provisional> provisionals = new ArrayList<Provisional>();
	private final KioskAdapter adapter = new KioskAdapter();

	public static void startKioskActivity(Activity activity, Bundle extras, boolean finish) {
		Intent intent = new Intent(activity, KioskActivity.class);
		// With CLEAR_TOP, any activities above an existing kiosk in the task are closed, so a
		// second kiosk is not stacked on top of them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiosk_view);
		GridView grid = (GridView) findViewById(R.id.kiosk_view_1);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// The customer prefix fills the URL resource's format argument. Loading the issues neither
		// waits for nor depends on the validation started next.
		new LoadKioskTask().execute(getString(R.string.url_kiosksource, StringHelper.getCustomerPrefix()));
		new ValidateUser(this).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions match list indexes, because getItemId returns the position. Each tap
		// starts a new Authenticate, so quick repeated taps start several.
		new Authenticate(this, provisionals.get(position)).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.kiosk_view_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_login) {
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.menu_logout) {
			new StandardAuthenticationProvider().logout();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the server's issue list.
	 */
	private class LoadKioskTask extends AsyncTask<String, Void, List<Provisional>> {
		@Override
		protected List<Provisional> doInBackground(String... urls) {
			List<Provisional> result = new ArrayList<Provisional>();
			try {
				// The whole response is read into one string first. Each entry needs customer,
				// catalog and version, or getString and getInt throw a JSONException.
				JSONArray issues = new JSONArray(StreamHandling.getContent(URLHelper.getInputStream(urls[0])));
				for (int i = 0; i < issues.length(); i++) {
					JSONObject issue = issues.getJSONObject(i);
					result.add(new Provisional(issue.getString("customer"), issue.getInt("catalog"), issue.getInt("version")));
				}
			} catch (IOException e) {
				L.w(TAG, getString(R.string.log_error_reading_data), e);
			} catch (JSONException e) {
				L.e(TAG, getString(R.string.log_error_parsing_json), e);
			}
			// After a read failure nothing was parsed, so the empty list comes back. After a parse
			// failure the entries before the bad one stay: for example, a missing version at index
			// 3 keeps entries 0 to 2.
			return result;
		}

		@Override
		protected void onPostExecute(List<Provisional> result) {
			// Appends rather than replaces; each activity instance starts only one load.
			provisionals.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One cell for each issue; cells are not reused, each keeps the state task of its issue.
	 */
	private class KioskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return provisionals.size();
		}

		@Override
		public Provisional getItem(int position) {
			return provisionals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryViewItem item = (GalleryViewItem) getLayoutInflater().inflate(R.layout.kiosk_view_item, parent, false);
			item.setup(KioskActivity.this, getItem(position), KioskActivity.this);
			return item;
		}
	}
}
