/*
 * Runs a subclass's work on a plain Thread and reports completion on the given Activity's UI
 * thread. start calls prepare on the caller's thread. computeResult then runs on the new thread
 * and its value is stored, while the done flag and the callback are posted through runOnUiThread.
 * Setting a callback after completion fires it immediately, so a listener detached with
 * clearCallback can reattach without missing the finish.
 */
package com.aldano.everywhererun;

import android.app.Activity;

public abstract class ThreadTaskRunner {
    private Thread thread;
    private Callback callback;
    private Object result;
    private boolean done = false;

    public ThreadTaskRunner(final Activity activity, final Callback cb) {
        this.callback = cb;
        this.thread = new Thread(new Runnable() {
            
            public void run() {
            	ThreadTaskRunner.this.setResult(ThreadTaskRunner.this.computeResult());
                
            	activity.runOnUiThread(new Runnable() {
					
					public void run() {
						ThreadTaskRunner.this.done = true;
			            ThreadTaskRunner.this.notifyFinished();
					}
				});
            }
            
        });
    }
    
    /**
     * A Thread can be started only once; a second start throws IllegalThreadStateException.
     */
    public void start() {
        this.prepare();
        this.thread.start();
    }
    
    protected abstract void prepare();
    protected abstract Object computeResult();

    public Object getResult() {
        return this.result;
    }
    
    private void setResult(Object v) {
        this.result = v;
    }

    private void notifyFinished() {
        if(callback != null) {
            callback.onComplete();
        }
    }
    
    public void setCallback(Callback cb) {
        this.callback = cb;
        if(done) {
            notifyFinished();
        }
    }
    
    public void clearCallback() {
        this.callback = null;
    }
    
    public static interface Callback {
        public void onComplete();
    }
    
}
