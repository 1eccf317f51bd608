/*
 * Shows a popup in the anchor view's window with two stacked list containers, only one active at a
 * time, plus an overlay for a short highlight image. show and showWithGravity open the popup, or
 * refill the active list in place when it is already showing; showFromItem fills the inactive
 * list, slides between the containers through animateSwitch and PopupAnimationListener, then flips
 * primaryActive so the active and inactive getters swap. Scroll offsets are kept per adapter name,
 * saved before a list changes and restored after. busy blocks overlapping switches until the
 * animation ends, and two Handlers run delayed dismiss and highlight-clear callbacks, which
 * dismiss cancels.
 */
package com.rennerio.fab.button.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rennerio.fab.AlertHelper;
import com.rennerio.fab.PopupResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.popup.adapter.AdapterFactory;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.button.popup.contact.StrategyFactory;
import com.rennerio.fab.cache.ContactQueries;
import com.rennerio.fab.events.CallLogReader;
import com.rennerio.fab.metrics.FabSettings;
import com.rennerio.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonPopupWindow extends PopupWindow {

    private FrameLayout menuList1Container;
    private FrameLayout menuList2Container;

    public interface DismissListener {
        void onComplete();
    }

    /**
     * Stroke width for the border layer (layer 0) of each list container's background, applied in
     * applyGravity and showFromItem.
     */
    protected static final int borderPadding = ThemeResources.instance.getDimenPixelSize(PopupResources.DimenRes.popup_default_theme_border_padding);

    private WavRecyclerView menuList1;
    private WavRecyclerView menuList2;

    private Handler hideHandler;
    private Handler highlightHandler;
    private AppCompatImageView overlayImage;
    private FrameLayout overlayContainer;
    protected View anchorView;
    /**
     * Set by animateSwitch and cleared when its animation ends or on dismiss; while it is set,
     * animateSwitch and showFromItem do nothing.
     */
    private boolean busy = false;
    /**
     * Side the popup was last shown on; only LEFT and RIGHT get side-specific styling in
     * applyGravity.
     */
    private int gravity = Gravity.RIGHT;
    /**
     * Maps an adapter name to the first visible item position last saved for it.
     */
    protected Map<String, Integer> scrollPositions = new HashMap<String, Integer>();
    /**
     * Guards showWithGravity against re-entry while a show or refill is in progress.
     */
    protected boolean switching = false;
    protected boolean dismissed = false;
    Context context;
    /**
     * True while menuList1 and its container are the active pair; toggleActiveList flips it after
     * each showFromItem.
     */
    protected boolean primaryActive = true;
    protected boolean touchEnabled = true;
    /**
     * True from highlightItem until clearHighlight runs; used when restacking views after a
     * switch.
     */
    protected boolean highlighting = false;

    /**
     * Any exception during setup is logged and swallowed, so the object is still built, with
     * fields after the failing step left null.
     */
    public ButtonPopupWindow(View anchorView) {
        super(anchorView.getContext());
        try {
            this.anchorView = anchorView;
            context = anchorView.getContext();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(PopupResources.LayoutRes.popup_menu, null);
            setContentView(menuView);

            // getActivityClassName returns null here, so only a subclass that names an activity
            // makes a touch on the content view launch it.
            String launchTarget = getActivityClassName();
            if (launchTarget != null) {
                AppLaunchTouchListener launchListener = new AppLaunchTouchListener(this, launchTarget);
                menuView.setOnTouchListener(launchListener);
            }

            // A non-null background with outside touch enabled lets a tap outside the window
            // dismiss it; the drawable is transparent so nothing is drawn.
            setClippingEnabled(false);
            setTouchable(true);
            setFocusable(true);
            setOutsideTouchable(true);
            setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            menuList1Container = (FrameLayout) menuView.findViewById(PopupResources.IdRes.menuList1Container);
            menuList2Container = (FrameLayout) menuView.findViewById(PopupResources.IdRes.menuList2Container);
            overlayContainer = (FrameLayout) menuView.findViewById(PopupResources.IdRes.overlayContainer);
            overlayImage = (AppCompatImageView) menuView.findViewById(PopupResources.IdRes.overlayImage);
            overlayImage.setColorFilter(ThemeResources.instance.getGrey());
            overlayImage.setAlpha(0.5f);

            menuList1 = (WavRecyclerView) menuView.findViewById(PopupResources.IdRes.menuList1);
            // Each list gets a reference back to this popup before it is used.
            menuList1.initialize(this);

            menuList2 = (WavRecyclerView) menuView.findViewById(PopupResources.IdRes.menuList2);
            menuList2.initialize(this);

            // Both Handlers use the constructing thread's Looper, so their delayed callbacks run
            // on that thread.
            this.hideHandler = new Handler();
            this.highlightHandler = new Handler();
        } catch (Exception exc) {
            AppLogger.errorWithException("BUTTON_POPUP_WINDOW", "CREATE", exc);
        }
    }

    public int getScrollbarColor() {
        return Color.BLACK;
    }

    public PopupAdapter createPopupAdapter(int gravity, int type) {
        return createAdapterFactory().create(this, gravity, type);
    }

    public synchronized void setSourceType(int type) {
        FabSettings.setSourceType(context, type);
    }

    /**
     * Cancels any pending clear, lays the overlay with the given image over the lists, and pads
     * 12sdp on the right edge when shown on the left and on the left edge otherwise; after 750 ms
     * DismissCallbackRunnable clears it and calls the listener.
     */
    public void highlightItem(int resourceId, final DismissListener listener) {
        highlightHandler.removeCallbacksAndMessages(null);
        highlighting = true;
        getOverlayContainer().setVisibility(View.VISIBLE);
        getOverlayContainer().bringToFront();
        getOverlayImage().setImageResource(resourceId);
        if (getGravity() == Gravity.LEFT) {
            getOverlayImage().setPadding(0, 0, ThemeResources.instance.getDimenPixelSize(PopupResources.DimenRes._12sdp), 0);
        } else {
            getOverlayImage().setPadding(ThemeResources.instance.getDimenPixelSize(PopupResources.DimenRes._12sdp), 0, 0, 0);
        }
        highlightHandler.postDelayed(new DismissCallbackRunnable(this, listener), 750L);
    }

    /**
     * Acts only while highlighting, so a later call, such as the one from dismiss after the timed
     * clear, neither hides again nor calls the listener twice; the active container goes back on
     * top of the overlay.
     */
    public void clearHighlight(final DismissListener listener) {
        if (highlighting) {
            highlighting = false;
            getBackList().bringToFront();
            getOverlayContainer().setVisibility(View.GONE);

            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Type 1 needs at least one call log entry and type 0 at least one phone contact; any other
     * type is reported available. Example: type 1 with zero calls returns false and, if showToast
     * is set, shows the no-calls alert.
     */
    public boolean checkAvailable(int type, boolean showToast) {
        boolean available = true;
        if ((type == 1) && (CallLogReader.countCalls(context) <= 0)) {
            available = false;
            if (showToast) {
                AlertHelper.show(context.getString(PopupResources.StringRes.popup_no_calls));
            }
        } else if ((type == 0) && (ContactQueries.getPhoneCount(context) <= 0)) {
            available = false;
            if (showToast) {
                AlertHelper.show(context.getString(PopupResources.StringRes.popup_no_contacts));
            }
        }

        return available;
    }

    /**
     * Only this adapter name keeps its saved offset across showMenu and has its offset saved on
     * dismiss.
     */
    protected boolean isContactAdapter(String adapter) {
        return adapter.equals("CONTACT_ADAPTER");
    }

    public StrategyFactory createStrategyFactory() {
        return new StrategyFactory(this);
    }

    /**
     * The type comes from getMenuTypeIndex: 0 when the call log is empty, else 1.
     */
    public void show(int gravity) {
        showWithGravity(gravity, getMenuTypeIndex());
    }

    /**
     * If already showing, the active list is refilled in place; otherwise menuList1 becomes the
     * active, opaque, front list, the other is dimmed to 0.1, and the popup opens. The gravity
     * field is updated only afterwards, so code run in between sees the previous side. switching
     * is also reset in the catch, so one failure does not block every later call.
     */
    public void showWithGravity(int gravity, int type) {
        try {
            if (!switching) {
                this.switching = true;
                this.dismissed = false;

                if (isShowing()) {
                    switchMenu(gravity, type);
                } else {
                    this.primaryActive = true;
                    menuList1Container.bringToFront();
                    menuList1Container.setAlpha(1.0f);
                    menuList2Container.setAlpha(0.1f);
                    showMenu(gravity, type);
                }

                this.gravity = gravity;
                this.switching = false;
            }
        } catch (Exception exc) {
            AppLogger.errorWithException("BUTTON_POPUP_WINDOW", "show", exc);
            this.switching = false;
        }
    }

    /**
     * Only the active recycler is changed; the inactive one keeps its state.
     */
    public synchronized void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        getActiveRecycler().setClickable(touchEnabled);
        getActiveRecycler().setEnabled(touchEnabled);
    }

    protected String getActivityClassName() {
        return null;
    }

    /**
     * The position is saved under the current adapter's name before showPopup and restored under
     * the name after it, so each adapter keeps its own offset.
     */
    protected void switchMenu(int gravity, int type) {
        saveScrollPosition();
        setSourceType(type);
        getActiveRecycler().showPopup(type, gravity);
        restoreScrollPosition();
    }

    /**
     * With toList true, the active container plays the side's out animation while the inactive one
     * is made opaque behind it. With false, the inactive container plays the in animation and is
     * raised, and the overlay is raised again if highlighting. PopupAnimationListener finishes the
     * restack and releases busy. The containers are captured here, before showFromItem calls
     * toggleActiveList, so the listener acts on the right views.
     */
    protected void animateSwitch(boolean toList) {
        if (!isBusy()) {
            setBusy(true);

            FrameLayout backList = toList ? getBackList() : getInactiveContainer();
            FrameLayout frontList = toList ? getInactiveContainer() : getBackList();
            int animationResourceId = getAnimationRes(toList);
            Animation animation = AnimationUtils.loadAnimation(context, animationResourceId);
            animation.setAnimationListener(new PopupAnimationListener(this, toList, backList, frontList));
            backList.setAnimation(animation);
            backList.animate();

            if (toList) {
                frontList.setAlpha(1.0f);
            } else {
                backList.setAlpha(1.0f);
                backList.bringToFront();

                if (highlighting) {
                    getOverlayContainer().bringToFront();
                }
            }
        }
    }

    /**
     * True when the target is the opposite side: with gravity RIGHT only LEFT qualifies, and with
     * any other gravity only RIGHT. Example: shown on RIGHT with target LEFT gives true, so
     * animateSwitch slides the active list out.
     */
    protected boolean isTargetSide(int targetGravity) {
        boolean result = true;

        if (gravity == Gravity.RIGHT) {
            if (targetGravity != Gravity.LEFT) {
                result = false;
            }
        } else {
            if (targetGravity != Gravity.RIGHT) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Forward picks the out animation for the current side and backward the in animation; any
     * gravity other than LEFT uses the right-side ones.
     */
    protected int getAnimationRes(boolean forward) {
        return forward ? (gravity == Gravity.LEFT ? PopupResources.AnimRes.left_out_slow : PopupResources.AnimRes.right_out_slow) : (gravity == Gravity.LEFT ? PopupResources.AnimRes.left_in_slow : PopupResources.AnimRes.right_in_slow);
    }

    /**
     * A new call replaces any dismiss still pending, so only the last delay counts.
     */
    public void scheduleDismiss(int ms) {
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(new DismissRunnable(this), ms);
    }

    /**
     * Stores the type, drops non-contact offsets so only the contact list reopens where it was,
     * styles for the side, fills and scrolls the active list, then shows at the anchor with zero
     * offset.
     */
    protected void showMenu(int gravity, int type) {
        setSourceType(type);
        clearStaleScrollPositions();
        applyGravity(gravity);
        getActiveRecycler().showPopup(type, gravity);
        restoreScrollPosition();
        showAtLocation(anchorView, gravity, 0, 0);
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Releases busy so a switch can start next time even if an animation did not finish. It
     * cancels both pending callbacks, hides any highlight without calling a listener, saves the
     * offset only for the contact adapter, clears both lists' selection and resets the missed-call
     * setting to 0.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.dismissed = true;
        setBusy(false);
        hideHandler.removeCallbacksAndMessages(null);
        highlightHandler.removeCallbacksAndMessages(null);
        clearHighlight(null);

        if ((getActiveRecycler() != null) && (getActiveRecycler().getAdapter() != null)) {
            if (isContactAdapter(getActiveRecycler().getAdapter().getAdapterName())) {
                saveScrollPosition();
            }
        }

        if (menuList1 != null) {
            menuList1.clearSelection();
        }

        if (menuList2 != null) {
            menuList2.clearSelection();
        }

        FabSettings.setReceivedMissedCall(context, 0);
    }

    /**
     * Returns the active list's container.
     */
    protected FrameLayout getBackList() {
        return primaryActive ? menuList1Container : menuList2Container;
    }

    /**
     * Padding of 12sdp goes on the right edge for LEFT and on the left edge for RIGHT; other
     * gravities keep the previous backgrounds, padding and animation style. Each container
     * background must be a LayerDrawable whose layer 0 is a GradientDrawable, since the casts
     * below depend on it. The overlay's border and fill are made transparent.
     */
    protected void applyGravity(int gravity) {
        int outerOffset = ThemeResources.instance.getDimenOffset(PopupResources.DimenRes._12sdp);
        int verticalOffset = ThemeResources.instance.getDimenOffset(PopupResources.DimenRes._12sdp);
        getActiveRecycler().setScrollbarPosition(gravity);

        switch (gravity) {
            case Gravity.LEFT:
                menuList1Container.setBackgroundResource(PopupResources.DrawableRes.left_background);
                menuList2Container.setBackgroundResource(PopupResources.DrawableRes.left_background);
                overlayContainer.setBackgroundResource(PopupResources.DrawableRes.left_background);
                menuList1.setBackgroundResource(PopupResources.DrawableRes.left_white_background);
                menuList2.setBackgroundResource(PopupResources.DrawableRes.left_white_background);
                menuList1.setPadding(0, verticalOffset, outerOffset, verticalOffset);
                menuList2.setPadding(0, verticalOffset, outerOffset, verticalOffset);
                setAnimationStyle(PopupResources.StyleRes.popupMenuLeft);
                break;
            case Gravity.RIGHT:
                menuList1Container.setBackgroundResource(PopupResources.DrawableRes.right_background);
                menuList2Container.setBackgroundResource(PopupResources.DrawableRes.right_background);
                overlayContainer.setBackgroundResource(PopupResources.DrawableRes.right_background);
                menuList1.setBackgroundResource(PopupResources.DrawableRes.right_white_background);
                menuList2.setBackgroundResource(PopupResources.DrawableRes.right_white_background);
                menuList1.setPadding(outerOffset, verticalOffset, 0, verticalOffset);
                menuList2.setPadding(outerOffset, verticalOffset, 0, verticalOffset);
                setAnimationStyle(PopupResources.StyleRes.popupMenuRight);
                break;
            default:
                break;
        }

        int scrollbarColor = getScrollbarColor();
        getActiveRecycler().setScrollbarColor(scrollbarColor);
        GradientDrawable list1Border = (GradientDrawable) ((LayerDrawable) menuList1Container.getBackground()).getDrawable(0);
        list1Border.setStroke(borderPadding, scrollbarColor);

        GradientDrawable list2Border = (GradientDrawable) ((LayerDrawable) menuList2Container.getBackground()).getDrawable(0);
        list2Border.setStroke(borderPadding, scrollbarColor);

        GradientDrawable overlayBorder = (GradientDrawable) ((LayerDrawable) getOverlayContainer().getBackground()).getDrawable(0);
        overlayBorder.setStroke(borderPadding, Color.TRANSPARENT);
        overlayBorder.setColor(Color.TRANSPARENT);
    }

    /**
     * When viewId is one of the two lists, resizes the other one; for example, menuList1's id
     * while menuList1 is active sizes menuList2. The overlay is then made as tall as count items
     * of that list.
     */
    public void updateItemHeight(int viewId, int count) {
        WavRecyclerView recyclerView = getActiveRecycler().getId() != viewId ? getActiveRecycler() : getInactiveRecycler();
        recyclerView.setVisibleCount(count, false);

        ViewGroup.LayoutParams params = getOverlayContainer().getLayoutParams();
        params.height = recyclerView.computeItemHeight(count);
        getOverlayContainer().setLayoutParams(params);
    }

    protected FrameLayout getInactiveContainer() {
        return primaryActive ? menuList2Container : menuList1Container;
    }

    /**
     * Does nothing while busy, or when the type has no data, in which case an alert is shown. The
     * inactive list is filled for the current side, not for the gravity argument, which only picks
     * the slide direction. After toggleActiveList the new list is active, so the restore uses its
     * adapter's name.
     */
    public void showFromItem(int type, int gravity) {
        if (!isBusy() && checkAvailable(type, true)) {
            saveScrollPosition();
            setSourceType(type);

            int scrollbarColor = getScrollbarColor();
            FrameLayout inactiveContainer = getInactiveContainer();
            WavRecyclerView inactiveRecycler = getInactiveRecycler();
            GradientDrawable innerDrawable = (GradientDrawable) ((LayerDrawable) inactiveContainer.getBackground()).getDrawable(0);
            innerDrawable.setStroke(borderPadding, scrollbarColor);
            inactiveRecycler.setScrollbarColor(scrollbarColor);
            inactiveRecycler.showPopup(type, this.gravity);

            animateSwitch(isTargetSide(gravity));
            toggleActiveList();
            restoreScrollPosition();
        }
    }

    protected FrameLayout getOverlayContainer() {
        return this.overlayContainer;
    }

    public synchronized ImageView getOverlayImage() {
        return this.overlayImage;
    }

    protected AdapterFactory createAdapterFactory() {
        return new AdapterFactory();
    }

    public synchronized int getGravity() {
        return this.gravity;
    }

    public synchronized WavRecyclerView getActiveRecycler() {
        return primaryActive ? menuList1 : menuList2;
    }

    public synchronized WavRecyclerView getInactiveRecycler() {
        return primaryActive ? menuList2 : menuList1;
    }

    public synchronized Context getActivityContext() {
        return context;
    }

    /**
     * Returns 0 when there are no calls, which checkAvailable ties to the contact count; otherwise
     * returns 1.
     */
    public int getMenuTypeIndex() {
        return CallLogReader.countCalls(context) == 0 ? 0 : 1;
    }

    protected void toggleActiveList() {
        primaryActive = !primaryActive;
    }

    public void cancelDismiss() {
        hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keyed by adapter name, so changing adapters in one list keeps each offset; both the layout
     * manager and the adapter must be set.
     */
    protected void saveScrollPosition() {
        Integer position = getActiveRecycler().getLayoutManager().findFirstVisibleItemPosition();
        scrollPositions.put(getActiveRecycler().getAdapter().getAdapterName(), position);
    }

    /**
     * A missing or zero position leaves the list as it is, so position 0 is never applied.
     */
    protected void restoreScrollPosition() {
        Integer position = scrollPositions.get(getActiveRecycler().getAdapter().getAdapterName());

        if ((position != null) && (position > 0)) {
            getActiveRecycler().setSelected(position.intValue());
        }
    }

    /**
     * Keys are collected first and removed afterwards, since removing while iterating keySet would
     * throw ConcurrentModificationException.
     */
    protected void clearStaleScrollPositions() {
        List<String> keysToRemove = new ArrayList<String>();

        for (String key : scrollPositions.keySet()) {
            if (!isContactAdapter(key)) {
                keysToRemove.add(key);
            }
        }

        for (String key : keysToRemove) {
            scrollPositions.remove(key);
        }
    }
}
