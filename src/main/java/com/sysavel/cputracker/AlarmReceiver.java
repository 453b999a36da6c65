/*
 * Samples CPU usage on a self-renewing ten-minute alarm. onReceive holds a partial wake lock
 * through WakeLocker and records one sample with customStep. Its finally block then schedules the
 * next alarm with setAlarm and drops the lock, so the one-shot alarm keeps repeating even when
 * sampling throws.
 */
package com.sysavel.cputracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    static String TAG = "choti";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Wakelock acquired");
        WakeLocker.acquire(context);

        // Catching here keeps a failed sample from crashing the receiver; the finally block runs
        // either way.
        try {
            customStep(context, intent);
        } catch(Exception e) {
            Log.i(TAG, Telemetry.exceptionStacktraceToString(e));
        } finally {
            setAlarm(context);
            WakeLocker.release();
        }
    }

    public static void setAlarm(Context ctx) {
        Log.i(TAG, "Alarm SET !!");

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 10);

        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // cancel followed by set replaces a pending alarm instead of stacking a second one.
        PendingIntent sender = PendingIntent.getBroadcast(
                ctx.getApplicationContext(),
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    }

    public static void customStep(Context ctx, Intent intent) {
        Context app_ctx = ctx.getApplicationContext();

        // One reading scaled by 100 fills all three values, so the t, ch and cp fields written
        // below are always equal.
        float w_total = Telemetry.readCPUUsage() * 100;
        float w_p = w_total, w_h = w_total;

        Telemetry.addDataPoint(app_ctx, 0, System.currentTimeMillis(), w_total, w_p, w_h);
        Telemetry.writeLogsToFile(String.format("%s t:%f,ch:%f,cp:%f\n", Telemetry.getCurrentTimeString(), w_total, w_p, w_h), "cpu");

        Telemetry.saveLatest(ctx, "cpu", w_total);
        Telemetry.saveLatest(ctx, "total", w_total);
    }

    public static class WakeLocker {
        private static PowerManager.WakeLock wakeLock;

        /**
         * Only one lock is held at a time: a lock left from an earlier acquire is released before
         * a new one replaces it.
         */
        public static void acquire(Context context) {
            if (wakeLock != null)
                wakeLock.release();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
            wakeLock.acquire();
        }

        public static void release() {
            if (wakeLock != null)
                wakeLock.release();

            wakeLock = null;
        }
    }
}
