package com.quavinex.no1system;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain base activity: it is the active context while it is in front.
 */
public class No1Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set here and again on resume, so coming back from another screen makes this one active
		// again.
		No1System.ActiveContext = this;
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		No1System.ActiveContext = this;
	}
}
