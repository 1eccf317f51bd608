/*
 * Process-wide holder of theme resources built on one context. getInstance creates the shared
 * instance on the first call, and later calls return it and ignore their context. Colours, fonts
 * and the AlertPopup are loaded on first request and cached in fields, and API-level checks pick
 * the newer context methods where they exist. The constructor also posts a ServiceTask to a
 * Handler on the calling thread.
 */
package com.rennerio.fab;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.rennerio.fab.alert.AlertConfig;
import com.rennerio.fab.alert.AlertPopup;

import java.io.IOException;
import java.io.InputStream;

public class ThemeResources {
    /**
     * Read directly by other classes, so it stays null until getInstance has run.
     */
    public static ThemeResources instance = null;
    private Context context;
    private Typeface normalFont;
    private Typeface liteFont;
    /**
     * Boxed so null can mean not loaded yet, since 0 is itself a valid colour value.
     */
    private Integer gold;
    private Integer green;
    private Integer red;
    private Integer black;
    private Integer blue;
    private Integer grey;
    private AlertPopup bus;

    public ThemeResources(Context context) {
        this.context = context;

        // new Handler() binds to the calling thread's Looper, so construction needs a thread that
        // has one. The task runs after the constructor returns, when getInstance has already
        // assigned instance.
        Handler h = new Handler();
        h.post(new ServiceTask(this));
    }

    public static ThemeResources getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeResources(context);
        }
        return instance;
    }

    /*
    Start Base Support Methods
     */

    public Drawable getDrawable(int res) {
        // Context.getDrawable exists from API 21; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(res);
          } else {
            return context.getResources().getDrawable(res);
          }
    }

    /**
     * Returns null when the stream cannot be opened or an IOException occurs; try-with-resources
     * closes the stream either way.
     */
    public Drawable loadDrawable(Uri uri) {
        Drawable d = null;

        // get input stream
        try (InputStream ims = context.getContentResolver().openInputStream(uri)) {

            // load image as Drawable
           d = Drawable.createFromStream(ims, uri.toString());

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return d;
    }

    public int getColor(int res) {
        // Context.getColor exists from API 23; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(res);
          } else {
            return context.getResources().getColor(res);
          }
    }

    public String getString(int res) {
        return context.getString(res);
    }

    public int getInteger(int res) {
        return context.getResources().getInteger(res);
    }

    public int getDimenPixelSize(int res) {
        return context.getResources().getDimensionPixelSize(res);
    }

    public int getDimenOffset(int res) {
        return context.getResources().getDimensionPixelOffset(res);
    }

    /*
    End Base Support Methods
     */

    public int getGreen() {

        if (green == null) {
            green = getColor(AppResources.ColorRes.green);
        }
        return green;
    }

    public int getBlack() {

        if (black == null) {
            black = getColor(android.R.color.black);
        }
        return black;
    }

    public int getRed() {

        if (red == null) {
            red = getColor(AppResources.ColorRes.red);
        }

        return red;
    }

    public int getBlue() {

        if (blue == null) {
            blue = getColor(AppResources.ColorRes.blu);
        }

        return blue;
    }

    public int getGold() {
        if (gold == null) {
            gold = getColor(AppResources.ColorRes.gold);
        }
        return gold;
    }

    public int getGrey() {

        if (grey == null) {
            grey = getColor(AppResources.ColorRes.grey);
        }

        return grey;
    }

    public int toTransparent(int color) {

        if (color == this.getGold()) {
            return getColor(AppResources.ColorRes.transparent_gold);
        } else if (color == this.getBlack()) {
            return getColor(AppResources.ColorRes.transparent_black);
        } else if (color == this.getGreen()) {
            return getColor(AppResources.ColorRes.transparent_green);
        } else if (color == this.getRed()) {
            return getColor(AppResources.ColorRes.transparent_red);
        } else if (color == this.getBlue()) {
            return getColor(AppResources.ColorRes.transparent_blu);
        } else if (color == this.getGrey()) {
            return getColor(AppResources.ColorRes.transparent_grey);
        } else {
            return getColor(AppResources.ColorRes.transparent_white);
        }
    }

    public Typeface getNormalFont() {
        if (normalFont == null) {
            // The asset path comes from a string resource; the typeface is created once and
            // reused.
            normalFont = Typeface.createFromAsset(context.getAssets(), getString(AppResources.StringRes.font_normal));
        }
        return normalFont;
    }

    public Typeface getLiteFont() {
        if (liteFont == null) {
            liteFont = Typeface.createFromAsset(context.getAssets(), getString(AppResources.StringRes.font_lite));
        }
        return liteFont;
    }

    public AlertPopup getBus() {
        if (bus == null) {
            bus = new AlertPopup(context);
        }
        return bus;
    }

    /**
     * synchronized, so enqueues through this method, and the bus creation they may trigger, happen
     * one at a time.
     */
    public synchronized void publish(AlertConfig config) {
        getBus().enqueue(config);
    }
}
