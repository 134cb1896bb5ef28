package com.velrotor.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.Application;
import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView containing OAuth2 login
 *
 * - Assumes we are always using WebURL substitutions for customer prefix and UDID
 * - supports reverse .js callback from webview in the following form
 *   -   document.location = "vlinternal://oauth?client_token=value&email=value&logout=1";
 */
public class OAuth2WebFragment extends WebFragment {
    private static final String TAG = OAuth2WebFragment.class.toString();

    private String defaultLink;
    private String optionalLandscapeLink;
    private boolean disableScroll;
    private WebView webView;
    private String fallbackURL;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // DOM storage is enabled for the login page
        webView = super.getWebView();
        webView.getSettings().setDomStorageEnabled(true);

        // Custom WVC to handle callback from webview
        webView.setWebViewClient(new OAuth2WebFragmentClient());

        fallbackURL = getResources().getString(R.string.url_fallback_oauth);

        // The login URL is loaded only on first creation. On recreation with saved state, nothing
        // is loaded here.
        if (savedInstanceState == null) {
            changeUrl();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The Webfragment loads from defaultURL
     * This method is overridden to change with the OAuth login
     */
    @Override
    protected void changeUrl() {
        changeUrl(webView,getResources().getString(R.string.url_authenticate_oauth));
    }

    /**
     * Completes an OAuth-url using:
     *
     * Customer Prefix
     * UDID
     * Clienttoken
     */
    static public void changeUrl(WebView webview, String weburl) {
        if ( webview != null) {
            String customer = StringHelper.getCustomerPrefix();
            String uid = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");
            // The first %s receives the customer prefix and the second receives the unique id.
            String url = String.format(weburl, customer, uid);

            String client_token = PreferenceManager.getDefaultSharedPreferences( Application.getAppContext() ).getString( "client_token", null );
            // A missing or empty token is not appended.
            if ( client_token != null && client_token.length() > 0 ) {
                // The token is appended with "&", so the formatted URL must already contain a
                // query.
                url += "&client_token="+client_token;
            }
            webview.loadUrl(url);
        }
    }

    /**
     * Returns true if landscape link must be used.
     *
     * @returns true if landscape link must be used.
     */
    private boolean useLandscapeLink() {
        return false;
    }

    /**
     * Disables scrolling in the webview
     */
    private void disableScrollFunction() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are consumed, so taps and other touches still reach the page.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

    /**
     * Helper function to compose parameters
     * to send back to backend when user logs in
     * @param context A context
     * @return A string containing email and client_token as part of an url segment
     */
    public static String composeExtra(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This stays empty when no client_token is stored.
        String params = "";
        if (prefs.contains("client_token")) {
            String client_token = prefs.getString("client_token", "");
            String email = prefs.getString("email", "");
            // The values are inserted as stored, without URL encoding. The email defaults to ""
            // when only a token exists.
            params = String.format("&oauth=true&email=%s&client_token=%s", email, client_token);
        }
        return params;
    }



    /**
     * internal WebViewClient for handling processing
     * of user auth callback, javascript contains the target url
     * and login information.
     *
     * vlInternal://oauth?client_token=value&email=value&logout=1
     *
     */
    public class OAuth2WebFragmentClient extends WebViewClient {
        private static final String INTERNAL_PARAMETER_LOGOUT = "logout";
        public static final String INTERNAL_PARAMETER_CLIENT_TOKEN = "client_token";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity activity = getActivity();
            try {
                URI uri = new URI(url);
                if ( uri.getScheme().equals( "vlinternal" ) ){
                    if( uri.getHost().equals( "oauth" ) ){
                        // Get params as a map
                        String query = uri.getQuery();
                        String[] pairs = query.split("&");
                        Map<String, String> parameters = new HashMap<String, String>();
                        for( int i = 0; i < pairs.length; i++){
                            // Each pair must have the form key=value. Only the text between the
                            // first and second "=" is kept, and a repeated key keeps its last
                            // value.
                            String[] values = pairs[i].split("=");
                            parameters.put(values[0], values[1]);
                         }
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( Application.getAppContext());
                        // Process the parameters if they exist
                        if ( parameters.containsKey(INTERNAL_PARAMETER_CLIENT_TOKEN) ) {
                            SharedPreferences.Editor editor = preferences.edit();
                            String client_token = parameters.get(INTERNAL_PARAMETER_CLIENT_TOKEN);
                            editor.putString("client_token", client_token);
                            editor.putString("email", parameters.get("email"));
                            // commit writes synchronously, so the token and email are stored
                            // before the kiosk starts and reads them.
                            editor.commit();
                            TrackingUtilities.getTracker().userLoginChanged();
                            KioskActivity.startKioskActivity(activity, null, false);
                        }
                        // When a callback carries both client_token and logout, the token is saved
                        // and the kiosk started first, and then the token is removed again.
                        if ( parameters.containsKey(INTERNAL_PARAMETER_LOGOUT) ){
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.remove("client_token");
                            // The token removal is committed before changeUrl below, because
                            // changeUrl reads client_token and would otherwise append the old
                            // token to the login URL. The stored email is kept.
                            editor.commit();
                            clearAuthenticateUserDataCustom();
                            TrackingUtilities.getTracker().userLoginChanged();
                            changeUrl(view,getResources().getString(R.string.url_authenticate_oauth));
                        }
                    }
                    // Every vlinternal URL is consumed, even one with an unknown host, so the
                    // WebView never tries to load the custom scheme itself.
                    return true;
                 }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Other schemes and unparseable URLs are left to the WebView to load normally.
            return false;
        }

        /**
         * Run through the resource and remove any user data
         * described in the strings.xml : authenticate_user_data_custom
         */
        private void clearAuthenticateUserDataCustom(){
            Context appcontext = Application.getAppContext();
            SharedPreferences userPreferences = appcontext.getSharedPreferences("user_preferences", 0);
            SharedPreferences.Editor editor = userPreferences.edit();

            String[] data = appcontext.getResources().getStringArray(R.array.authenticate_user_data_custom);
            for(String key: data){
                // Each configured key is prefixed, so "name" is removed as "user_data_custom_name"
                // from the "user_preferences" file.
                String prefKey = "user_data_custom_" + key;
                editor.remove(prefKey);
            }
            editor.commit();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                /**
                 * If the OAuth page finished loading but is blank, the fallback page is loaded instead.
                 */
                String authenticateUrl = getResources().getString(R.string.url_authenticate_oauth);
                String authenticateUrlBase = authenticateUrl.substring(0, authenticateUrl.indexOf("?"));

                int qpos1 = url.indexOf("?");
                String urlbase = "";
                // A URL without a query, or one starting with "?", leaves urlbase empty, so only
                // the authenticate page can trigger the fallback.
                if (qpos1 > 0) {
                    urlbase = url.substring(0, qpos1);
                }
                // A content height of 0 is treated as a blank page.
                if (view.getContentHeight() == 0 && urlbase.equals(authenticateUrlBase)) {
                    webView.loadUrl(fallbackURL);
                }
            }catch(IllegalStateException ex){
                // There is currently no added value in dealing with a dying webView
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failing fallback is left to the WebView, as loading it again would fail again.
            if (!fallbackURL.equals(failingUrl)) {
                webView.loadUrl(fallbackURL);
            }
        }
    }
}
