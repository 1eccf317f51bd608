/*
 * Collects the resource ids that the fab code uses, grouped by resource type in nested classes, so
 * that code refers to these names and not to the app's R class. Each field copies an R value.
 * Renaming or removing a resource therefore breaks compilation here, and this is the place to
 * update.
 */
package com.rennerio.fab;

import com.rennerio.dialer.R;

/**
 * Resource ids the fab code reads, gathered in one place.
 */
public class AppResources {

    /**
     * Colour resource ids. These are ids, not colour values, so callers still resolve them through
     * Resources. Each transparent_ entry is its own resource, next to the plain colour of the same
     * name.
     */
    public static class ColorRes {
        public static final int green = R.color.green;
        public static final int red = R.color.red;
        public static final int blu = R.color.blu;
        public static final int gold = R.color.gold;
        public static final int grey = R.color.grey;
        public static final int transparent_black = R.color.transparent_black;
        public static final int transparent_blu = R.color.transparent_blu;
        public static final int transparent_gold = R.color.transparent_gold;
        public static final int transparent_green = R.color.transparent_green;
        public static final int transparent_grey = R.color.transparent_grey;
        public static final int transparent_red = R.color.transparent_red;
        public static final int transparent_white = R.color.transparent_white;
    }

    /**
     * Dimension resource ids named after their sdp sizes. _minus5sdp is a negative size.
     * thin_border is the only entry not named by size.
     */
    public static class DimenRes {
        public static final int _1sdp = R.dimen._1sdp;
        public static final int _2sdp = R.dimen._2sdp;
        public static final int _4sdp = R.dimen._4sdp;
        public static final int _7sdp = R.dimen._7sdp;
        public static final int _11sdp = R.dimen._11sdp;
        public static final int _54sdp = R.dimen._54sdp;
        public static final int _76sdp = R.dimen._76sdp;
        public static final int _132sdp = R.dimen._132sdp;
        public static final int _184sdp = R.dimen._184sdp;
        public static final int _minus5sdp = R.dimen._minus5sdp;
        public static final int thin_border = R.dimen.thin_border;
    }

    /**
     * Ids as well: the callers read their values through ThemeResources.
     */
    public static class DimenValue {
        /**
         * The same id as the DimenValue entry is also under this group. The values themselves come
         * only from ThemeResources.
         */
        public static final int _42sdp = R.dimen._42sdp;
        public static final int _74sdp = R.dimen._74sdp;
    }

    /**
     * Integer resource ids for animation timings. Callers must look up the actual numbers.
     */
    public static class IntegerValue {
        public static final int buttonFlipDuration = R.integer.buttonFlipDuration;
        public static final int popupAnimationOutDuration = R.integer.popupAnimationOutDuration;
    }

    /**
     * Drawable ids for icons and backgrounds used by the fab views.
     */
    public static class DrawableRes {
        public static final int red_cancel = R.drawable.red_cancel;
        public static final int image_container = R.drawable.image_container;
        public static final int ic_delete_black_24dp = R.drawable.ic_delete_black_24dp;
        public static final int ic_add_circle_black_24dp = R.drawable.ic_add_circle_black_24dp;
        public static final int ic_remove_circle_black_24dp = R.drawable.ic_remove_circle_black_24dp;
    }

    /**
     * red_cancel here is the same id as DrawableRes.red_cancel, so the two groups always resolve
     * to one drawable.
     */
    public static class ButtonRes {
        public static final int red_cancel = R.drawable.red_cancel;
    }

    /**
     * Layout ids for the alert popup and the call-log and contact menus. Each menu has a left and
     * a right variant.
     */
    public static class LayoutRes {
        public static final int popup_alert = R.layout.popup_alert;
        public static final int popup_menu_calllog_left = R.layout.popup_menu_calllog_left;
        public static final int popup_menu_calllog_right = R.layout.popup_menu_calllog_right;
        public static final int popup_menu_contact_left = R.layout.popup_menu_contact_left;
        public static final int popup_menu_contact_right = R.layout.popup_menu_contact_right;
    }

    /**
     * View ids inside the alert layout, plus imgHolder. They are looked up only after inflating
     * the matching layout.
     */
    public static class IdRes {
        public static final int alertContainer = R.id.alertContainer;
        public static final int alertTopBuffer = R.id.alertTopBuffer;
        public static final int alertIcon = R.id.alertIcon;
        public static final int alertMessage = R.id.alertMessage;
        public static final int imgHolder = R.id.imgHolder;
    }

    /**
     * String resource ids. They are used as given, for example for font names and labels.
     */
    public static class StringRes {
        public static final int font_normal = R.string.font_normal;
        public static final int font_lite = R.string.font_lite;
        public static final int unknown_up = R.string.unknown_up;
        public static final int call_missed_low = R.string.call_missed_low;
        public static final int wav = R.string.wav;
    }

    /**
     * Raw resource ids, read as raw streams rather than parsed resources.
     */
    public static class RawRes {
        public static final int staring = R.raw.staring;
        public static final int starclick = R.raw.starclick;
    }
}
