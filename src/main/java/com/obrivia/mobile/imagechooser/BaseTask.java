package com.obrivia.mobile.imagechooser;

import android.os.AsyncTask;

/**
 * Base of the media-listing tasks: doInBackground sets result, the listener gets it on the main thread.
 */
public abstract class BaseTask extends AsyncTask<Void, Integer, Boolean> {
    protected Object result = null;
    protected OnTaskResultListener resultListener = null;

    public void setOnResultListener(OnTaskResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected void onPostExecute(Boolean bSuc) {
        if (null != resultListener) {
            resultListener.onResult(bSuc, "", result);
        }
    }
}
