/*
 * Holds the resource ids the popup menu needs: its layout, view ids, sizes, backgrounds,
 * empty-list texts, slide animations and styles. They are grouped by resource type so the popup
 * code can stay separate from the app's R class.
 */
package com.rennerio.fab;

import com.rennerio.dialer.R;

/**
 * Resource ids of the popup menu.
 */
public class PopupResources {

    public static class LayoutRes {
        /**
         * The one layout that holds both menu lists and the overlay.
         */
        public static final int popup_menu = R.layout.popup_menu;
    }

    /**
     * View ids inside popup_menu. Two list containers let the menu show a second list beside the
     * first, and the menu_ ids belong to each row's views.
     */
    public static class IdRes {
        public static final int menuList1Container = R.id.menuList1Container;
        public static final int menuList2Container = R.id.menuList2Container;
        public static final int overlayContainer = R.id.overlayContainer;
        public static final int overlayImage = R.id.overlayImage;
        public static final int menuList1 = R.id.menuList1;
        public static final int menuList2 = R.id.menuList2;
        public static final int menu_contact_name = R.id.menu_contact_name;
        public static final int menu_contact_detail = R.id.menu_contact_detail;
        public static final int menu_icon = R.id.menu_icon;
        public static final int menu_call_dir = R.id.menu_call_dir;
        public static final int menu_call_duration = R.id.menu_call_duration;
    }

    /**
     * Sizes for the popup rows and icons, plus the default theme's border padding.
     */
    public static class DimenRes {
        public static final int _12sdp = R.dimen._12sdp;
        public static final int _30sdp = R.dimen._30sdp;
        public static final int _40sdp = R.dimen._40sdp;
        public static final int popup_default_theme_border_padding = R.dimen.popup_default_theme_border_padding;
    }

    /**
     * Left and right backgrounds, so the popup's shape matches the side the button is on. Each
     * comes in a plain and a white variant.
     */
    public static class DrawableRes {
        public static final int left_background = R.drawable.left_background;
        public static final int right_background = R.drawable.right_background;
        public static final int left_white_background = R.drawable.left_white_background;
        public static final int right_white_background = R.drawable.right_white_background;
    }

    /**
     * Texts shown when the call or contact list is empty.
     */
    public static class StringRes {
        public static final int popup_no_calls = R.string.popup_no_calls;
        public static final int popup_no_contacts = R.string.popup_no_contacts;
    }

    /**
     * Slow slide-in and slide-out animations for each side, matching the left and right
     * backgrounds.
     */
    public static class AnimRes {
        public static final int left_in_slow = R.anim.left_in_slow;
        public static final int left_out_slow = R.anim.left_out_slow;
        public static final int right_in_slow = R.anim.right_in_slow;
        public static final int right_out_slow = R.anim.right_out_slow;
    }

    /**
     * Popup styles for the left side and the right side.
     */
    public static class StyleRes {
        public static final int popupMenuLeft = R.style.popupMenuLeft;
        public static final int popupMenuRight = R.style.popupMenuRight;
    }
}
