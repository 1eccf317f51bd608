/*
 * Row behaviour for call-log entries in the dial popup. Each holder gets a WaveButton controller
 * when its text is bound. A tap on a front-facing card disables the adapter and starts the
 * controller with the entry's record, and CallPopupListener re-enables the adapter once the action
 * starts. A long press on the back face places the call through DeviceManager, shows an alert for
 * result codes 1 and 3, and schedules the popup to close. While the repository has a pending
 * selection, taps and long presses go to the base class instead.
 */
package com.rennerio.dialer.button.dial.popup;

import android.graphics.Bitmap;

import com.rennerio.dialer.R;
import com.rennerio.dialer.button.wave.WaveButton;
import com.rennerio.fab.AlertHelper;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.button.popup.contact.CallLogStrategy;
import com.rennerio.fab.events.CallLogContainer;
import com.rennerio.fab.events.CallRecord;
import com.rennerio.device.DeviceManager;

public class CallPopupItem extends CallLogStrategy {
    public CallPopupItem(ButtonPopupWindow popup, PopupAdapter adapter) {
        super(popup, adapter);
    }

    @Override
    public void onClick(final ContactViewHolder h) {
    }

    @Override
    public void onTap(ContactViewHolder h) {

        // Rows that have no controller yet are ignored here; bindText creates one.
        if (h.controller == null) return;

        // While a delete selection is pending, the base class handles the tap instead of the row
        // action.
        if (getRepository().hasPending()) {
            super.onTap(h);

        } else if (h.controller.isCancelable()) {
            h.controller.cancel();

        } else if (!h.controller.isActive()) {
            FlipView card = h.getIconButton();

            if (card.isFrontShowing()) {
                // Input stays disabled until CallPopupListener.onStart turns it back on.
                getAdapter().setEnabled(false);

                // The card's tag holds the call-log entry it was bound with; any other tag type
                // would throw ClassCastException.
                CallLogContainer.CallLogEntry entry = (CallLogContainer.CallLogEntry) card.getTag();
                h.controller.start(card, entry.getRecord(), true, 0,
                        new CallPopupListener(this));
            }
        }
    }

    @Override
    public void onLongPress(ContactViewHolder h) {
        if (getRepository().hasPending()) {
            super.onLongPress(h);
        } else {
            FlipView card = h.getIconButton();

            // Dialing happens only while the card shows its back face; outside a selection, a long
            // press on the front face does nothing.
            if (!card.isFrontShowing()) {
                CallLogContainer.CallLogEntry entry = (CallLogContainer.CallLogEntry) card.getTag();

                // Only results 1 and 3 raise an alert; any other value is silent.
                switch (DeviceManager.getInstance().originateCall(entry.getRecord().number)) {
                    case 1:
                        AlertHelper.show(ThemeResources.instance.getString(R.string.invalid_number));
                        break;
                    case 3:
                        AlertHelper.show(ThemeResources.instance.getString(R.string.error_occurred));
                        break;
                    default:
                        break;
                }

                // Dismissal is scheduled and the adapter re-enabled whatever the call result was.
                popup.scheduleDismiss(1000);
                getAdapter().setEnabled(true);
            }
        }
    }

    @Override
    public void onSwipeRight(ContactViewHolder h) {

        // While the row's action is running, the swipe is swallowed so the base swipe handling
        // cannot act on the row mid-action.
        if (h.controller != null && h.controller.isActive()) {
        }
        else {
            super.onSwipeRight(h);
        }
    }

    @Override
    public void onPressEnd(ContactViewHolder h) {

        // A press ending on a cancelable action cancels it, and on an active one it is ignored.
        // The base handling followed by toggleDelayed runs only when neither applies or there is
        // no controller.
        if (h.controller != null) {
            if (h.controller.isCancelable()) {
                h.controller.cancel();
                return;
            }
            else if (h.controller.isActive()) {
                return;
            }
        }

        super.onPressEnd(h);
        toggleDelayed(h);
    }

    @Override
    public void onSwipeLeft(ContactViewHolder h) {

        if (h.controller != null && h.controller.isActive()) {
        }
        else {
            super.onSwipeLeft(h);
        }
    }

    @Override
    protected int getFrontImageRes() {
        return R.mipmap.green_45_ph;
    }

    @Override
    protected int getBackImageRes() {
        return R.mipmap.green_tick;
    }

    @Override
    protected Bitmap getFrontImage() {
        return null;
    }

    @Override
    protected Bitmap getBackImage() {
        return null;
    }

    @Override
    protected int getSelectedRes() {
        return R.mipmap.green_cancel;
    }

    @Override
    protected void bindText(ContactViewHolder h, CallLogContainer.CallLogEntry entry, CallRecord rec,
                            int index) {
        super.bindText(h, entry, rec, index);

        if (h.controller == null) {
            // Created lazily with the popup's activity context and kept on the holder across
            // rebinds.
            h.controller = new WaveButton(popup.getActivityContext());
        }
        else if (!h.controller.equals(rec)) {
            h.controller.detach();
        }
    }

    @Override
    public void reset() {
        // Cancels every cancelable row action before the base reset. Holders without a controller
        // are skipped. Exceptions are printed and never leave this method.
        try {
            // Null holders in the visible list are skipped as well as holders without a
            // controller.
            for (ContactViewHolder h : popup.getActiveRecycler().getVisibleHolders(null, false)) {
                if (h == null || h.controller == null) {
                    continue;
                }
                else if (h.controller.isCancelable()) {
                    h.controller.cancel();
                }
            }
            super.reset();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
