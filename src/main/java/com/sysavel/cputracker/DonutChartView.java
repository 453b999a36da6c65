/*
 * Draws a ring chart with two centered text lines. onSizeChanged fits a square bounding oval
 * around the view's middle. onDraw then paints a full background ring in the secondary paint,
 * overlays an arc for percentValue in the primary paint starting at the top, and centers
 * centerText1 and centerText2 horizontally on the oval. Callers set percentValue and the texts
 * directly and can swap colors with initSettings; the constructors install default colors through
 * init.
 */
package com.sysavel.cputracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class DonutChartView extends View {

    /**
     * Null until onSizeChanged runs, so onDraw depends on the view having been laid out first.
     */
    private RectF _oval ;

    private TextPaint textPaint1, textPaint2 ;
    private Paint paintPrimary, paintSecondary ;

    private int lineWidth = 48 ;
    /**
     * Computed once at construction from the initial lineWidth; changing lineWidth later leaves
     * this margin as it was.
     */
    private int strokeMargin = lineWidth + 4 ;

    int textSize1 = 64 ;
    int textSize2 = 48 ;

    public double percentValue = 65.8 ;
    public String centerText1 = "65.8%" ;
    public String centerText2 = "Female" ;

    int cx_ = 100 ;
    int cy_ = 100 ;
    int radius_ = 5 ;

    public DonutChartView(Context context) {
        super(context);
        init(null, 0);
    }

    public DonutChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DonutChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Rebuilds all four paints with caller colors; each string goes through Color.parseColor,
     * which throws IllegalArgumentException for an unknown color. Nothing here requests a redraw,
     * so new colors show on the next draw.
     */
    public void initSettings(String donutColor1, String donutColor2, String textColor1, String textColor2) {
        paintPrimary = new Paint();
        paintPrimary.setAntiAlias(true);
        paintPrimary.setColor(Color.parseColor(donutColor1));
        paintPrimary.setStyle(Paint.Style.STROKE);
        // Round caps give the arc's end points rounded tips rather than square cuts.
        paintPrimary.setStrokeCap(Paint.Cap.ROUND);
        paintPrimary.setStrokeWidth(lineWidth);

        paintSecondary = new Paint();
        paintSecondary.setAntiAlias(true);
        paintSecondary.setColor(Color.parseColor(donutColor2));
        paintSecondary.setStyle(Paint.Style.STROKE);
        paintSecondary.setStrokeCap(Paint.Cap.ROUND);
        paintSecondary.setStrokeWidth(lineWidth);

        // Set up a default TextPaint object
        textPaint1 = new TextPaint();
        textPaint1.setColor(Color.parseColor(textColor1));
        textPaint1.setStyle(Paint.Style.FILL);
        textPaint1.setTextSize(textSize1);
        textPaint1.setTypeface(Typeface.SANS_SERIF);
        textPaint1.setAntiAlias(true);

        textPaint2 = new TextPaint();
        textPaint2.setColor(Color.parseColor(textColor2));
        textPaint2.setStyle(Paint.Style.FILL);
        textPaint2.setTextSize(textSize2);
        textPaint2.setTypeface(Typeface.SANS_SERIF);
        textPaint2.setAntiAlias(true);

        invalidateTextPaintAndMeasurements();
    }

    private void init(AttributeSet attrs, int defStyle) {
        paintPrimary = new Paint();
        paintPrimary.setAntiAlias(true);
        paintPrimary.setColor(Color.parseColor("#d96459"));
        paintPrimary.setStyle(Paint.Style.STROKE);
        paintPrimary.setStrokeCap(Paint.Cap.ROUND);
        paintPrimary.setStrokeWidth(lineWidth);

        paintSecondary = new Paint();
        paintSecondary.setAntiAlias(true);
        paintSecondary.setColor(Color.parseColor("#588c7e"));
        paintSecondary.setStyle(Paint.Style.STROKE);
        paintSecondary.setStrokeCap(Paint.Cap.ROUND);
        paintSecondary.setStrokeWidth(lineWidth);

        // Set up a default TextPaint object
        textPaint1 = new TextPaint();
        textPaint1.setColor(Color.parseColor("#f2ae72"));
        textPaint1.setStyle(Paint.Style.FILL);
        textPaint1.setTextSize(textSize1);
        textPaint1.setTypeface(Typeface.SANS_SERIF);
        textPaint1.setAntiAlias(true);

        textPaint2 = new TextPaint();
        textPaint2.setColor(Color.WHITE);
        textPaint2.setStyle(Paint.Style.FILL);
        textPaint2.setTextSize(textSize2);
        textPaint2.setTypeface(Typeface.SANS_SERIF);
        textPaint2.setAntiAlias(true);

        invalidateTextPaintAndMeasurements();
    }

    private void invalidateTextPaintAndMeasurements() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Percent maps to degrees and is truncated: 65.8 gives 65.8*360/100 = 236.88, drawn as
        // 236.
        int sweepAngle = (int)(percentValue * 360 / 100.0) ;

        canvas.drawArc(_oval,
                0,
                360,
                false, paintSecondary);

        // Android measures 270 degrees clockwise from the positive x axis, so the arc starts at
        // the top and sweeps clockwise over the background ring.
        canvas.drawArc(_oval,
                270,
                sweepAngle,
                false, paintPrimary);

        String header = centerText1 ;
        float textWidth = textPaint1.measureText(header);
        // The first line's baseline sits on the vertical center and the second is textSize2 pixels
        // lower, so the first line appears above the center and the second below it.
        canvas.drawText(header, _oval.centerX()-textWidth/2, cy_, textPaint1);

        header = centerText2 ;
        textWidth = textPaint2.measureText(header);
        canvas.drawText(header, _oval.centerX()-textWidth/2, cy_+textSize2, textPaint2);
    }

    /**
     * Returns a left x offset for text in a given width: half the leftover space minus half the
     * font size. Width 200, measured text 100 and size 20 give (200-100)/2 - 10 = 40.
     */
    public static int getApproxXToCenterText(String text, Typeface typeface, int fontSize,
                                                int widthToFitStringInto) {
        Paint p = new Paint() ;
        p.setTypeface(typeface);
        p.setTextSize(fontSize);
        float textWidth = p.measureText(text);
        return (int) ( (widthToFitStringInto - textWidth) / 2 ) - fontSize/2;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        // Half the shorter side less the stroke margin, never below 80: w=400, h=300 gives 150 -
        // 52 = 98, around the middle of the view.
        this.radius_ = Math.max(Math.min(w, h)/2 - strokeMargin, 80);
        this.cx_ = w/2;
        this.cy_ = h/2;

        // Square bounds keep the arc circular whatever the view's aspect ratio.
        this._oval = new RectF(cx_ - radius_,
                cy_ - radius_,
                cx_ + radius_,
                cy_ + radius_);
    }
}
