/*
 * Draws an image view masked to a rounded rectangle: after the image is drawn, a path covering
 * everything outside the rounded shape is painted with a CLEAR paint, erasing those pixels. The
 * path is rebuilt on each size change, and an opaque canvas first gets a saved alpha layer so the
 * erased area ends up transparent.
 */
package com.rennerio.fab.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

public class RoundedMaskImageView extends ImageView {
    private Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clipPath;

    public RoundedMaskImageView(Context context) {
        super(context);
        initLayer();
    }

    private void initLayer() {
        // CLEAR blending needs an offscreen buffer to punch real transparency.
        ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);

        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void buildClipPath(int width, int height) {
        // The corner radius is half the width, so a 100 by 100 view gets radius 50 and becomes a
        // circle, while 100 by 200 becomes a pill with round ends.
        int radius = width / 2;
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        // The inverse fill type makes the path cover the area outside the rounded rectangle, which
        // is the part the CLEAR paint must erase.
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean layered = canvas.isOpaque();
        if (layered)
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        super.onDraw(canvas);

        // clipPath stays null until the first size change, so nothing is masked before layout.
        if (clipPath != null) {
            canvas.drawPath(clipPath, clipPaint);
        }

        if (layered)
            canvas.restore();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight) {
            buildClipPath(width, height);
        }
    }
}
