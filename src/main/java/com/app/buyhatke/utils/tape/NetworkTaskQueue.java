/*
 * Tasks are appended by add, read with peek and dropped with remove. All three synchronize on the
 * queue, so threads see one consistent list. Each add also sends a start command to
 * NetworkService.
 */
package com.app.buyhatke.utils.tape;

import android.content.Context;
import android.content.Intent;

import com.app.buyhatke.utils.NetworkService;
import com.squareup.otto.Bus;

import java.util.LinkedList;

/**
 * In-memory FIFO of NetworkTasks. Adding a task starts NetworkService, which takes the tasks from
 * the head.
 */
public class NetworkTaskQueue {

    private final Context context;
    private final LinkedList<NetworkTask> tasks = new LinkedList<>();

    private NetworkTaskQueue(Context context) {
        this.context = context;
    }

    public static NetworkTaskQueue create(Context context, Bus bus) {
        return new NetworkTaskQueue(context);
    }

    public synchronized void add(NetworkTask task) {
        tasks.add(task);
        // Starting a service that is already running only delivers another start command, so
        // adding several tasks still runs a single service.
        context.startService(new Intent(context, NetworkService.class));
    }

    public synchronized NetworkTask peek() {
        return tasks.peek();
    }

    /**
     * LinkedList.remove throws NoSuchElementException on an empty list, so call this only after
     * peek has returned a task.
     */
    public synchronized void remove() {
        tasks.remove();
    }
}
