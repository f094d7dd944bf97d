package com.obrivia.mobile.imagechooser;

/**
 * Callback that receives the outcome of a task.
 */
public interface OnTaskResultListener {
    /**
     * isSuc reports success, respons carries the result string, and inpuobj is an extra
     * caller-defined object.
     */
    void onResult(boolean isSuc,String respons,Object inpuobj);
}
