/*
 * Background task started by a kiosk tap. It reads the stored email, password, subscription number
 * and alternative input from user_preferences, each defaulting to an empty string, and asks
 * StandardAuthenticationProvider to authenticate them for the issue's customer and catalog. Back
 * on the main thread, a null result shows the no-network toast, a grant opens SpreadActivity for
 * that customer and catalog, and a refusal toasts the returned message.
 */
package com.velrotor.reader.model.network;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;

import java.io.IOException;

/**
 * Authenticates the stored user for one issue; granted opens the issue.
 */
public class Authenticate extends AsyncTask<Void, Void, AuthenticateParser> {

	private final Activity activity;
	private final Provisional provisional;

	public Authenticate(Activity activity, Provisional provisional) {
		this.activity = activity;
		this.provisional = provisional;
	}

	@Override
	protected AuthenticateParser doInBackground(Void... params) {
		// Mode 0 is MODE_PRIVATE. This is a different file from the reader_preferences file used
		// by ReaderPreferenceUtilities.
		SharedPreferences preferences = activity.getSharedPreferences("user_preferences", 0);
		try {
			return new StandardAuthenticationProvider().authenticate(provisional.getCustomer(), provisional.getCatalog(),
					preferences.getString("user_email", ""), preferences.getString("user_password", ""),
					preferences.getString("user_subscription_number", ""), preferences.getString("user_alternative_input", ""), "");
		} catch (IOException e) {
			// Any IOException from the provider becomes null, which onPostExecute reports as no
			// network.
			return null;
		}
	}

	@Override
	protected void onPostExecute(AuthenticateParser result) {
		if (result == null) {
			Toast.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
		} else if (result.isAccessGranted()) {
			Intent intent = new Intent(activity, SpreadActivity.class);
			intent.putExtra(SpreadActivity.EXTRA_CUSTOMER, provisional.getCustomer());
			intent.putExtra(SpreadActivity.EXTRA_CATALOG, provisional.getCatalog());
			activity.startActivity(intent);
		} else {
			// Unlike ValidateUser, this shows the message even when it is empty.
			Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
