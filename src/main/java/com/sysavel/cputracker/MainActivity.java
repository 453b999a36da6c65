/*
 * Sets the sampling alarm once, when the activity is created. It reloads both charts on every
 * resume, so samples stored while the screen was away appear when it returns.
 */
package com.sysavel.cputracker;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Arms the sampling alarm and shows the stored CPU series and the latest CPU value.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AlarmReceiver.setAlarm(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LineChartView lineChart = findViewById(R.id.line_chart);
        // A fresh map on each resume replaces the series loaded by the previous resume instead of
        // adding to them.
        lineChart.dataSeries = new HashMap<>() ;
        lineChart.dataSeries.put(0, Telemetry.getDataSeries(this, 0));
        lineChart.dataKeys.put(0, new LineChartView.ChartSchema("linets", true, "%"));
        lineChart.invalidate();

        // getLatest returns 0 until a sample is saved, so a first start shows "0.0%". A saved
        // 12.34 would show as "12.3%".
        float cpu = Telemetry.getLatest(this, "cpu") ;
        DonutChartView donutChart = findViewById(R.id.donut_chart);
        donutChart.percentValue = cpu ;
        donutChart.centerText1 = String.format("%.1f%%", cpu) ;
        donutChart.centerText2 = "CPU" ;
        donutChart.invalidate();
    }
}
