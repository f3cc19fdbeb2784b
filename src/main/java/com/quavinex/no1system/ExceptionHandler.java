/*
 * Handles uncaught exceptions by building one report string from the stack trace plus device and
 * firmware details. It then starts AnotherActivity with the report in the "error" extra and ends
 * the process. The activity passed to the constructor is the context used for the start.
 */
package com.quavinex.no1system;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Activity myContext;
	private final String LINE_SEPARATOR = "\n";

	public ExceptionHandler(Activity context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		// Prints the full trace, causes included, into a string buffer rather than to standard
		// error.
		exception.printStackTrace(new PrintWriter(stackTrace));
		String trace = stackTrace.toString();

		 // information about the device
		       String brand=android.os.Build.BRAND;  
		        String device=android.os.Build.DEVICE;  
		        String model=android.os.Build.MODEL;  
		        String id=android.os.Build.ID;  

		        
		        String product=android.os.Build.PRODUCT;  


		 
		       // the version of the operating system already installed on the device
		        String sdk=android.os.Build.VERSION.SDK;  
		        String release=android.os.Build.VERSION.RELEASE;  
		        String incremental = android.os.Build.VERSION.INCREMENTAL;
		        
		        Intent intent = new Intent(myContext, AnotherActivity.class);
		        String s = "";
		        s += "************ CAUSE OF ERROR ************" + "\n\n";
		        s += trace  + "\n";
		        s += "************ DEVICE INFORMATION ***********" + "\n";
		        s += "Brand: " + brand + "\n";
		        s += "Device: " + device + "\n";
		        s += "Model: " + model + "\n";
		        s += "Id: " + id + "\n";
		        s += "Product: " + product + "\n";
		        s += "\n************ FIRMWARE ************\n";
		        s += "SDK: " + sdk + "\n";
		        s += "Release: " + release + "\n";
		        s += "Incremental: " + incremental + "\n";
		 
		        intent.putExtra("error", s);
		         myContext.startActivity(intent);
		         // Killing the process right after startActivity keeps the crashed state from
		         // running on; System.exit(10) only matters if killProcess returns.
		         android.os.Process.killProcess(android.os.Process.myPid());
		         System.exit(10);
		     }
}
