/*
 * Runs on a Timer thread, asks the owning TaskScheduler to poll with the stored context, and
 * passes the returned int to onResult.
 */
package com.dorretec.media.cache;

import android.content.Context;

import java.util.TimerTask;

class PollTimerTask extends TimerTask{

    final  TaskScheduler owner;
    private Context context;

    public PollTimerTask(TaskScheduler scheduler, Context c) {
        owner = scheduler;
        this.context = c;
    }

    @Override
    public void run() {
        int msg = owner.poll(this.context);
        owner.onResult(msg);
    }
}
