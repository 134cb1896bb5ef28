/*
 * Runs the StandardValidationProvider check off the main thread. Back on the main thread, it shows
 * a long toast only when access is refused and the message is non-empty, so grants and silent
 * refusals show nothing.
 */
package com.velrotor.reader.activityhelper;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Validates the user in the background and shows the message of a refusal.
 */
public class ValidateUser extends AsyncTask<Void, Void, ValidationResponse> {

	/**
	 * Kept only to show the toast in onPostExecute.
	 */
	private final Context context;

	public ValidateUser(Context context) {
		this.context = context;
	}

	@Override
	protected ValidationResponse doInBackground(Void... params) {
		return new StandardValidationProvider().validateUser();
	}

	@Override
	protected void onPostExecute(ValidationResponse response) {
		String message = response.getMessage();
		if (!response.isAccessGranted() && message != null && !message.isEmpty()) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
