/*
 * Draws an assessment score chart: y-axis labels, axes and dashed grid lines, seven date labels
 * along the bottom, a caption, and a smooth curve through the values in pointY. Size units come
 * from MainAct.density and the y range from totalScore. Both pointY and totalScore are set from
 * outside before a redraw. Each onDraw recomputes the units, the labels and the dates from the
 * current time.
 */
package cn.selvenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.selvenor.R;
import cn.selvenor.main.MainAct;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 测评报表曲线图
 */
public class MyReportTableView extends View {

    /**
     * Height of one grid row in pixels; the baseline sits at 6 rows minus 5 px.
     */
    private float unitHeight;

    /**
     * Horizontal unit; the y-axis sits 5 of these units from the left edge.
     */
    private float unitWidth;

    private Paint paint;

    private float[] pointY;

    /**
     * Horizontal distance in pixels between neighbouring points, set in onDraw.
     */
    private float xStep;

    /**
     * Pixels per score unit, set in onDraw.
     */
    private float yScale;

    private String totalScore;

    public MyReportTableView(Context context) {
        this(context, null);
    }

    public MyReportTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        unitHeight = 50f;
        unitWidth = 10f;
        // Density picks the units. For example, density 3 gives a width unit of 20 and a row
        // height of 100, and anything below 1 keeps 50 and 10.
        if (MainAct.density >= 1 && MainAct.density <= 2) {
            unitHeight = 55f;
            unitWidth = 10f;
        } else if (MainAct.density > 2 && MainAct.density <= 2.25) {
            unitHeight = 70f;
            unitWidth = 12.5f;
        } else if (MainAct.density > 2.25 && MainAct.density <= 2.5) {
            unitHeight = 85f;
            unitWidth = 15f;
        } else if (MainAct.density > 2.5) {
            unitWidth = 20f;
            unitHeight = 100f;
        }
        try {
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.act_bg, tv,
                    true);
            canvas.drawColor(getContext().getResources().getColor(tv.resourceId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(Color.parseColor("#808080"));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.text_13_sp));
        int dim = 0;
        if (!"".equals(totalScore) && totalScore != null) {
            // Each grid row is a fifth of totalScore. With "100", dim is 20 and rows 2 to 5 read
            // 80, 60, 40 and 20. The string must parse as an integer, or parseInt throws.
            dim = Integer.parseInt(totalScore) / 5;
            canvas.drawText(String.valueOf(4 * dim),
                    getLabelX(String.valueOf(4 * dim)), 2 * unitHeight, paint);
            canvas.drawText(String.valueOf(3 * dim),
                    getLabelX(String.valueOf(3 * dim)), 3 * unitHeight, paint);
            canvas.drawText(String.valueOf(2 * dim),
                    getLabelX(String.valueOf(2 * dim)), 4 * unitHeight, paint);
            canvas.drawText(String.valueOf(dim),
                    getLabelX(String.valueOf(dim)), 5 * unitHeight, paint);
        } else {
            // Without a total score, the labels assume a scale of 100.
            canvas.drawText("80", getLabelX("80"), 2 * unitHeight, paint);
            canvas.drawText("60", getLabelX("60"), 3 * unitHeight, paint);
            canvas.drawText("40", getLabelX("40"), 4 * unitHeight, paint);
            canvas.drawText("20", getLabelX("20"), 5 * unitHeight, paint);
        }

        int width = getWidth();
        // The chart spans eleven twelfths of the view width, leaving a margin on the right.
        width = (width * 11) / 12;
        paint.setColor(Color.parseColor("#80696969"));
        canvas.drawLine(5 * unitWidth, 2 * unitHeight / 5, 5 * unitWidth, 6
                * unitHeight - 5, paint);
        canvas.drawLine(5 * unitWidth, 6 * unitHeight - 5, width, 6
                * unitHeight - 5, paint);
        Paint dashPaint = new Paint();
        dashPaint.setColor(Color.parseColor("#CCCCCC"));
        dashPaint.setStrokeWidth(1);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 4, 4, 4}, 1));
        Path dashedPath = new Path();
        for (int i = 1; i <= 5; i++) {
            // Grid lines sit 5 px above each row multiple, matching the baseline offset of 6 rows
            // minus 5 px.
            dashedPath.moveTo(5 * unitWidth, i * unitHeight - 5);
            dashedPath.lineTo(width, i * unitHeight - 5);
            canvas.drawPath(dashedPath, dashPaint);
        }
        paint.setColor(Color.parseColor("#808080"));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.text_13_sp));
        // Dates run left to right from the oldest to today, with columns width / 7 + 3 px apart,
        // each nudged 10 px left.
        for (int i = (getFormatDay().length - 1); i >= 0; i--) {
            canvas.drawText(getFormatDay()[i], 5 * unitWidth
                    + (width / 7 + 3) * i - 10, 6 * unitHeight + (2 * unitHeight / 7), paint);
        }
        try {
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.text_color_99000000, tv,
                    true);
            paint.setColor(getContext().getResources().getColor(tv.resourceId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.text_15_sp));
        String str = "本数据来源于您最近30天的学习数据";
        canvas.drawText(str, getWidth() / 2 - paint.measureText(str) / 2,
                6 * unitHeight + 110, paint);
        // 绘制曲线
        if (pointY != null) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStrokeWidth(3);
            p.setColor(getResources().getColor(R.color.lbl_blue));
            p.setStyle(Paint.Style.STROKE);
            Path path = null;
            // 曲线在x轴方向的单位长度
            xStep = (float) (width - 5 * unitWidth)
                    / (pointY.length == 1 ? 1 : pointY.length - 1);
            // 曲线在y轴方向的单位长度
            int yMaxValue = Integer.parseInt(totalScore);// 得到的数据的最大值
            // With totalScore 100 and a row height of 55, yScale is 55 / 20 = 2.75. A value of 40
            // then rises 110 px, two rows, to the grid line labelled 40. The integer division
            // needs a totalScore of at least 5; below that it divides by zero and throws.
            yScale = (float) unitHeight / (yMaxValue / 5);
            p.setTextSize(15);
            // A single value is shown as a dot of radius 3 on the y-axis.
            if (pointY.length == 1) {
                canvas.drawCircle(5 * unitWidth, 6 * unitHeight - 5 - yScale
                        * pointY[0], 3, p);
            } else {
                for (int i = 1; i < pointY.length; i++) {
                    path = new Path();
                    path.moveTo(5 * unitWidth + xStep * (i - 1), 6 * unitHeight
                            - 5 - yScale * pointY[i - 1]);
                    // Both control points share the midpoint x, the first at the previous y and
                    // the second at the next y. Each segment therefore leaves and enters its
                    // points flat and bends in between.
                    path.cubicTo((5 * unitWidth + xStep * (i - 1) + 5
                            * unitWidth + xStep * i) / 2,
                            6
                                    * unitHeight
                                    - 5
                                    - yScale
                                    * pointY[i - 1],
                            (5 * unitWidth + xStep * (i - 1) + 5 * unitWidth + xStep
                                    * i) / 2, 6 * unitHeight - 5 - yScale
                                    * pointY[i], 5 * unitWidth + xStep * i, 6
                                    * unitHeight - 5 - yScale * pointY[i]);
                    canvas.drawPath(path, p);
                }
            }

        }
    }

    /**
     * Shifts a label left by one width unit per character. With a width unit of 10, "80" starts at
     * x 20 and "100" at x 10.
     */
    private float getLabelX(String str) {
        return (4 * unitWidth - str.length() * unitWidth);
    }

    public float[] getPointY() {
        return pointY;
    }

    public void setPointY(float[] pointY) {
        this.pointY = pointY;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * 日期倒退5天
     */
    private Date rewindFiveDays(Date date) {

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add rolls the month and year over as needed, so the step works across month
        // ends.
        c.add(Calendar.DATE, -5);
        return c.getTime();
    }

    /*
     * 需要格式化显示的月/日
     */
    private String[] getFormatDay() {
        // Builds seven dates with today last and each earlier one 5 days before the next. Index 0
        // is therefore 30 days ago, matching the 30 days named in the caption.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        String[] dates = new String[7];
        Date date = new Date();
        for (int i = dates.length - 1; i >= 0; i--) {
            if (i == dates.length - 1) {
                dates[i] = sdf.format(date);
            } else {
                date = rewindFiveDays(date);
                dates[i] = sdf.format(date);
            }
        }
        return dates;
    }
}
