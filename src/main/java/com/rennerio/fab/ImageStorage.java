/*
 * Saves and loads PNG bitmaps in the app-private "images" directory, with ".png" appended to the
 * given file name. Both methods catch every exception and log it, reporting failure as false from
 * saveImage or null from loadImage.
 */
package com.rennerio.fab;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennerio.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;

public class ImageStorage {

    private static File getImageDir(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        return cw.getDir("images", Context.MODE_PRIVATE);
    }

    public static boolean saveImage(Context context, Bitmap image, String filename) {
        try {
            File dir = getImageDir(context);
            if (!dir.exists() && !dir.mkdirs()) {
                AppLogger.error("ImageStorage", "Unable to create dirs: " + dir.getAbsolutePath());
                return false;
            }
            File path = new File(dir.getAbsoluteFile(), filename + ".png");
            // An existing file counts as success and is left untouched, so a later bitmap saved
            // under the same name is dropped.
            if (path.exists()) {
                return true;
            }
            try (FileOutputStream stream = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value 90 does not change the output.
                image.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.flush();
            }
            return true;
        } catch (Exception e) {
            AppLogger.errorWithException("ImageStorage", "saveImage", e);
            return false;
        }
    }

    public static Bitmap loadImage(Context context, String filename) {
        Bitmap image = null;
        try {
            File dir = getImageDir(context);
            File path = new File(dir.getAbsoluteFile(), filename + ".png");
            // A missing file returns null without logging anything. A file that cannot be decoded
            // also leaves the result null.
            if (path.exists()) {
                image = BitmapFactory.decodeFile(path.getAbsolutePath());
            }
        } catch (Exception e) {
            AppLogger.errorWithException("ImageStorage", "getImage", e);
        }
        return image;
    }

}
