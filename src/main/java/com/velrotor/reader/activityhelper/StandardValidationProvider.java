/*
 * Checks the saved user login and returns a ValidationResponse. When the use_external_oauth2
 * resource flag is set, the work goes to Oauth2ValidationProvider. Otherwise the saved email,
 * password and subscription number are put into a URL from a string resource and posted, and the
 * JSON reply supplies access_granted, reason and message. A network or JSON failure gives a
 * response with access not granted and a localized error message.
 */
package com.velrotor.reader.activityhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.oauth.Oauth2ValidationProvider;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardValidationProvider implements ValidationProvider {
	private static final String TAG = ValidateUser.class.toString();

	@Override
	public ValidationResponse validateUser() {
		StringBuilder userMessage = new StringBuilder();
		ValidationResponse response;
		Context context = Application.getAppContext();

		if (context.getResources().getBoolean(R.bool.use_external_oauth2)) {
			response = new Oauth2ValidationProvider().validateUser();
		} else {
			boolean accessGrantedResponse = false;
			String reason = null;
			try {
				String customer = StringHelper.getCustomerPrefix();

				SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
				String email = preferences.getString("user_email", "");
				String password = preferences.getString("user_password", "");
				String subscriptionNumber = preferences.getString("user_subscription_number", "");

				// Each value is passed through Uri.encode because it goes into the URL. A
				// preference that is missing is sent as an empty string.
				String url = context.getString(R.string.url_validate_user, customer, Uri.encode(email), Uri.encode(password),
						Uri.encode(subscriptionNumber), context.getString(R.string.android));
				InputStream inputStream = URLHelper.postInputStream(url);
				JSONObject result = new JSONObject(StreamHandling.getContent(inputStream));

				// getBoolean throws JSONException if the key is missing. The catch then leaves
				// access not granted and adds the error_logging_in message.
				accessGrantedResponse = result.getBoolean("access_granted");

				// The reason and message fields are optional. The helper returns null for either
				// one, so message is null-checked before it is appended.
				reason = getString(context, result, "reason");
				String message = getString(context, result, "message");
				if (message != null) {
					userMessage.append(message);
				}
			}
			catch (IOException e) {
				L.w(TAG, context.getString(R.string.log_error_reading_data), e);
				userMessage.append(context.getString(R.string.no_network));
			}
			catch (JSONException e) {
				L.e(TAG, context.getString(R.string.log_error_parsing_json), e);
				userMessage.append(context.getString(R.string.error_logging_in));
			}
			// Every non-OAuth outcome reaches this line. The message is empty when the reply held
			// no message and no exception occurred.
			response = new ValidationResponse(accessGrantedResponse, userMessage.toString(), reason);
		}
		
		return response;
	}

	/**
	 * Pull string value from JSONObject.<br>
	 * Returns null if the identifier is missing or not readable as a string.
	 */
	private String getString(Context context, JSONObject result, String stringIdentifier) {
		String value;
		try {
			value = result.getString(stringIdentifier);
		}
		catch (JSONException e) {
			// A missing or unreadable key is logged at debug level only and turned into null.
			L.d(TAG, context.getString(R.string.log_debug_invalid_json_identifier, stringIdentifier));
			value = null;
		}
		return value;
	}
}
