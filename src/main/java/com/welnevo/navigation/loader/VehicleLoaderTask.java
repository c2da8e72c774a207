package com.welnevo.navigation.loader;

import android.os.Handler;

import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.Waypoint;

import java.util.ArrayList;

/**
 * Refreshes the state of the given waypoints from the server in a loop on its own thread. After
 * each refresh it posts message 0 (recluster the map) to the handler, and after the first one also
 * message 1 (show all objects). stop() ends the loop.
 */
public class VehicleLoaderTask implements Runnable {
    private static final long REFRESH_MILLIS = 10000;

    private final Handler handler;
    private final ArrayList<Waypoint> waypoints;
    private final Object lock = new Object();
    private volatile boolean stopped;

    public VehicleLoaderTask(Handler handler, ArrayList<Waypoint> waypoints) {
        this.handler = handler;
        this.waypoints = waypoints;
    }

    @Override
    public void run() {
        boolean first = true;
        while (!stopped) {
            DataRepository.refreshStates(waypoints);
            if (stopped) {
                break;
            }
            handler.sendEmptyMessage(0);
            if (first) {
                handler.sendEmptyMessage(1);
                first = false;
            }
            synchronized (lock) {
                try {
                    if (!stopped) {
                        lock.wait(REFRESH_MILLIS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }
}
