/*
 * Implements the upload library's request observer. Success, error and completion each log one
 * line with the upload id; success adds the server response code, and error passes the exception.
 * Progress and completion while not observing do nothing.
 */
package com.zenneza.avatarmaker.emojipuzzle.callbacks;

import android.content.Context;
import android.util.Log;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

/**
 * Registered for the whole application in MyApplication: writes the result of every upload to the
 * log.
 */
public class GlobalUploadObserve implements RequestObserverDelegate {
    private static final String TAG = "GlobalUploadObserve";

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    @Override
    public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        Log.i(TAG, "Upload " + uploadInfo.getUploadId() + " succeeded: " + serverResponse.getCode());
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
        Log.e(TAG, "Upload " + uploadInfo.getUploadId() + " failed", exception);
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo) {
        Log.i(TAG, "Upload " + uploadInfo.getUploadId() + " completed");
    }

    /**
     * Empty, so such completions leave no log line.
     */
    @Override
    public void onCompletedWhileNotObserving() {
    }
}
