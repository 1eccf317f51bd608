package com.rennerio.fab.ui;

import android.graphics.drawable.Drawable;

/**
 * Posted copy of the main-thread branch of ActionController.updateView, and changes must go to
 * both. showFront true shows loading, and false restores the saved front image.
 */
class UiUpdater implements Runnable {

    final ActionController controller;
    final boolean showFront;

    UiUpdater(ActionController controller, boolean showFront) {
        this.controller = controller;
        this.showFront = showFront;
    }

    public void run() {
        try {
            if (!showFront) {
                // The button is read when this runs. If detach() ran first, the exception is
                // caught and printed.
                controller.button.rotateFront(0);
                if (controller.frontImageResId != 0) {
                    controller.button.setFrontImageResource(controller.frontImageResId);
                } else {
                    controller.button.setFrontImageDrawable(controller.frontImageDrawable);
                }
                controller.button.setAnimateView(null);
            } else {
                if(controller.getLoadingResource() != 0) {
                    controller.button.setFrontImageResource(controller.getLoadingResource());
                    controller.button.rotateFront(controller.getRotation());
                }
                else {
                    Drawable bkgndDrwble = controller.getCustomDrawable();
                    if (bkgndDrwble != null) {
                        controller.button.setFrontImageDrawable(bkgndDrwble);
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
