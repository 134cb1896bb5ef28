package com.velrotor.reader.model.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.fragments.OAuth2WebFragment;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.MissingFormatArgumentException;

/**
 * AuthenticationProvider utility class for easier authentication
 */
public class StandardAuthenticationProvider implements AuthenticationProvider {

	/**
	 * The log tag is taken from the Authenticate class, not from this class, so log filters
	 * written for Authenticate also catch these lines.
	 */
	final static private String TAG = Authenticate.class.toString();

	/**
	 *
	 * @param customer Customer string
	 * @param publicationId The ID of the catalog used.
	 * @param email The user's email address
	 * @param password The user's password
	 * @param subscriptionNumber The user's subscription number
	 * @param alternativeInput The user's alternative input
	 * @param formxmlOverride Override value passed to the authenticate URL
	 * @return The AuthenticateParser object from authentication
	 * @throws IOException If unable to retrieve content from network
     */
    @Override
    public AuthenticateParser authenticate(String customer, int publicationId, String email, String password, String subscriptionNumber, String alternativeInput, String formxmlOverride) throws IOException {

        // Context and needed variables
        Context context = Application.getAppContext();
        String versionName = Application.getVersionName();
        // Stored by the Application at first start.
        String uniqueId = context.getSharedPreferences("reader_preferences", 0).getString("preference_unique_id", null);

        String extra = composeExtra(context, alternativeInput);

        // Encoded once and reused, so the masking below can find the exact substring that appears
        // in the URL.
        String encodedPassword = encodeQueryValue(password);

        // Generate URL
        String url = String.format(
                context.getString( R.string.url_authenticate ),
                customer,
                publicationId,
                encodeQueryValue(email),
                encodedPassword,
                encodeQueryValue(subscriptionNumber),
                versionName,
                uniqueId,
                formxmlOverride,
                Build.VERSION.RELEASE,
                "android",
                extra
                );

        // Authenticate - log the URL with the password hidden
        String maskedUrl = encodedPassword == null || encodedPassword.isEmpty() ? url : url.replace(encodedPassword, "****");
        // Only the masked URL is logged. If the password is null or empty there is nothing to
        // hide, and replace with an empty target would put the mask between every character.
        L.d(TAG, "Auth with url: "+maskedUrl);
        // The query, password included, is posted as the request's body, so no URL that servers
        // log holds it.
        InputStream is = URLHelper.postInputStream(url);

        AuthenticateParser authenticateParser;
        try {
            // Parse result
            authenticateParser = new AuthenticateParser(context, is);
        } catch (IOException e) {
            // Logs the masked URL before rethrowing, so a parse failure can be traced without
            // exposing the password.
            L.d(TAG, context.getString(R.string.log_debug_url, maskedUrl));
            throw e;
        }

        // Return parser
        return authenticateParser;
    }

    /**
     *
     * @return True if user user was logged out successfully
     */
    @Override
    public boolean logout() {

        Context context = Application.getAppContext();
        String empty = context.getString(R.string.empty);

        // Clear user information
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_email",empty);
        editor.putString("user_password",empty);
        editor.putString("user_subscription_number",empty);
        editor.putString("user_alternative_input",empty);

        /** If customer has defined custom authentication parameters in strings.xml, remove them too **/
        String[] formxmlUserDataCustom = context.getResources().getStringArray(R.array.authenticate_user_data_custom);
        for (String userData : formxmlUserDataCustom) {
            // Keys are built from the same authenticate_user_data_custom array used for them, so
            // every custom field is blanked. With an empty array nothing extra is cleared.
            editor.putString("user_data_custom_" + userData,empty);

        }

        // commit writes synchronously and reports whether it succeeded, and the tracker is told of
        // the login change only on success.
        boolean success = editor.commit();

        if(success) {
            // Notify the tracker
            TrackingUtilities.getTracker().userLoginChanged();
        }

        return success;

    }

    private static String encodeQueryValue(String value) throws IOException {
        // Null passes through unencoded, so the format call later writes the text "null" for a
        // missing value.
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Compose the extra string from the alternativeInput
     * If using oauth2, get extra from corresponding provider
     * @return composed string, with extra added
     */
    private static String composeExtra(Context context, String alternativeInput) {
        String extra;
        Resources resources = context.getResources();

        if (resources.getBoolean(R.bool.use_external_oauth2)) {
            extra = OAuth2WebFragment.composeExtra(context);
        } else {
            try {
                String extraFormat = resources.getString(R.string.url_authenticate_extra);

                if (alternativeInput != null) {

                    // An empty format uses the input as it is, because formatting "" would drop
                    // the input.
                    if ("".equals(extraFormat)) {
                        extra = alternativeInput;
                    } else {
                        extra = String.format(
                                extraFormat,
                                alternativeInput
                        );
                    }
                } else {
                    extra = resources.getString(R.string.empty);
                }
            } catch (MissingFormatArgumentException e) {
                // A format that needs more than one argument throws here, and an empty extra is
                // used instead.
                L.e(TAG, "Missing format exception: " + e.getMessage());
                extra = resources.getString(R.string.empty);
            }
        }
        return extra;
    }
}
