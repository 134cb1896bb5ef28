/*
 * Only inflates the login layout; it keeps no state and reads nothing from its intent.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the OAuth2 login page.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
	}
}
