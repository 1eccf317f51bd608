/*
 * Builds a bordered image for a Uri: the loaded image is placed into the image layer of a layered
 * container drawable from the theme, and layer 1 gets a stroke in the given color. A null Uri, a
 * failed load or any exception in wrapping gives null.
 */
package com.rennerio.fab.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.util.AppLogger;

public class ImageRenderer {

    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private static final int cacheSize = maxMemoryKb / 8;
    /**
     * Read once when the class loads, so ThemeResources.instance must exist before the first use,
     * and later theme changes do not alter it.
     */
    private static final int borderWidth = ThemeResources.instance.getDimenPixelSize(AppResources.DimenRes.thin_border);
    private static LruCache<String, LayerDrawable> cache = new LruCache<>(cacheSize);

    public static Drawable render(Uri imageUri, int borderColor) {
        if(imageUri == null) {
            return null;
        }
        Drawable rawImage = ThemeResources.instance.loadDrawable(imageUri);
        return wrap(rawImage, borderColor);
    }

    private static LayerDrawable wrap(Drawable drawable, int borderColor) {
        LayerDrawable result = null;
        try {
            if (drawable == null) {
                return null;
            }
            int id = AppResources.DrawableRes.image_container;
            // The cast expects a LayerDrawable; any other type throws, which is caught below and
            // yields null.
            LayerDrawable container = (LayerDrawable) ThemeResources.instance.getDrawable(id);
            container.setDrawableByLayerId(AppResources.IdRes.imgHolder, drawable);
            applyBorder(container, borderColor);
            result = container;
        } catch (Exception e) {
            AppLogger.errorWithException("ImageRenderer", "getContainedImage", e);
        }
        return result;
    }

    private static void applyBorder(LayerDrawable ld, int borderColor) {
        try {
            // Layer 1 must be a GradientDrawable; otherwise the error is printed and the image is
            // still returned, without the border color.
            GradientDrawable shape = (GradientDrawable) ld.getDrawable(1);
            shape.setStroke(borderWidth, borderColor);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
