/*
 * Takes MainActivity through create, start and resume under Robolectric. It then fires the alarm
 * the activity booked and pauses and resumes it, to check that both charts show the stored sample
 * and the schema set for series 0.
 */
package com.sysavel.cputracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBooksTheAlarmAndShowsTheStoredSeriesAndLatestValue() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        LineChartView lineChart = activity.findViewById(R.id.line_chart);
        DonutChartView donutChart = activity.findViewById(R.id.donut_chart);
        // Before any alarm fires, series 0 is loaded but holds no points.
        assertTrue(lineChart.dataSeries.get(0).activePoints.isEmpty());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Chart data is reloaded only in onResume, so this pause and resume is what brings the new
        // sample onto the charts.
        controller.pause().resume();

        float cpu = Telemetry.getLatest(activity, "cpu");
        assertEquals(1, lineChart.dataSeries.get(0).activePoints.size());
        assertEquals(cpu, lineChart.dataSeries.get(0).activePoints.get(0).x, 0);
        LineChartView.ChartSchema schema = lineChart.dataKeys.get(0);
        assertTrue(schema.type == "linets" && schema.drawMean && schema.unit.equals("%"));
        // The donut takes the same saved value that the series point holds.
        assertEquals(cpu, donutChart.percentValue, 0);
        assertEquals(String.format("%.1f%%", cpu), donutChart.centerText1);
        // Booking at start and rebooking after delivery still leave a single pending alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
