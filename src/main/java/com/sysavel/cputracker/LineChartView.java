/*
 * Plots telemetry series as charts on a grid. Callers fill dataSeries with series by integer key
 * and register the keys to plot in dataKeys with a ChartSchema. onDraw walks dataKeys, looks each
 * key up in dataSeries and skips keys with no series or no active points. For each remaining
 * series it draws the grid, scales the points to the content area and strokes them with a paint
 * chosen by the key. Types "line" and "linets" plot the t field against x with labeled axes, "geo"
 * plots y against x without labels, and any other type draws only the grid.
 */
package com.sysavel.cputracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChartView extends View {
    private TextPaint mTextPaint ;
    private Paint strokePaint, dashedPaint, gridPaint, fillPaint ;

    public double[] demo_y = {10, 20, 10, 30, 15, 25, 22, 17, 19, 27, 20} ;
    public double[] demo_x = {4, 7, 8, 9, 17, 20, 21, 23, 29, 30, 35};
    public int array_len = demo_x.length ;
    private TextPaint axisLabelPaint;
    /**
     * Ten stroke paints take colors from colorStrings in turn, wrapping after eight, and onDraw
     * picks one by key modulo ten, so keys 0 and 10 share a color.
     */
    private Paint[] strokePaints = new Paint[10] ;

    private boolean demoData = true ;
    List<Telemetry.DataPoint> data_0 = new ArrayList<>() ;

    /**
     * Null until a caller assigns it; onDraw reads it for every key in dataKeys, so it must be set
     * before any key is added.
     */
    HashMap<Integer, Telemetry.DataSeries> dataSeries = null ;
    HashMap<Integer, ChartSchema> dataKeys = new HashMap<>() ;

    String[] colorStrings = {"#DC143C", "#32CD32", "#FFA500", "#8E388E", "#8B8B00", "#32CD32", "#009ACD", "#DC143C"} ;

    /**
     * Per-series drawing options. type selects the plotting branch in onDraw, drawMean adds a
     * dashed average line with unit appended to its label, and yMin/yMax pin the vertical range
     * when changed from their defaults; only the line types use drawMean and the bounds.
     */
    public static class ChartSchema {
        public String type = "line" ;
        public String color = "#DC143C" ;
        public boolean drawMean = false ;
        public String unit = "" ;

        /**
         * These defaults act as "not set" markers: onDraw compares against them and keeps the
         * data's own bounds while they are unchanged.
         */
        public double yMin = Double.MIN_VALUE ;
        public double yMax = Double.MAX_VALUE ;

        public ChartSchema() {}
        public ChartSchema(String type) {
            this.type = type ;
        }

        public ChartSchema(String type, boolean drawMean, String unit) {
            this.type = type ;
            this.drawMean = drawMean ;
            this.unit = unit ;
        }
    }

    private String TAG = "choti" ;

    public LineChartView(Context context) {
        super(context);
        init(null, 0);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mTextPaint = new TextPaint() ;
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(Color.BLUE);

        strokePaint = new Paint() ;
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(255, 228,128,64));

        dashedPaint = new Paint() ;
        dashedPaint.setStrokeWidth(2);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(Color.argb(255, 228,128,64));
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50f));

        gridPaint = new Paint() ;
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.argb(92, 128,128,128));

        fillPaint = new Paint() ;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(128, 228,128,64));

        for(int i = 0; i < demo_x.length; i++)
            data_0.add(new Telemetry.DataPoint(0, 0));

        for(int i = 0; i < strokePaints.length; i++) {
            strokePaints[i] = new Paint() ;
            strokePaints[i].setStrokeWidth(4);
            strokePaints[i].setStyle(Paint.Style.STROKE);
            strokePaints[i].setColor(Color.parseColor(colorStrings[i%colorStrings.length]));
            strokePaints[i].setAlpha(192);
        }

        axisLabelPaint = new TextPaint();
        axisLabelPaint.setColor(Color.GRAY);
        axisLabelPaint.setStyle(Paint.Style.FILL);
        axisLabelPaint.setTextSize(16);
        axisLabelPaint.setTypeface(Typeface.SANS_SERIF);
        axisLabelPaint.setAntiAlias(true);

        invalidateTextPaintAndMeasurements();
    }

    private void invalidateTextPaintAndMeasurements() {
    }


    long lastPrint = 0 ;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStrokeWidth(2);

        // Switches the view to a software layer on API 11 and later, on every draw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, mTextPaint);

        for(Map.Entry<Integer, ChartSchema> entry : dataKeys.entrySet()) {
            Integer key = entry.getKey() ;
            ChartSchema schema = entry.getValue() ;

            Telemetry.DataSeries series = dataSeries.get(key) ;
            if(series == null)
                continue ;

            List<Telemetry.DataPoint> data = series.activePoints ;
            if(data == null)
                continue ;

            int count = data.size() ;
            if(count == 0)
                continue ;

            // Grid of 10 columns and 5 rows inset by shift pixels: content width 408 gives xad =
            // 40, so vertical lines fall at x = 4, 44, ... 404.
            int xdiv = 10, ydiv = 5, shift = 4 ;
            int xax = shift, yax = shift ;
            int xad = (contentWidth - shift * 2)/xdiv ;
            int yad = (contentHeight - shift * 2)/ydiv ;

            // One loop runs to the larger division count, drawing 11 vertical and 6 horizontal
            // lines; the grid is redrawn for each plotted series.
            for(int i = 0; i <= Math.max(xdiv, ydiv); i++) {
                if(i <= xdiv)
                    canvas.drawLine(xax, shift, xax, contentHeight - shift, gridPaint);
                if(i <= ydiv)
                    canvas.drawLine(shift, yax, contentWidth - shift, yax, gridPaint);

                xax = Math.min(xax + xad, contentWidth) ;
                yax = Math.min(yax + yad, contentHeight) ;
            }

            if(schema.type == "line" || schema.type == "linets") {
                int half = count / 2 ;

                Double d_x = 0.0, d_y = 0.0;
                Double last_x, last_y ;

                // Horizontal scale comes from the t range: t from 1000 to 3000 on a 400-pixel
                // width gives xr = 0.2, so t = 2000 lands at x = 200. A zero range becomes 1 so a
                // single point still scales.
                double x_min = data.get(0).t ;
                double x_max = data.get(0).t ;

                for(int i = 1; i < count; i++) {
                    x_min = Math.min(data.get(i).t, x_min);
                    x_max = Math.max(data.get(i).t, x_max);
                }

                double xrange = (x_max - x_min) ;
                if(xrange == 0)
                    xrange = 1 ;
                double xr = contentWidth * 1.0 / xrange ;

                // y_total feeds the mean line drawn after the points.
                double y_total = 0 ;
                double y_min = data.get(0).x ;
                double y_max = data.get(0).x ;

                for(int i = 0; i < count; i++) {
                    double y = data.get(i).x ;
                    y_total += y ;

                    y_min = Math.min(y, y_min);
                    y_max = Math.max(y, y_max);
                }

                // Schema bounds override the data bounds, so values outside them map off the
                // content area.
                if(schema.yMin != Double.MIN_VALUE) y_min = schema.yMin ;
                if(schema.yMax != Double.MAX_VALUE) y_max = schema.yMax ;

                double yrange = (y_max - y_min) ;
                if(yrange == 0)
                    yrange = 1 ;

                double yr = contentHeight * 1.0 / yrange ;

                d_x = 0.0 ; d_y = 0.0;
                for(int i = 0; i < count; i++) {
                    last_x = d_x ; last_y = d_y ;

                    d_x = (data.get(i).t - x_min) * xr;
                    // Screen y is flipped as contentHeight minus d_y when drawing, so larger
                    // values sit higher.
                    d_y = (data.get(i).x - y_min) * yr;

                    // A point left of the one before gets no segment; since last_x then takes its
                    // position, the next segment starts from it. This also skips the half-way
                    // marker if it falls there.
                    if(d_x < last_x) continue ;

                    if(i > 0)
                        canvas.drawLine(last_x.floatValue(), contentHeight - last_y.floatValue(), d_x.floatValue(), contentHeight - d_y.floatValue(), strokePaints[key%strokePaints.length]);

                    // Marks the middle sample by index, count/2, with a filled circle.
                    if(i == half)
                        canvas.drawCircle(d_x.floatValue(), contentHeight - d_y.floatValue(), 8, fillPaint);
                }

                if(schema.drawMean && count > 0) {
                    // The average maps through the same scale as the points: avg 50 with y_min 0
                    // and yr 2 sits 100 pixels above the bottom, labeled at mid-width just above
                    // the line.
                    Double avg = y_total / count;
                    Double mean = (avg - y_min) * yr;

                    float yv = contentHeight - mean.floatValue() ;

                    canvas.drawLine(shift, yv, contentWidth - shift, yv, dashedPaint);
                    canvas.drawText(String.format("avg: %.2f%s", avg, schema.unit), contentWidth/2, yv - 10, axisLabelPaint);
                }

                xax = shift ;
                yax = shift ;

                // Y labels run from y_max down by a fifth of the range per row, matching the grid
                // rows from the top; x labels start at x_min and skip the first column.
                double y_ax_v = y_max ;
                double y_ax_inc = yrange / ydiv ;

                double x_ax_v = x_min ;
                double x_ax_inc = xrange / xdiv ;

                long t = System.currentTimeMillis() ;
                // For "linets" each x label shows how long before now that t value was, through
                // timeDiff.
                boolean x_axis_ts = schema.type == "linets" ;

                for(int i = 0; i <= Math.max(xdiv, ydiv); i++) {
                    if(i <= xdiv && i > 0) {
                        if(x_axis_ts)
                            canvas.drawText(timeDiff(t, x_ax_v), xax, contentHeight - 8, axisLabelPaint);
                        else
                            canvas.drawText(String.format("%.1f", x_ax_v), xax, contentHeight - 8, axisLabelPaint);
                    }
                    if(i <= ydiv)
                        canvas.drawText(String.format("%.1f", y_ax_v), shift, yax, axisLabelPaint);

                    xax = Math.min(xax + xad, contentWidth) ;
                    yax = Math.min(yax + yad, contentHeight) ;

                    x_ax_v += x_ax_inc ;
                    y_ax_v -= y_ax_inc ;
                }
            } else if(schema.type == "geo") {
                int half = count / 2 ;

                Double d_x = 0.0, d_y = 0.0;
                Double last_x, last_y ;

                double x_min = data.get(0).y ;
                double x_max = data.get(0).y ;

                for(int i = 1; i < count; i++) {
                    x_min = Math.min(data.get(i).y, x_min);
                    x_max = Math.max(data.get(i).y, x_max);
                }

                double xrange = (x_max - x_min) ;
                if(xrange == 0)
                    xrange = 1 ;
                double xr = contentWidth * 1.0 / xrange ;

                double y_min = data.get(0).x ;
                double y_max = data.get(0).x ;

                for(int i = 0; i < count; i++) {
                    double y = data.get(i).x ;

                    y_min = Math.min(y, y_min);
                    y_max = Math.max(y, y_max);
                }

                double yrange = (y_max - y_min) ;
                if(yrange == 0)
                    yrange = 1 ;

                double yr = contentHeight * 1.0 / yrange ;

                d_x = 0.0 ; d_y = 0.0;
                for(int i = 0; i < count; i++) {
                    last_x = d_x ; last_y = d_y ;

                    d_x = (data.get(i).y - x_min) * xr;
                    d_y = (data.get(i).x - y_min) * yr;

                    if(i > 0) {
                        canvas.drawLine(last_x.floatValue(), contentHeight - last_y.floatValue(), d_x.floatValue(), contentHeight - d_y.floatValue(), strokePaints[key%strokePaints.length]);
                    }

                    if(i == half)
                        canvas.drawCircle(d_x.floatValue(), contentHeight - d_y.floatValue(), 8, fillPaint);
                }
            }
        }
    }

    /**
     * Formats t - t0 in the largest unit below the next threshold, rounding to whole units:
     * 7,200,000 ms becomes 7200 s, then 120 m, then 2 h, giving "2h". Under 1000 ms, including
     * negative differences, it stays in milliseconds.
     */
    public static String timeDiff(double t, double t0) {
        String s ;
        double d = t - t0 ;

        if(d < 1000) {
            s = String.format("%.0fms", d) ;
        } else if( (d /= 1000) < 60) {
            s = String.format("%.0fs", d) ;
        } else if( (d /= 60) < 60) {
            s = String.format("%.0fm", d) ;
        } else if( (d /= 60) < 24) {
            s = String.format("%.0fh", d) ;
        } else {
            d /= 24 ;
            s = String.format("%.0fd", d) ;
        }

        return s ;
    }
}
