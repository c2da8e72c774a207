package com.welnevo.navigation.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that keeps the context it was started from, for the work it reports back to.
 */
public abstract class BaseAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    protected final Context context;

    protected BaseAsyncTask(Context context) {
        this.context = context;
    }
}
