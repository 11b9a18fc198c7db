/*
 * Builds a custom View whose onDraw fills a rounded rectangle with a diagonal green-to-white
 * linear gradient, sized from the hosting Activity's display width. The six-argument constructor
 * stores a speed, an alert flag and label strings, and turns the speed into an arc count. Every
 * constructor ends in init, which prepares arcPaint. drawArc and drawInnerCircle draw a speed
 * gauge from the same fields: a radial-gradient backdrop, a nine-segment grey track, coloured
 * wedges for the speed band, an inner disc and the speed number.
 */
package com.cyrivel.aesmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class MyTop extends View {

    private int ispeed = 0;
    private Context mcontext;
    private Paint arcPaint, mPaint;
    private String sdistance_label = "";
    private boolean isalert = false; //determine whether display alert color or not
    private boolean b_isspeed = false;
    private String sgps = "";
    private int screen_width, screen_height;

    /**
     * Field initializers, including numberOfArcs = 6, run after super(context) and before this
     * body, so the count set below replaces that default.
     */
    public MyTop(Context context, int ispeed, String sdistance_label,String sgps, boolean isalert, boolean b_isspeed) {
        super(context);
        this.mcontext = context;
        this.ispeed = ispeed;
        this.isalert = isalert;
        this.setdistance_label(sdistance_label);
        this.b_isspeed = b_isspeed;
        this.sgps = sgps;

        // Each MyTop keeps its own numberOfArcs. Each 20 units of speed adds one arc: 0 or less
        // gives 0, 75 gives 4, anything above 160 gives 9.
        this.numberOfArcs = 0;
        if (this.ispeed > 0) this.numberOfArcs = 1;
        if (this.ispeed > 20) this.numberOfArcs = 2;
        if (this.ispeed > 40) this.numberOfArcs = 3;
        if (this.ispeed > 60) this.numberOfArcs = 4;
        if (this.ispeed > 80) this.numberOfArcs = 5;
        if (this.ispeed > 100) this.numberOfArcs = 6;
        if (this.ispeed > 120) this.numberOfArcs = 7;
        if (this.ispeed > 140) this.numberOfArcs = 8;
        if (this.ispeed > 160) this.numberOfArcs = 9;
        init();
    }

    public MyTop(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyTop(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public String getdistance_label() {return sdistance_label;}
    public void setdistance_label(String ydistance_label) {this.sdistance_label = ydistance_label;}

    private void init() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.rgb(153,0, 0));

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Starts at 6 and only the six-argument constructor changes it, so a view inflated from XML
     * gets 6.
     */
    private float numberOfArcs = 6;
    private static final float sweepAngle = 28;
    private static final float spaceAngle = 2;
    /**
     * Gauge bounds in dp, multiplied by the density at draw time: a 160 × 160 square whose centre
     * is (pivotX, pivotY) = (100, 110).
     */
    private static final int left = 20;
    private static final int top = 30;
    private static final int right = 180;
    private static final int bottom = 190;
    private static final int pivotX = 100;
    private static final int pivotY =110;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The cast needs the view's context to be an Activity, otherwise it throws
        // ClassCastException; the metrics come back in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_height = metrics.heightPixels;
        screen_width = metrics.widthPixels;

        // The gradient runs from (0, 10) towards the screen's bottom-right corner, and REPEAT
        // restarts it past that point.
        LinearGradient mlineargradient = new LinearGradient(0, 10, screen_width, screen_height, Color.rgb(0, 153, 115),
                Color.WHITE,
                Shader.TileMode.REPEAT);
        Paint paint2 = new Paint();


        paint2.setColor(Color.rgb(0, 153, 115));
        paint2.setShader(mlineargradient);
        float round = 40;

        // These are raw pixels, not scaled by density: on a 1080-px-wide screen the rect spans x
        // 10 to 1070 and y 5 to 245, with 40-px corners.
        RectF rect2 = new RectF(10, 5, screen_width -10, 245);
        canvas.drawRoundRect(rect2, round, round, paint2);     // draw the rounded gradient background rectangle



        this.setBackgroundColor(Color.WHITE);
        canvas.save();
    }

    /**
     * Helper Method to Draw the arc using the settings set above
     */
    private void drawArc(Canvas canvas) {


        // Converts dp to pixels; at density 3.0, left = 20 becomes 60 px and the gauge square
        // becomes 480 px wide.
        float fdensity = getResources().getDisplayMetrics().density;



        int i;

        // Fills the whole canvas with a radial gradient centred at (200, 180) dp with a 200 dp
        // radius. It runs red to black on alert and blue to black otherwise, and CLAMP keeps black
        // beyond the radius.
        if (isalert) {
            RadialGradient radialGradient = new RadialGradient(fdensity*200, fdensity* 180, fdensity* 200,
                    Color.rgb(153, 0, 0),
                    Color.rgb(0, 0, 0),
                    Shader.TileMode.CLAMP);
            Paint paint2 = new Paint();
            paint2.setShader(radialGradient);
            canvas.drawPaint(paint2);

        } else {
            RadialGradient radialGradient = new RadialGradient(fdensity*200, fdensity* 180, fdensity* 200,
                    Color.rgb(0, 77, 153),
                    Color.rgb(0, 0, 0),
                    Shader.TileMode.CLAMP);
            Paint paint2 = new Paint();
            paint2.setShader(radialGradient);
            canvas.drawPaint(paint2);

        }
        // Colour follows the band: up to 4 arcs green, 5 or 6 yellow, 7 to 9 red; speed 110 gives
        // 6 arcs and yellow.
        arcPaint.setColor(Color.rgb(51 ,255,0));    /// green color

        if (numberOfArcs > 4) {
            arcPaint.setColor(Color.rgb(255,204,0));     //   // yellow color
        }
        if (numberOfArcs > 6) {
            arcPaint.setColor(Color.rgb(153,0, 0));     //    red color
        }

        Paint trackPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.rgb(242,242,242));
        float arcStart = 130;
        float trackStart = 130;

        // Grey track of 9 segments from 130°. At any density each step is 28 + 2 + 2/9 ≈ 30.2°,
        // so the track spans about 8 × 30.2 + 28 ≈ 270°.
        for (i = 0; i < 9; i++) {
            canvas.drawArc(new RectF(fdensity*left, fdensity*top, fdensity*right, fdensity*bottom),
                    trackStart, sweepAngle,
                    true, trackPaint);
            trackStart += sweepAngle + spaceAngle + (spaceAngle / 9);
        }

        canvas.drawCircle(right, bottom, spaceAngle, trackPaint);

        for (i = 0; i < numberOfArcs; i++) {
            canvas.drawArc(new RectF(fdensity*left, fdensity*top, fdensity*right, fdensity*bottom),
                    arcStart, sweepAngle,
                    true, arcPaint);
            // The added gap is 2 divided by the arc count rather than by 9, so the wedges line up
            // with the track segments only at 9 arcs; with 4 arcs each step is 30.5° against the
            // track's ≈30.22°.
            arcStart += sweepAngle + spaceAngle + (spaceAngle / numberOfArcs);
        }

        // Wedges reach 80 dp from the centre and this disc covers the inner 70 dp, leaving a 10 dp
        // ring of segments.
        drawInnerCircle(canvas);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(fdensity*70);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/digital-7.ttf"));

        drawInnerCircle(canvas);
        // drawText places text by its baseline: centred at x = 100 dp, with the baseline at 120
        // dp, 10 dp below the disc centre.
        canvas.drawText(String.valueOf(ispeed), pivotX * fdensity, 120 * fdensity, mPaint);

    }


    /**
     * Reuses the backdrop's gradient with the same centre and radius in canvas coordinates, so the
     * disc's pixels match the background beneath it and hide the wedge centres without a visible
     * edge.
     */
    private void drawInnerCircle(Canvas canvas) {
        Paint p = new Paint();
        float fdensity = getResources().getDisplayMetrics().density;


        if (isalert) {
            p.setShader(new RadialGradient(fdensity*200, fdensity* 180, fdensity* 200,
                    Color.rgb(153, 0, 0),
                    Color.rgb(0, 0, 0),
                    Shader.TileMode.CLAMP));
        } else {
            p.setShader(new RadialGradient(fdensity*200, fdensity* 180, fdensity* 200,
                    Color.rgb(0, 77, 153),
                    Color.rgb(0, 0, 0),
                    Shader.TileMode.CLAMP));
        }
        p.setAntiAlias(true);

        canvas.drawCircle(pivotX * fdensity, pivotY * fdensity, 70 * fdensity, p);    // draw inner circle
    }
}
