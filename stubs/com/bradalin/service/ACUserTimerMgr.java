package com.bradalin.service;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Stand-in for the cloud SDK's ACUserTimerMgr: the user's timer tasks, kept and run by the cloud;
 * when a task is due its command goes to its cloud service.
 */
public class ACUserTimerMgr {

    public void addTask(final ACUserTask task, PayloadCallback<ACUserTask> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACUserTask>() {
            @Override
            public ACUserTask run(ACCloud cloud) throws ACException {
                return cloud.addTask(task);
            }
        });
    }

    public void modifyTask(final ACUserTask task, VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.modifyTask(task);
                return null;
            }
        });
    }

    public void closeTask(final long taskId, VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.closeTask(taskId);
                return null;
            }
        });
    }
}
