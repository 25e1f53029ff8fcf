/*
 * Lets the user drag this layout up and down by changing its top margin as the finger moves. The
 * first layout pass that finds no parent height reads the parent's height and a 25dp snap
 * threshold. Every touch event stores its raw screen Y in lastY, so each move is measured from the
 * event before it.
 */
package cn.selvenor.questionnew;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import util.DensityUtil;

public class GroupOBJQuestionLayout extends LinearLayout {

    private int lastY;
    private int parentHeight;
    private int snapThreshold;

    public GroupOBJQuestionLayout(Context context) {
        super(context);
    }

    public GroupOBJQuestionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupOBJQuestionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs again on each layout while the parent still reports a height of zero, so the
        // clamp in onTouchEvent uses a real height once the parent has one.
        if (parentHeight <= 0) {
            snapThreshold = DensityUtil.dip2px(getContext(), 25.0F);
            parentHeight = ((ViewGroup) getParent()).getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                // The margin moves by the finger's travel since the last event. For example, with
                // parentHeight 800 and a 50px threshold, a top of 760 leaves only 40px below, so
                // the margin is held at 750.
                int top = layoutParams.topMargin + rawY - lastY;
                if (top < 0) {
                    top = 0;
                }
                // 拖到距底部不足阈值时停在阈值位置
                layoutParams.topMargin = (parentHeight < 0 || parentHeight - top > snapThreshold) ? top
                        : (parentHeight - snapThreshold);
                setLayoutParams(layoutParams);
                requestLayout();
            case MotionEvent.ACTION_DOWN:
                break;
        }

        lastY = rawY;
        // Returning true for every event, including ACTION_DOWN, keeps the ACTION_MOVE events that
        // follow coming to this view.
        return true;
    }

}
