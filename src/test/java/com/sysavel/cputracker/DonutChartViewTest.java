/*
 * Draws DonutChartView onto a shadow canvas and reads back the recorded arcs and texts to pin down
 * its geometry and colors. It also checks the horizontal centering helper against Paint's own
 * measured text width.
 */
package com.sysavel.cputracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DonutChartViewTest {

    @Test
    public void drawsTheRingTheArcOfPercentValueAndTheCenterTextsInTheSetColors() {
        DonutChartView view = new DonutChartView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        view.percentValue = 25;
        view.centerText1 = "25.0%";
        view.centerText2 = "CPU";
        view.initSettings("#0000ff", "#00ff00", "#ff0000", "#ffffff");

        Canvas canvas = new Canvas();
        view.onDraw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);

        // In a 400×300 view the ring's square is centred at (200, 150) with half-side 98, so it
        // spans 102 to 298 across and 52 to 248 down.
        RectF oval = new RectF(102, 52, 298, 248);
        assertEquals(oval, drawn.getDrawnArc(0).oval);
        assertEquals(360, drawn.getDrawnArc(0).sweepAngle, 0);
        // The value arc starts at the top (270 degrees), and 25 percent of 360 gives its 90-degree
        // sweep.
        assertEquals(270, drawn.getDrawnArc(1).startAngle, 0);
        assertEquals(90, drawn.getDrawnArc(1).sweepAngle, 0);
        // The first color given to initSettings paints the value arc, and the third paints the
        // first centre text.
        assertEquals(Color.BLUE, drawn.getDrawnArc(1).paint.getColor());

        assertEquals("25.0%", drawn.getDrawnTextEvent(0).text);
        // The first text sits on the vertical centre, 150; the second sits 48 below it, at 198.
        assertEquals(150, drawn.getDrawnTextEvent(0).y, 0);
        assertEquals(Color.RED, drawn.getDrawnTextEvent(0).paint.getColor());
        assertEquals("CPU", drawn.getDrawnTextEvent(1).text);
        assertEquals(198, drawn.getDrawnTextEvent(1).y, 0);

        // A color string that cannot be parsed makes initSettings throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> view.initSettings("#0000ff", "green-ish", "#ff0000", "#ffffff"));
    }

    @Test
    public void approxXToCenterTextAlsoTakesOffHalfTheFontSize() {
        float width = new android.graphics.Paint().measureText("abcd");
        // With a 200-pixel span and font size 20, the expected value is half the leftover width,
        // truncated to int, minus 10 (half the font size).
        assertEquals((int) ((200 - width) / 2) - 10, DonutChartView.getApproxXToCenterText("abcd", Typeface.SANS_SERIF, 20, 200));
    }
}
