/*
 * Plays a sound when a broadcast arrives. It puts a new player in MainActivity.mp, points it at
 * MainActivity.shedulePath, prepares it and starts it.
 */
package com.telvato.birdsounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Receives the alarm that CustomAdapter schedules through MainActivity.pendingIntent and plays
 * MainActivity.shedulePath through MainActivity.mp.
 */
public class MyAlarmService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MainActivity.mp = new MediaPlayer();
            MainActivity.mp.setDataSource(MainActivity.shedulePath);
            // prepare blocks until the file can be read. An IOException from it or from
            // setDataSource is only printed, and then nothing plays.
            MainActivity.mp.prepare();
            MainActivity.mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
