package com.bradalin.service;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Stand-in for the cloud SDK's ACFileMgr: uploadFile stores the file's bytes in the cloud,
 * getDownloadUrl gives a URL (file:) that loads them, for a reader the file's ACL admits.
 */
public class ACFileMgr {

    /**
     * Told the share of the upload done, 0 to 100.
     */
    public interface ProgressCallback {
        void progress(double percent);
    }

    public void uploadFile(final ACFileInfo fileInfo, final ProgressCallback progressCallback, final VoidCallback callback) {
        ACCloud.answer(new VoidCallback() {
            @Override
            public void success() {
                if (progressCallback != null) {
                    progressCallback.progress(100);
                }
                callback.success();
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.uploadFile(fileInfo);
                return null;
            }
        });
    }

    /**
     * expireTime (seconds, 0 for no limit) is not used: a file: URL does not expire.
     */
    public void getDownloadUrl(final ACFileInfo fileInfo, long expireTime, PayloadCallback<String> callback) {
        ACCloud.answer(callback, new ACCloud.Call<String>() {
            @Override
            public String run(ACCloud cloud) throws ACException {
                return cloud.downloadUrl(fileInfo);
            }
        });
    }
}
