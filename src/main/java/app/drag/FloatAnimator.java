/*
 * Moves a detached view, created hidden, so that its centre follows a point. moveTo sets the point
 * relative to baseX and baseY, and animateTo glides it to the centre of another view. Each change
 * goes through applyPosition, which adds the extra and offset values and shifts by half the
 * measured size.
 */
package app.drag;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class FloatAnimator {

    public View view;
    public boolean centerX = true;
    public boolean centerY = true;

    public float offsetX;
    public float offsetY;
    public float baseX;
    public float baseY;
    public float extraX;
    public float extraY;

    public float currentX;
    public float currentY;

    public FloatAnimator(Context c) {
        view = new View(c);
        view.setVisibility(View.GONE);
    }


    public void animateTo(View to, AnimatorListenerAdapter listener) {
        final float centerOffsetY = (view.getMeasuredHeight() - to.getMeasuredHeight()) / 2;
        // The target is the centre of the other view. For a 100 px tall view over a 60 px tall
        // target at y 200, the offset is 20 and the centre is 200 - 20 + 50 = 230.
        final float centerY = to.getY() - centerOffsetY + view.getMeasuredHeight() / 2;

        final float centerOffsetX = (view.getMeasuredWidth() - to.getMeasuredWidth()) / 2;
        final float centerX = to.getX() - centerOffsetX + view.getMeasuredWidth() / 2;

        // ObjectAnimator drives the X and Y properties through setX and setY, decelerating from
        // the current point over 250 ms.
        ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(FloatAnimator.this,
                PropertyValuesHolder.ofFloat("X", currentX, centerX),
                PropertyValuesHolder.ofFloat("Y", currentY, centerY));
        o.setInterpolator(new DecelerateInterpolator());
        o.setDuration(250);
        o.addListener(listener);
        o.start();
    }


    // The animator's "X" and "Y" properties: the center's new point.
    public void setX(float x) {
        currentX = x;
        applyPosition();
    }

    public void setY(float y) {
        currentY = y;
        applyPosition();
    }

    public void moveTo(float x, float y) {
        currentX = baseX + x;
        currentY = baseY + y;
        applyPosition();
    }


    public final void applyPosition() {
        if (centerX) {
            view.setX(currentX + extraX + offsetX - view.getMeasuredWidth() / 2);
        }
        view.setY(currentY + extraY + offsetY - view.getMeasuredHeight() / 2);
        view.invalidate();
    }


}
