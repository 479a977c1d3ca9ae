// Stand-in for io.rmiri.skeleton.SkeletonGroup (not served): a FrameLayout that draws a grey placeholder
// over its content until finishAnimation() ends it.
package io.rmiri.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SkeletonGroup extends FrameLayout {
    private final Paint paint = new Paint();
    private boolean showSkeleton = true;

    public SkeletonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE0E0E0);
    }

    public void setShowSkeleton(boolean showSkeleton) {
        this.showSkeleton = showSkeleton;
        invalidate();
    }

    // Ends the placeholder: the content shows.
    public void finishAnimation() {
        setShowSkeleton(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While the placeholder shows, the children are skipped and one flat grey rectangle fills
        // the group, with nothing animated, unlike the library's animated skeleton.
        if (showSkeleton)
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        else
            super.dispatchDraw(canvas);
    }
}
