/*
 * The picture is drawn through two matrices. baseMatrix fits the drawable into the padded view,
 * and zoomMatrix holds the user's pinch, double-tap and drag changes on top of it. Gestures update
 * zoomMatrix and scale, then applyMatrix combines both into drawMatrix, clamps the result to the
 * view and installs it with setImageMatrix. fitImage rebuilds baseMatrix and clears the zoom
 * whenever the drawable or the size changes, so a zoom never carries over to a new image.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView for a full-screen picture that can be zoomed with a pinch (up to 4x) or a double tap
 * and dragged while zoomed. The image is fitted and centred whenever it or the view size changes.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    // Created in init: the super constructor may already set an image (android:src).
    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    private Matrix drawMatrix;
    private float scale = MIN_SCALE;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        drawMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        // The view has no size yet here, so baseMatrix stays the identity until onSizeChanged
        // calls fitImage again.
        fitImage();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > MIN_SCALE) {
                    // distanceX and distanceY are the previous position minus the current one,
                    // hence the negation. applyMatrix then undoes any part of the move that would
                    // open a gap at an edge.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > MIN_SCALE) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every finger lift is reported as a click, because this method consumes the event
            // itself and click listeners would otherwise never hear of it.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Back to the fitted, unzoomed image.
     */
    public void resetZoom() {
        zoomMatrix.reset();
        scale = MIN_SCALE;
        applyMatrix();
    }

    private void fitImage() {
        // Still null while the super constructor runs, since it may call setImageDrawable before
        // init has created the matrices.
        if (baseMatrix == null) return;
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        resetZoom();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at scale 3, a pinch factor of 1.5 targets 4.5, which is capped to 4. The matrix
        // is then scaled by only 4/3 around the focus point, which keeps zoomMatrix and scale in
        // step.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the picture on screen: centred along a side smaller than the view, and with no gap
     * at the edges along a side larger than it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = correction(rect.left, rect.right, getWidth());
            float dy = correction(rect.top, rect.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // The shift is stored in zoomMatrix as well, so the next gesture starts from the
                // clamped position.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(drawMatrix);
        }
    }

    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        // Example: an image 800 wide spanning 300..1100 in a view 1000 wide is smaller than the
        // view. It shifts by (1000-800)/2 - 300 = -200 and lands at 100..900. An image 1500 wide
        // at 100..1600 is larger, so it moves by -100 to close the left gap.
        if (size <= viewSize) return (viewSize - size) / 2 - start;
        if (start > 0) return -start;
        if (end < viewSize) return viewSize - end;
        return 0;
    }
}
