/*
 * Draws a circular speed gauge on every onDraw: a radial-gradient backdrop over the whole canvas,
 * a grey track of nine wedge segments, coloured wedges for the speed band on top, an inner disc
 * matching the backdrop and the speed number in the middle. The six-argument constructor fixes the
 * speed, the alert colour and an arc count of 0 to 9; views inflated from XML keep speed 0 and 6
 * arcs. Sizes are dp constants multiplied by the screen density, and paints, shaders and the
 * typeface are rebuilt on each draw.
 */
package com.cyrivel.aesmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class MyView extends View {
    private int ispeed = 0;
    private Context mcontext;
    private Paint arcPaint, mPaint;
    private String sdistance_label = "";
    private boolean isalert = false; //determine whether display alert color or not
    private boolean b_isspeed = false;

    private String sgps = "";

    /**
     * Speed, alert flag and arc count are set only here and never changed afterwards, so showing a
     * new speed takes a new view.
     */
    public MyView(Context context, int ispeed, String sdistance_label,String sgps, boolean isalert, boolean b_isspeed) {
        super(context);
        this.mcontext = context;
        this.ispeed = ispeed;
        this.isalert = isalert;
        this.setdistance_label(sdistance_label);
        this.b_isspeed = b_isspeed;
        this.sgps = sgps;

        // Each MyView keeps its own arc count. Speed 75 gives 4 arcs, 0 or less gives 0, above 160
        // gives 9.
        numberOfArcs = 0;
        if (this.ispeed > 0) numberOfArcs =1;
        if (this.ispeed > 20) numberOfArcs =2;
        if (this.ispeed > 40) numberOfArcs =3;
        if (this.ispeed > 60) numberOfArcs =4;
        if (this.ispeed > 80) numberOfArcs =5;
        if (this.ispeed > 100) numberOfArcs =6;
        if (this.ispeed > 120) numberOfArcs =7;
        if (this.ispeed > 140) numberOfArcs =8;
        if (this.ispeed > 160) numberOfArcs =9;
        init();
    }

    public MyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public String getdistance_label() {return sdistance_label;}
    public void setdistance_label(String ydistance_label) {this.sdistance_label = ydistance_label;}

    /**
     * drawArc replaces arcPaint's starting dark colour with a band colour before any wedge is
     * drawn.
     */
    private void init() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.rgb(27,38,49));

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A view inflated from XML keeps this default of 6.
     */
    private float numberOfArcs = 6;
    private static final float sweepAngle = 28;
    private static final float spaceAngle = 2;
    private static final int left = 20;
    private static final int top = 30;
    private static final int right = 180;
    private static final int bottom = 190;
    private static final int pivotX = 100;
    private static final int pivotY =110;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawArc(canvas);
        canvas.save();
    }

    /**
     * Helper Method to Draw the arc using the settings set above
     */
    private void drawArc(Canvas canvas) {

        // Density 2.0, for example, turns the 160 dp gauge square into 320 px.
        float fdensity = getResources().getDisplayMetrics().density;



        int i;
        // draw radial gradient background
        if (isalert) {
            // Alert picks a red-to-black gradient, otherwise blue-to-black; both are centred at
            // (200, 180) dp with radius 200 dp, and CLAMP paints black past the radius.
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
        // Band colours: 1 to 4 arcs green, 5 or 6 yellow, 7 to 9 red; speed 130 gives 7 arcs and
        // red.
        arcPaint.setColor(Color.rgb(51 ,255,0));    /// green color

        if (numberOfArcs > 4) {
            arcPaint.setColor(Color.rgb(255,204,0));     //   // yellow color
        }
        if (numberOfArcs > 6) {
            arcPaint.setColor(Color.rgb(153,0, 0));     //    red color
        }

        Paint trackPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        // draw arcs in the periphery
        trackPaint.setColor(Color.rgb(242,242,242));
        // Angles run clockwise from 3 o'clock, so 130° lies at the lower left; track and wedges
        // start at the same angle.
        float arcStart = 130;
        float trackStart = 130;

        // Each step is 28 + 2 + 2/9 ≈ 30.2° at any density, so the 9 segments cover about 270°
        // starting at 130°.
        for (i = 0; i < 9; i++) {
            // useCenter true makes each segment a filled pie slice; the inner disc drawn later
            // leaves only its outer 10 dp visible.
            canvas.drawArc(new RectF(fdensity*left, fdensity*top, fdensity*right, fdensity*bottom),
                    trackStart, sweepAngle,
                    true, trackPaint);
            trackStart += sweepAngle + spaceAngle + (spaceAngle / 9);
        }

        canvas.drawCircle(right, bottom, spaceAngle, trackPaint);// draw small circle at (right, bottom)


        // The float count is compared with the int i; at 0 arcs the body never runs.
        for (i = 0; i < numberOfArcs; i++) {
            canvas.drawArc(new RectF(fdensity*left, fdensity*top, fdensity*right, fdensity*bottom),
                    arcStart, sweepAngle,
                    true, arcPaint);
            // The step is 28 + 2 + 2 / numberOfArcs, so it matches the track's step only at 9
            // arcs; at 5 arcs it is 30.4°.
            arcStart += sweepAngle + spaceAngle + (spaceAngle / numberOfArcs);
        }

        // draw texts
        drawInnerCircle(canvas);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        // Text size is 70 dp, so 210 px at density 3.0.
        mPaint.setTextSize(fdensity*70);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // The font is read from the app's assets folder on every draw.
        mPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/digital-7.ttf"));

        drawInnerCircle(canvas);
        // The speed is centred horizontally on the gauge centre, with its baseline at 120 dp, 10
        // dp below the disc's centre.
        canvas.drawText(String.valueOf(ispeed), pivotX * fdensity, 120 * fdensity, mPaint);

    }


    /**
     * Same gradient, centre and radius as the backdrop, so the disc blends with the background
     * behind it and only hides the wedge centres.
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
