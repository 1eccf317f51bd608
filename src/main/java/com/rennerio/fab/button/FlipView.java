/*
 * Stacks two rounded image views in a frame and flips between them around the Y axis, keeping the
 * hidden face edge-on at rotationY ±90 so only one face shows. buildFlipAnimation prepares an
 * animator for the current direction. startFlip runs it, and when it ends FlipEndListener toggles
 * frontShowing, rebuilds the animator for the reverse turn and notifies the listener. flip() makes
 * the same switch instantly. The resource and uri fields remember what each face shows, so
 * repeated setters can skip reloading.
 */
package com.rennerio.fab.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.controls.RoundedMaskImageView;

/**
 * <p>
 * A view that flips between a front and a back image around the Y axis.
 */
public class FlipView extends FrameLayout {

    final private RoundedMaskImageView frontView;
    final private RoundedMaskImageView backView;
    /**
     * Last alpha passed to fadeTo, on the 0–255 scale; -1 means none yet, so the first call always
     * applies.
     */
    private int currentAlpha = -1;
    private int size = 0;
    private View animateView;
    private boolean frontShowing = true;
    private AnimatorSet flipAnimator;
    /**
     * Resource id shown on each face, reset to 0 when a bitmap, drawable or uri replaces it; the
     * resource setters compare against it to skip reloading the same id.
     */
    private int frontResource = 0;
    private int backResource = 0;
    private Uri frontUri = null;
    private Uri backUri = null;
    /**
     * The initializer reads the theme, so ThemeResources.instance must be set before construction,
     * although the constructor then replaces the value with its duration argument.
     */
    private int flipDuration = ThemeResources.instance.getInteger(AppResources.IntegerValue.buttonFlipDuration);

    // KEEP A REF TO THE LISTENER
    private final FlipListener listener;

    public FlipView(Context context, int sizeW, int sizeH, FlipListener listener, int duration) {
        super(context);
        this.flipDuration = duration;

        this.listener = listener;
        size = sizeW;
        frontView = new RoundedMaskImageView(context);
        backView = new RoundedMaskImageView(context);

        frontView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        frontView.setAdjustViewBounds(true);
        backView.setAdjustViewBounds(true);

        this.addView( frontView, sizeW, sizeH );
        this.addView( backView, sizeW, sizeH );

        // Starts the back face edge-on, matching the front-showing state the first animator is
        // built for.
        backView.setRotationY(-90.0f);
        buildFlipAnimation();
    }

    /**
     * Turns the visible face in its own plane (Z rotation), separate from the Y rotation used for
     * flipping; the manager passes 0 and 180 to point the arrow.
     */
    public void rotateVisibleSide(int angle) {
        if (frontShowing){
            rotateFront(angle);
        } else {
            rotateBack(angle);
        }
    }

    public void setSize(int sizeW, int sizeH) {
        ViewGroup.LayoutParams bl = backView.getLayoutParams();
        bl.width = sizeW;
        bl.height = sizeH;

        ViewGroup.LayoutParams fl = frontView.getLayoutParams();
        fl.width = sizeW;
        fl.height = sizeH;
        size = sizeW;

        backView.setLayoutParams(bl);
        frontView.setLayoutParams(fl);

        invalidate();
    }

    public void fadeTo(int alpha, boolean withAnimation) {
        // Repeated calls with the same alpha do nothing, even if the view's alpha was changed
        // elsewhere.
        if(currentAlpha != alpha) {
            currentAlpha = alpha;

            frontView.clearAnimation();
            backView.clearAnimation();

            // This local shadows the int field: it is the container's current float alpha, used as
            // the animation start. The target maps 0–255 to 0–1, e.g. 148 becomes about 0.58.
            final float currentAlpha = this.getAlpha(),
                    targetAlpha = (float)(alpha / (double) 0xFF);
            if( withAnimation ){
                final AlphaAnimation fadeAnimation = new AlphaAnimation(currentAlpha, targetAlpha);
                fadeAnimation.setDuration(500);
                fadeAnimation.setFillAfter(true);

                // Only the visible face animates; the hidden one jumps to the target so it matches
                // after a later flip.
                if (frontShowing){
                    frontView.startAnimation(fadeAnimation);
                    backView.setAlpha(targetAlpha);
                } else {
                    backView.startAnimation(fadeAnimation);
                    frontView.setAlpha(targetAlpha);
                }
            } else {
                frontView.setAlpha(targetAlpha);
                backView.setAlpha(targetAlpha);
            }

            this.setAlpha(targetAlpha);
        }
    }

    public void setBackBitmap(Bitmap image, int size) {
        // Scales to a size × size square without filtering and resets the resource and uri
        // tracking, so a later setBackImageResource with any non-zero id reloads.
        backView.setImageBitmap(Bitmap.createScaledBitmap(image, size, size, false));
        this.backResource = 0;
        backUri = null;
    }

    public boolean isFrontShowing() {
        return frontShowing;
    }

    /**
     * Runs the animator built for the current side; frontShowing changes only when it ends.
     */
    public void startFlip() {
        flipAnimator.start();
    }

    public void setFrontBitmap(Bitmap image, int size) {
        frontView.setImageBitmap(Bitmap.createScaledBitmap(image, size, size, false));
        this.frontResource = 0;
        frontUri = null;
    }

    public void rotateFront(int angle) {
        frontView.setRotation(angle);
    }

    /**
     * Switches sides without animation by setting the end rotations directly, then rebuilds the
     * animator so the next startFlip turns the other way.
     */
    public void flip() {
        if (frontShowing) {
            backView.setRotationY(0.0f);
            frontView.setRotationY(90.0f);
        } else {
            backView.setRotationY(-90.0f);
            frontView.setRotationY(0.0f);
        }

        this.frontShowing = !frontShowing;
        buildFlipAnimation();
    }

    public void rotateBack(int angle) {
        backView.setRotation(angle);
    }

    /**
     * Builds the flip animation for the image flip.
     */
    private void buildFlipAnimation() {
        flipAnimator = new AnimatorSet();
        // AnimatorSet.setDuration applies to each child, so with two sequential halves a full flip
        // takes twice flipDuration.
        flipAnimator.setDuration(flipDuration);
        flipAnimator.addListener(new FlipEndListener());

        // The first half accelerates the showing face to edge-on; the second decelerates the other
        // face from edge-on to flat.
        if (frontShowing) {
            // flip from front
            Animator frontAnimation = ObjectAnimator.ofFloat(frontView, "rotationY", 0.0f, 90.0f);
            frontAnimation.setInterpolator(new AccelerateInterpolator());

            Animator backAnimation = ObjectAnimator.ofFloat(backView, "rotationY", -90.0f, 0.0f);
            backAnimation.setInterpolator(new DecelerateInterpolator());

            flipAnimator.playSequentially(frontAnimation, backAnimation);
        } else {
            // flip from back
            Animator backAnimation = ObjectAnimator.ofFloat(backView, "rotationY", 0.0f, -90.0f);
            backAnimation.setInterpolator(new AccelerateInterpolator());

            Animator frontAnimation = ObjectAnimator.ofFloat(frontView, "rotationY", 90.0f, 0.0f);
            frontAnimation.setInterpolator(new DecelerateInterpolator());

            flipAnimator.playSequentially(backAnimation, frontAnimation);
        }
    }

    public final class FlipEndListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {

            // Toggling only after both halves finish, then rebuilding, lets a second startFlip
            // reverse the turn.
            frontShowing = !frontShowing;
            buildFlipAnimation();
            listener.onFlipped(FlipView.this);

        }
    }

    public Drawable getBackImageDrawable() {
        return backView.getDrawable();
    }

    public int getBackImageResource() {
        return backResource;
    }

    public Drawable getFrontImageDrawable() {
        return frontView.getDrawable();
    }

    public int getFrontImageResource() {
        return frontResource;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the listener instead of FrameLayout's default handling.
        return listener.onTouch(event);
    }

    /**
     * A non-null view replaces any earlier overlay and is centred above both faces; null removes
     * the current overlay.
     */
    public void setAnimateView(View av) {
        if (av != null){
            if(animateView != null && this.indexOfChild(animateView) >= 0){
                this.removeView(animateView);
            }
            animateView = av;
            LayoutParams LP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LP.gravity = Gravity.CENTER;
            this.addView(animateView, LP);
            animateView.bringToFront();
        } else {
            if(animateView != null){
                removeView(animateView);
                animateView = null;
            }
        }
    }

    public void setBackImageDrawable(Drawable image) {
        if( image != null ) {
            backView.setImageDrawable(image);
            backResource = 0;
            backUri = null;
        }
    }

    public void setBackImageResource(int imageResource) {
        // Id 0 clears the image and marks the face as holding no resource; the Drawable setters
        // ignore null instead.
        if( imageResource != backResource ) {
            backView.setImageResource(imageResource);
            backResource = imageResource;
            backUri = null;
        }
    }

    public void setBackImageUri(Uri image) {
        if(!image.equals(backUri)){
            backView.setImageURI(image);
            backResource = 0;
        }
    }

    public void setFrontImageDrawable(Drawable image) {
        if( image != null ) {
            frontView.setImageDrawable(image);
            frontResource = 0;
            frontUri = null;
        }
    }

    public void setFrontImageResource(int imageResource) {
        if( imageResource != frontResource ) {
            frontView.setImageResource(imageResource);
            frontResource = imageResource;
            frontUri = null;
        }
    }

    public void setFrontImageUri(Uri image) {
        if(!image.equals(frontUri)){
            frontView.setImageURI(image);
            frontResource = 0;
        }
    }

    @Override
    public void setVisibility(int visibility) {

        frontView.setVisibility(visibility);
        backView.setVisibility(visibility);

        postInvalidate();
    }

    /**
     * onTouch receives every touch on the view; onFlipped runs after each animated flip, not after
     * flip().
     */
    public interface FlipListener {
        boolean onTouch(MotionEvent event);
        void onFlipped(FlipView handle);
    }
}
