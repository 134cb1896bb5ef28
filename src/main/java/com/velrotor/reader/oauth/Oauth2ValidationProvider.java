/*
 * Reports the user as validated when the app's default shared preferences hold a "client_token"
 * entry, and as not validated otherwise.
 */
package com.velrotor.reader.oauth;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.activityhelper.ValidationProvider;
import com.velrotor.reader.activityhelper.ValidationResponse;

public class Oauth2ValidationProvider implements ValidationProvider{
    @Override
    public ValidationResponse validateUser() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        // Only the key's presence is checked, so a stored empty or stale token still counts as
        // validated.
        if (sharedPreferences.contains("client_token")) {
            return new ValidationResponse(true, "", "Oauth");
        }
        return new ValidationResponse(false, "No Oauth", "");
    }
}
