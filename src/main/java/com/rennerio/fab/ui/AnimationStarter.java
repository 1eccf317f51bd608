/*
 * Starts a dots animation round: marks the view animating, shows the first dot when none is shown,
 * then posts an AnimationTicker to the view's handler after half the delay, so 600 ms gives a tick
 * after 300.
 */
package com.rennerio.fab.ui;

class AnimationStarter implements Runnable {

    final DotsLoadingView view;
    private final long delay;

    AnimationStarter(DotsLoadingView view, long delay) {
        this.view = view;
        this.delay = delay;
    }

    public void run() {
        view.animating = true;

        if(view.step == 0) {
            view.step++;
            view.postInvalidate();
        }

        final long halfDelay = (delay / 2);
        view.handler.postDelayed(new AnimationTicker(this, halfDelay), halfDelay);
    }
}
