package com.jalrafen.coffee_automatization.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.util.TouchImageView;

/**
 * Full-screen picture of the product page. ProductFragment loads the picture into
 * expanded_image, shows close and background and hides the thumbnail and the basket button;
 * this helper then grows the picture out of the thumbnail frame and owns the way back: close
 * shrinks it into the frame again, hides the zoom layer and brings back the thumbnail and the
 * basket button.
 */
public class ZoomImageHelper {

    private static final long DURATION = 300;

    public static void zoomImageFromThumb(final Context context, final TouchImageView expandedImageView,
                                          final View rootView, final FloatingActionButton floatingActionButton) {
        final View thumbView = rootView.findViewById(R.id.rectangle);
        final View thumbImageView = rootView.findViewById(R.id.product_image_picasso);
        final View backgroundView = rootView.findViewById(R.id.background);
        final View closeView = rootView.findViewById(R.id.close);

        expandedImageView.resetZoom();
        expandedImageView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);

        // Start and end rectangles in the coordinates of the page; the picture layer fills the page.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        final boolean canAnimate = thumbView != null && thumbView.getGlobalVisibleRect(startBounds)
                && rootView.getGlobalVisibleRect(finalBounds, globalOffset)
                && finalBounds.width() > 0 && finalBounds.height() > 0;
        if (canAnimate) {
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);
            expandedImageView.setPivotX(0f);
            expandedImageView.setPivotY(0f);
            animate(expandedImageView, startBounds, finalBounds, true, null);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView.setOnClickListener(null);
                Runnable hide = new Runnable() {
                    @Override
                    public void run() {
                        expandedImageView.setVisibility(View.GONE);
                        backgroundView.setVisibility(View.GONE);
                        closeView.setVisibility(View.GONE);
                        thumbImageView.setVisibility(View.VISIBLE);
                        // The host shows the basket button again only if the order holds something.
                        if (context instanceof MaterialFragmentActivityCallback) {
                            ((MaterialFragmentActivityCallback) context).updateFloatingButton(true);
                        } else if (floatingActionButton != null) {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                    }
                };
                if (canAnimate) {
                    expandedImageView.resetZoom();
                    animate(expandedImageView, startBounds, finalBounds, false, hide);
                } else {
                    hide.run();
                }
            }
        });
    }

    /**
     * Moves and scales the view between the thumbnail rectangle and the page rectangle (pivot at
     * its top left corner), then runs onEnd, if any.
     */
    private static void animate(final View view, Rect startBounds, Rect finalBounds, boolean grow,
                                final Runnable onEnd) {
        float startScaleX = (float) startBounds.width() / finalBounds.width();
        float startScaleY = (float) startBounds.height() / finalBounds.height();
        AnimatorSet set = new AnimatorSet();
        if (grow) {
            set.play(ObjectAnimator.ofFloat(view, View.X, startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(view, View.Y, startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_X, startScaleX, 1f))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, startScaleY, 1f));
        } else {
            set.play(ObjectAnimator.ofFloat(view, View.X, startBounds.left))
                    .with(ObjectAnimator.ofFloat(view, View.Y, startBounds.top))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_X, startScaleX))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, startScaleY));
        }
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    // Back to the untransformed state for the next zoom.
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    view.setTranslationX(0f);
                    view.setTranslationY(0f);
                    onEnd.run();
                }
            }
        });
        set.start();
    }
}
