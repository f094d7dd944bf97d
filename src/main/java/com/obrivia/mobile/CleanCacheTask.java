/*
 * Runs CleanCacheHelper.clearAllCache on a background thread and reports completion to an
 * OnTaskResultListener, unless cancel was called first.
 */
package com.obrivia.mobile;

import android.content.Context;
import android.os.AsyncTask;

import com.obrivia.mobile.imagechooser.OnTaskResultListener;

public class CleanCacheTask extends AsyncTask<String, Integer, Boolean> {
    protected String error = "";
    protected boolean interrupt = false;
    protected Object result = null;
    public Context context;
    protected OnTaskResultListener resultListener = null;

    CleanCacheTask(Context context, OnTaskResultListener onResultListener) {
        this.context = context;
        this.resultListener = onResultListener;
    }

    @Override
    protected void onPostExecute(Boolean bSuc) {
        // The interrupt flag set by cancel suppresses the callback, and a null listener simply
        // skips it.
        if (!interrupt && null != resultListener) {
            resultListener.onResult(bSuc, error, result);
        }
    }

    public void cancel() {
        // Passing true allows the running worker thread to be interrupted.
        super.cancel(true);
        interrupt = true;
    }

    public void setOnResultListener(OnTaskResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            CleanCacheHelper.clearAllCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when cleaning throws, so the listener sees success with error still ""
        // and result still null.
        return true;
    }
}
