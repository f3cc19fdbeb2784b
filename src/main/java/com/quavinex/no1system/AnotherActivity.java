package com.quavinex.no1system;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selrefen.pos.R;

/**
 * Crash report screen: shows the report that ExceptionHandler passes in the extra "error".
 */
public class AnotherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain a TextView with id error, or the cast call below throws
		// NullPointerException.
		setContentView(R.layout.errors);
		((TextView) findViewById(R.id.error)).setText(getIntent().getStringExtra("error"));
	}
}
