/*
 * Keeps a table locked on the server by sending lock-table on a background thread every 20
 * seconds, scheduled through a Handler. The tenth tick stops the schedule and sends unlock-table
 * instead, so nine lock requests go out unless UnLock resets the counter first. Stop only cancels
 * scheduling, while UnLockAndStop also blocks pending lock requests and releases the table.
 */
package com.selrefen.classes;

import android.os.Handler;

public class TableLocker {
	public String DBANID;
	private Handler handler;
	private Runnable runnable;
	private int cnt = 0;
	private boolean stop = false;
	public TableLocker(String DBANID) { 
	    this.DBANID = DBANID;
		runnable = new Runnable() {
	        @Override 
	        public void run() { 
	        	Lock();
	            // When the tenth tick runs Stop from inside Lock, handler is already null here, so
	            // this run does not repost itself.
	            if(handler != null) {
	            	handler.postDelayed(this, 20000);
	            }
	        }
	    };
	    // A no-argument Handler binds to the constructing thread's Looper, so the object must be
	    // created on such a thread.
	    handler = new Handler();
	    handler.post(runnable);
	}
	
	private void Lock() {
		cnt++;
		if(cnt == 10) {
			UnLockAndStop();
		}
		else {
			new Thread(new Runnable() {
	            public void run() {
	            	try {
	            		if(!stop) {
	            			No1Http.Request("lock-table", "DBANID=" + DBANID);
	            		}
	            	}
	            	catch(Exception ex) {
	            		
	            	}
	            }
	        }).start();
		}
	}
	
	public boolean IsStopped() {
		return stop;
	}
	
	/**
	 * Sends unlock-table and resets the counter, which restarts the ten-tick limit.
	 */
	public void UnLock() {
		cnt = 0;
		new Thread(new Runnable() {
            public void run() {
            	try {
            		No1Http.Request("unlock-table", "DBANID=" + DBANID);
            	}
            	catch(Exception ex) {
            		
            	}
            }
        }).start();
	}
	
	public void UnLockAndStop() {
		try {
			stop = true;
			Stop();
			UnLock();
		}
		catch(Exception ex) {
			
		}
	}
	
	public void Stop() {
		handler.removeCallbacksAndMessages(null);
		runnable = null;
		handler = null;
	}
}
