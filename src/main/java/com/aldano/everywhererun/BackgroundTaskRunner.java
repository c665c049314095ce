/*
 * Runs a subclass's work on an AsyncTask and reports completion through an optional callback.
 * execute starts the task. prepare runs on the UI thread first, then computeResult runs on a
 * worker thread and its value is stored. onPostExecute then marks the runner done and notifies the
 * callback. A callback set after completion fires at once, so a listener detached with
 * clearCallback can reattach later without missing the finish.
 */
package com.aldano.everywhererun;

import android.os.AsyncTask;

public abstract class BackgroundTaskRunner {
    private AsyncTask<Void, Void, Void> task;
    private Callback callback;
    private Object result;
    private boolean done = false;

    public BackgroundTaskRunner(final Callback cb) {
        this.callback = cb;
        this.task = new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                BackgroundTaskRunner.this.prepare();
            }

            protected Void doInBackground(Void... params) {
                BackgroundTaskRunner.this.setResult(BackgroundTaskRunner.this.computeResult());
                return null;
            }
            
            @Override protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                BackgroundTaskRunner.this.done = true;
                BackgroundTaskRunner.this.notifyFinished();
            }
            
        };
    }
    
    /**
     * An AsyncTask runs only once; calling execute a second time throws IllegalStateException.
     */
    public void execute() {
        this.task.execute(new Void[0]);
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
