/*
 * Draws a circular score gauge: a thin grey ring, an inner gradient arc for progress, the number
 * or a custom centre text with a small suffix beside it, and an optional label above.
 * startAnimation and startAnimationWithCenterText store the texts and gradient stops. They then
 * run a background thread that steps progress and arcProgress and calls postInvalidate, and onDraw
 * reads those fields on the UI thread to paint each frame. Each start interrupts the previous
 * start's thread, and detaching from the window interrupts the current one.
 */
package cn.selvenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.selvenor.R;

public class CircleProgressView extends View {

    private final Context context;

    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Drives the grey ring. The animation caps it at maxProgress / 2 because the ring is drawn as
     * two arcs, each sweeping twice that fraction of a turn.
     */
    private int arcProgress = 0;

    private final RectF arcRect;
    private final Paint paint;
    /**
     * Colour stops for the sweep gradient, rebuilt by each animation start from its final
     * progress. It is null until the first start, and SweepGradient then spaces the two colours
     * evenly.
     */
    private float[] gradientPositions;
    private final int ratio = 2;

    private String centerText = "";
    /**
     * Suffix drawn to the right of the main number; its leading spaces widen the gap.
     */
    private String bottomText = "      分";
    private String textType = null;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcRect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Drawing fits a square of the shorter side anchored at the top-left corner, so a
        // non-square view leaves its extra space on the right or at the bottom.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }
        // 外圈灰色圆环
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f0f0f0"));
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        arcRect.left = 1;
        arcRect.top = 1;
        arcRect.right = width - 1;
        arcRect.bottom = height - 1;
        // The two arcs start at the top (-90) and the bottom (90), and each sweeps arcProgress /
        // maxProgress of a full turn. At arcProgress 50 of 100, each covers 180 degrees and
        // together they close the ring.
        canvas.drawArc(arcRect, -90, (float) arcProgress / maxProgress * 360, false, paint);
        canvas.drawArc(arcRect, 90, (float) arcProgress / maxProgress * 360, false, paint);

        // 内圈渐变进度圆弧
        Paint arcPaint = new Paint();
        arcPaint.setStrokeWidth(8);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcRect.left = 30;
        arcRect.top = 30;
        arcRect.right = width - 30;
        arcRect.bottom = height - 30;

        arcPaint.setShader(new SweepGradient(width / 2, height / 2, new int[]{
                Color.parseColor("#34e5bd"), Color.parseColor("#65cfff")}, gradientPositions));
        // Rotating by 90 degrees moves the arc's start angle 0 from three o'clock to six o'clock,
        // and the gradient rotates with it. Progress therefore grows clockwise from the bottom,
        // starting with the first colour. Rotating back afterwards keeps the later text upright.
        canvas.rotate(90, width / 2, height / 2);
        canvas.drawArc(arcRect, 0, (float) progress / maxProgress * 360, false, arcPaint);
        canvas.rotate(-90, width / 2, height / 2);

        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        String percenttxt = progress + "";
        int percentTextSize = height / 3;
        // With a height of 300, the number is drawn 100 px tall, or 75 px once the progress text
        // is longer than three characters.
        if (percenttxt.length() > 3) {
            percentTextSize = height / 4;
        } else if (percenttxt.length() > 5) {
            percentTextSize = height / 5;
        }
        String textstr = TextUtils.isEmpty(centerText) ? percenttxt : centerText;
        paint.setTextSize(percentTextSize);
        // Width of whichever text is shown, used to centre the number and suffix as one block.
        int textwidth = (int) paint.measureText(textstr, 0, TextUtils.isEmpty(centerText) ? percenttxt.length() : centerText.length());
        paint.setTypeface(Typeface.DEFAULT);
        try {
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.text_color_99000000, tv,
                    true);
            paint.setColor(getContext().getResources().getColor(tv.resourceId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The suffix uses a quarter of the number's size, for example 25 px beside a 100 px
        // number.
        paint.setTextSize(percentTextSize / 4);
        int bottomTextWidth = (int) paint.measureText(bottomText, 0, bottomText.length());
        // px centres the number, a 4 px gap and the suffix together. py sits a third of the text
        // size below the centre so the number looks vertically centred.
        int px = width / 2 - (bottomTextWidth + textwidth + 4) / 2;
        int py = height / 2 + percentTextSize / 3;
        canvas.drawText(bottomText, px + textwidth + 4, py + 5, paint);
        if (!TextUtils.isEmpty(textType)) {
            paint.setColor(Color.parseColor("#AAAAAA"));
            paint.setTextSize(percentTextSize / 3);
            textwidth = (int) paint.measureText(textType, 0, textType.length());
            int typeX = width / 2 - textwidth / 2;
            // The label is centred horizontally near the top, with its baseline 35 px plus half
            // the number size below the top edge.
            canvas.drawText(textType, typeX, 30 + percentTextSize / 2 + 5, paint);
        }

        paint.setColor(Color.parseColor("#009AFC"));
        paint.setTextSize(percentTextSize);
        canvas.drawText(!TextUtils.isEmpty(centerText) ? centerText : percenttxt, px, py, paint);

    }

    /**
     * Returns two stops: 0 and half of finalProgress / maxProgress. For 80 of 100 that gives [0,
     * 0.4], so the gradient reaches its second colour at 0.4 of the turn and holds it from there
     * on.
     */
    private float[] buildGradientPositions(int finalProgress) {
        float[] colorPositions = new float[2];
        for (int i = 0; i < colorPositions.length; i++) {
            colorPositions[i] = (float) finalProgress / maxProgress
                    * ((float) i / colorPositions.length);
        }
        return colorPositions;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Set this before starting an animation, because the running loop reads maxProgress on
        // every step.
        this.maxProgress = maxProgress;
    }

    /*
     * 设置bottomtext
     */
    public void startAnimation(final int finalProgress, String bottomText) {
        gradientPositions = buildGradientPositions(finalProgress);
        this.bottomText = bottomText;
        // Clearing centerText makes onDraw show the animated number instead of a custom text.
        centerText = "";
        if (animThread != null) {
            animThread.interrupt();
        }
        animThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With maxProgress 100, the loop runs 101 steps 25 ms apart, about 2.5 seconds.
                // progress stops rising at finalProgress, but the loop keeps going so the grey
                // ring can finish.
                for (int i = 0; i <= maxProgress; i++) {
                    if (i > maxProgress / 2) {
                        arcProgress = maxProgress / 2;
                    } else {
                        arcProgress = i;
                    }
                    if (i <= finalProgress) {
                        progress = i;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(25);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        });
        animThread.start();
    }

    /*
     * 设置centertext
     */
    public void startAnimationWithCenterText(final int finalProgress, String bottomText,
                                             String centerText) {
        gradientPositions = buildGradientPositions(finalProgress);
        this.bottomText = bottomText;
        // A non-empty centerText replaces the number in onDraw, while progress still animates the
        // arc.
        this.centerText = centerText;
        if (animThread != null) {
            animThread.interrupt();
        }
        animThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= maxProgress; i++) {
                    if (i > maxProgress / 2) {
                        arcProgress = maxProgress / 2;
                    } else {
                        arcProgress = i;
                    }
                    if (i <= finalProgress) {
                        progress = i;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(25);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        });
        animThread.start();
    }

    private Thread animThread;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation so it no longer posts redraws for a view that has left the window.
        if (animThread != null) {
            animThread.interrupt();
        }
    }

}
