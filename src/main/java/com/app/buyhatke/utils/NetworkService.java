/*
 * Runs network tasks from the app-wide task queue as a started service. executeNext peeks at the
 * queue head and starts it; when the task reports an asynchronous start through onAsyncStart, the
 * head is removed and executeNext runs again, so tasks start one after another. SetAlert tasks may
 * overlap and are only counted, while each other type is tracked in runningTaskMap so that a newer
 * task of the same type stops the older one. onSuccess and onFailure clear the type, decrement the
 * count and continue, and the service stops itself once nothing is waiting, tracked or counted.
 */
package com.app.buyhatke.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.VolleyError;
import com.app.buyhatke.utils.otto.AppRegisterEvent;
import com.app.buyhatke.utils.tape.NetworkTask;
import com.app.buyhatke.utils.tape.NetworkTaskQueue;
import com.squareup.otto.Bus;

import java.util.HashMap;

public class NetworkService extends Service implements NetworkTask.Callback {

    private static String TAG = "NetworkService";
    /**
     * Tasks started and not yet reported finished; together with runningTaskMap it decides when
     * the service may stop.
     */
    private int runningTaskCount;
    private IBinder mBinder = new LocalBinder();
    private NetworkTaskQueue mTaskQueue;
    /**
     * Holds at most one task per request type; SetAlert tasks are never put here.
     */
    private HashMap<Constants.NetworkRequestType, NetworkTask> runningTaskMap;
    private Bus mBus;

    private void executeNext() {
        NetworkTask nextTask = mTaskQueue.peek();
        if (nextTask != null) {
            if(nextTask.getTaskType() == Constants.NetworkRequestType.SetAlert) {
                runningTaskCount++;
                nextTask.execute(this);
            } else if (runningTaskMap.get(nextTask.getTaskType()) == null) {
                runningTaskMap.put(nextTask.getTaskType(), nextTask);
                runningTaskCount++;
                nextTask.execute(this);
                Log.d(TAG, "Check2");
            } else {
                // A task of the same type is running: stop it and run the new one instead.
                NetworkTask runningTask = runningTaskMap.get(nextTask.getTaskType());
                runningTask.stop();
                runningTaskMap.put(nextTask.getTaskType(), nextTask);
                nextTask.execute(this);
                Log.d(TAG, "Check3");
            }
        } else if (runningTaskMap.isEmpty() && runningTaskCount==0) {
            stopSelf();
            Log.d(TAG, "Check4");
        }
    }

    public class LocalBinder extends Binder {
        public NetworkService getService() {
            return NetworkService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is driven only through startService calls.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request only triggers a check of the queue head; the intent is not read,
        // which also covers the null intent of a sticky restart.
        executeNext();

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        mTaskQueue = AppController.getInstance().getNetworkTaskQueue();
        mBus = AppController.getInstance().getBus();
        // Paired with the unregister call in onDestroy.
        mBus.register(this);
        runningTaskMap = new HashMap<>();
        runningTaskCount = 0;
    }

    @Override
    public void onSuccess(Object data, Constants.NetworkRequestType type) {
        // Clearing the type first frees its slot so the executeNext call below can start another
        // task of the same type.
        runningTaskMap.remove(type);
        switch (type) {
            case AppRegister:
                AppController.getInstance().getBus().post(new AppRegisterEvent(data));
                break;
            case SetAlert:
                Log.d(TAG, "Alert Set");
                break;
        }
        runningTaskCount--;
        executeNext();
    }

    @Override
    public void onFailure(VolleyError error, Constants.NetworkRequestType type) {
        runningTaskMap.remove(type);
        runningTaskCount--;
        executeNext();
    }

    @Override
    public void onAsyncStart() {
        // The head leaves the queue only after its task reports starting, so the next peek sees
        // the following task instead of starting the same one again.
        mTaskQueue.remove();
        executeNext();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy");
        mBus.unregister(this);
    }

}
