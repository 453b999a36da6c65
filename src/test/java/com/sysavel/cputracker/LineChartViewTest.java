/*
 * Lays out a 200×100 LineChartView, feeds it series through dataSeries and dataKeys, and checks
 * what it records on a shadow canvas. It covers the "linets" and "geo" schemas and the
 * time-difference labels. Every drawing also includes a key with a schema but no series and a key
 * with an empty series; by the line counts, these add nothing beyond the grid.
 */
package com.sysavel.cputracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class LineChartViewTest {
    // 17 grid lines (11 vertical, 6 horizontal) come before each series' own lines.
    static final int GRID = 17;

    /**
     * Compares the ends of one recorded line, allowing 0.01 pixel of error.
     */
    static void assertLine(ShadowCanvas canvas, int index, float x0, float y0, float x1, float y1) {
        ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(index);
        assertEquals(x0, line.startX, 0.01);
        assertEquals(y0, line.startY, 0.01);
        assertEquals(x1, line.stopX, 0.01);
        assertEquals(y1, line.stopY, 0.01);
    }

    static Telemetry.DataPoint point(long t, float x, float y) {
        Telemetry.DataPoint point = new Telemetry.DataPoint(t, x);
        point.y = y;
        return point;
    }

    /** Draws the series as key 0 by the schema, with keys 1 (no series) and 2 (no points) beside it. */
    static ShadowCanvas draw(LineChartView.ChartSchema schema, Telemetry.DataPoint... points) {
        LineChartView view = new LineChartView(RuntimeEnvironment.getApplication());
        // This size fixes every pixel value the tests below expect.
        view.layout(0, 0, 200, 100);
        view.dataSeries = new HashMap<>();
        view.dataSeries.put(0, new Telemetry.DataSeries());
        view.dataSeries.put(2, new Telemetry.DataSeries());
        for (Telemetry.DataPoint point : points)
            view.dataSeries.get(0).activePoints.add(point);
        view.dataKeys.put(0, schema);
        view.dataKeys.put(1, new LineChartView.ChartSchema("line"));
        view.dataKeys.put(2, new LineChartView.ChartSchema("line"));

        Canvas canvas = new Canvas();
        view.onDraw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void linetsPlotsValueOverTimeWithFixedBoundsMeanAndAgeLabels() {
        LineChartView.ChartSchema schema = new LineChartView.ChartSchema("linets", true, "%");
        schema.yMin = 0;
        // Fixed bounds of 0 to 50 put 0 at the bottom (y 100) and 50 at the top (y 0), which is 2
        // pixels per unit.
        schema.yMax = 50;
        ShadowCanvas canvas = draw(schema, point(0, 10, 0), point(100, 30, 0), point(200, 20, 0));

        assertEquals(GRID + 3, canvas.getLinePaintHistoryCount());
        // Worked trace: times 0, 100 and 200 stretch across the 200-pixel width, giving x of 0,
        // 100 and 200. Values 10, 30 and 20 at 2 pixels per unit give y of 80, 40 and 60.
        assertLine(canvas, GRID, 0, 80, 100, 40);
        assertLine(canvas, GRID + 1, 100, 40, 200, 60);
        // The mean, (10+30+20)/3 = 20, is drawn at y 60, inset 4 pixels at each side, and labelled
        // with two decimals and the unit.
        assertLine(canvas, GRID + 2, 4, 60, 196, 60);
        assertEquals("avg: 20.00%", canvas.getDrawnTextEvent(0).text);
        assertEquals(100, canvas.getDrawnCircle(0).centerX, 0.01);
        assertEquals("50.0", canvas.getDrawnTextEvent(1).text);
        // Time 0 lies decades before now, so the age label comes out in days.
        assertTrue(canvas.getDrawnTextEvent(2).text.endsWith("d"));
    }

    @Test
    public void geoPlotsXAgainstY() {
        ShadowCanvas canvas = draw(new LineChartView.ChartSchema("geo", true, "%"), point(0, 10, 15), point(0, 30, 5));

        assertEquals(GRID + 1, canvas.getLinePaintHistoryCount());
        // Worked trace: each value is scaled to the data's own range, so (10, 15) lands at (200,
        // 100) and (30, 5) at (0, 0).
        assertLine(canvas, GRID, 200, 100, 0, 0);
        // This geo drawing records no mean or label text.
        assertEquals(0, canvas.getTextHistoryCount());
    }

    @Test
    public void timeDiffTakesTheLargestUnit() {
        // timeDiff formats the first argument minus the second in the largest unit that fits,
        // truncated. For example, 135000 ms is 2.25 minutes and prints as "2m", and a negative
        // difference keeps its sign.
        assertEquals("-500ms", LineChartView.timeDiff(500, 1000));
        assertEquals("59s", LineChartView.timeDiff(59_000, 0));
        assertEquals("2m", LineChartView.timeDiff(135_000, 0));
        assertEquals("3h", LineChartView.timeDiff(3 * 3_600_000, 0));
        assertEquals("2d", LineChartView.timeDiff(48 * 3_600_000, 0));
    }
}
