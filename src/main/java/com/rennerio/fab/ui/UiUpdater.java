/*
 * Runs on the main looper when ActionController.updateView is called from another thread, and
 * reads the controller's button and saved image when it runs, not when posted. If detach cleared
 * the button in between, the resulting exception is caught and printed and nothing changes.
 */
package com.rennerio.fab.ui;

import android.graphics.drawable.Drawable;

/**
 * Posted copy of the main-thread branch of ActionController.updateView, and changes must go to
 * both. showAnim true shows loading, and false restores the saved front image.
 */
class UiUpdater implements Runnable {

    final ActionController controller;
    final boolean showAnim;

    UiUpdater(ActionController controller, boolean showAnim) {
        this.controller = controller;
        this.showAnim = showAnim;
    }

    public void run() {
        try {
            if (!showAnim) {
                controller.button.rotateFront(0);
                if (controller.frontImageResId != 0) {
                    controller.button.setFrontImageResource(controller.frontImageResId);
                } else {
                    controller.button.setFrontImageDrawable(controller.frontImageDrawable);
                }
                controller.button.setAnimateView(null);
            } else {
                // With the base controller's hooks returning 0 and null, neither image branch
                // applies and only the dots view is attached.
                if(controller.getLoadingResource() != 0) {
                    controller.button.setFrontImageResource(controller.getLoadingResource());
                    controller.button.rotateFront(controller.getRotation());
                }
                else {
                    Drawable customDrawable = controller.getCustomDrawable();
                    if (customDrawable != null) {
                        controller.button.setFrontImageDrawable(customDrawable);
                        controller.button.rotateFront(controller.getRotation());
                    }
                }
                controller.attachView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
