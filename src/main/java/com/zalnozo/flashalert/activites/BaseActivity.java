/*
 * Activity base class whose onCreate only defers to the platform and whose initView hook does
 * nothing.
 */
package com.zalnozo.flashalert.activites;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initView(){

	}

}
