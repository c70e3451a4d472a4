/*
 * Shows the auto-login layout and immediately calls the inherited doFakeLogin with the "username"
 * intent extra, using an empty string when it is absent, and a fixed password literal.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.grid.client.R;
import com.grid.client.integration.AbstractGridClientIntegrationActivity;

public class AutoLoginActivity extends AbstractGridClientIntegrationActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_activity_login);
		Intent intent = getIntent();
        String username=intent.getStringExtra("username");
        intent.getStringExtra("password");
        if(username==null){
        	username="";
        }
        doFakeLogin(username,"PLACEHOLDER_PASSWORD") ;
      
	}

	
}
