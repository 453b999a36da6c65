/*
 * Checks the alarm cycle under Robolectric's shadow alarm and power managers. Each delivered alarm
 * should store a point in series 0, save the latest "cpu" and "total" values, append one line to
 * cpu.log, book exactly one next alarm and release the wake lock. The second case makes storing
 * fail and checks that the next alarm is still booked and the wake lock freed.
 */
package com.sysavel.cputracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * This is the path Telemetry.writeLogsToFile builds for the name "cpu".
     */
    File cpuLog = new File(Environment.getExternalStorageDirectory(), "cpu.log");

    @Test
    public void eachAlarmStoresLogsAndSavesASampleThenBooksTheNext() throws Exception {
        AlarmReceiver.setAlarm(app);
        for (int i = 0; i < 3; i++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            // Idling the main looper lets any work queued by the delivery finish before the next
            // alarm fires.
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Telemetry.DataPoint> points = Telemetry.getDataSeries(app, 0).activePoints;
        assertEquals(3, points.size());
        for (Telemetry.DataPoint point : points)
            assertTrue(point.x >= 0 && point.x <= 100);
        // Both saved values must equal the third point's x, the last sample taken.
        assertEquals(points.get(2).x, Telemetry.getLatest(app, "cpu"), 0);
        assertEquals(points.get(2).x, Telemetry.getLatest(app, "total"), 0);

        List<String> log = Files.readAllLines(cpuLog.toPath());
        assertEquals(3, log.size());
        assertTrue(log.get(2), log.get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d t:[\\d.]+,ch:[\\d.]+,cp:[\\d.]+"));

        assertEquals(1, alarms.getScheduledAlarms().size());
        long ahead = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // The next alarm must be due more than nine and at most ten minutes from now. The slack
        // below ten minutes covers the time the test took after booking.
        assertTrue(ahead > 9 * 60_000 && ahead <= 10 * 60_000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aFailedSampleIsLoggedAndTheNextAlarmStillBooked() {
        // A folder where the series file belongs makes storing the point fail.
        assertTrue(new File(app.getFilesDir(), "series_0.txt").mkdirs());

        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        // When the sample fails, no log line is written. The failure message, which names the
        // series file, goes to the "choti" tag, Telemetry.TAG.
        assertFalse(cpuLog.exists());
        assertTrue(ShadowLog.getLogsForTag("choti").stream().anyMatch(item -> item.msg.contains("series_0.txt")));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
