/*
 * Shows a drawable through an image matrix that starts fitted and centred, lets a pinch zoom it
 * between 1x and 4x of that fit, and lets one finger drag it. fit rebuilds the matrix whenever the
 * drawable or view size changes. The scale listener and onTouchEvent both post-multiply the same
 * matrix and then call keepInView, which corrects the translation so the image stays centred on an
 * axis where it is smaller than the view and leaves no gap where it is larger.
 */
package com.quateno.admin.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image is fitted to the view, zoomed up to 4x with a pinch and moved with a
 * finger, always kept centred or covering the view.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted size, where 1 means just fitted; fit resets it and onScale keeps
     * it equal to the product of the factors it applied.
     */
    private float scale = 1f;
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom, then applies only its ratio to the current one: at scale
                // 3 a factor of 2 gives next 4 and a post-scale of 4/3 about the focus point.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                matrix.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Fits the whole image in the view, centred, at zoom 1.
     */
    private void fit() {
        Drawable d = getDrawable();
        // matrix is checked because the ImageView constructor can set a drawable before this
        // class's field initializers run; a zero width means no layout yet, and onSizeChanged
        // calls fit again later.
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int index;
        // When the pointer at index 0 lifts, the remaining finger is at index 1 in this event, so
        // last takes its position and the next one-finger move doesn't jump.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) {
            index = 1;
        } else {
            index = 0;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            keepInView();
        }
        // Recorded on every event, ACTION_DOWN included, so each move translates by the distance
        // since the previous event.
        last.set(event.getX(index), event.getY(index));
        return true;
    }

    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        // Content size is the intrinsic size times the matrix's absolute scale, since the scale
        // field is only relative to the fit.
        matrix.postTranslate(shift(v[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * v[Matrix.MSCALE_X]),
                shift(v[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * v[Matrix.MSCALE_Y]));
        setImageMatrix(matrix);
    }

    /**
     * Answers the extra translation for one axis. Content no larger than the view is centred: view
     * 1000, content 600, trans 50 gives 150, putting it at 200. Larger content may not leave a
     * gap: view 1000, content 1500, trans -600 is below the limit -500 and gives 100; trans 30
     * gives -30.
     */
    private static float shift(float trans, float view, float content) {
        if (content <= view) {
            return (view - content) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < view - content) {
            return view - content - trans;
        }
        return 0;
    }
}
