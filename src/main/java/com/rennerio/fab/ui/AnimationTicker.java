/*
 * Advances the dots by one step up to 3 and, while animating, starts another round with its own
 * delay, which the starter halves again: step 1 at once, 2 after 300 ms, 3 after 150, and the tick
 * after 75 finds step 3 and ends the chain.
 */
package com.rennerio.fab.ui;

class AnimationTicker implements Runnable {

    final AnimationStarter starter;
    final long delay;

    AnimationTicker(AnimationStarter starter, long delay) {
        this.starter = starter;
        this.delay = delay;
    }

    @Override
    public void run() {
        if (starter.view.step < 3) {
            starter.view.step++;
            starter.view.postInvalidate();
            if (starter.view.animating) {
                starter.view.startAnimation(delay);
            }
        }
    }
}
