/*
 * Row behaviour for contact entries in the dial popup, like the call-log rows but without
 * pending-selection handling. A tap on a front-facing card disables the adapter and starts the
 * row's WaveButton with the contact entry, and PlainPopupListener re-enables it when the action
 * starts. A long press on the back face dials the entry's display phone, while on the front face
 * it resets the controller and rebinds the row. Swipes do nothing.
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
import com.rennerio.fab.button.popup.contact.ContactStrategy;
import com.rennerio.fab.cache.ContactIndex;
import com.rennerio.device.DeviceManager;

public class PlainPopupItem extends ContactStrategy {
    public PlainPopupItem(ButtonPopupWindow popup, PopupAdapter adapter) {
        super(popup, adapter);
    }

    @Override
    public void onClick(final ContactViewHolder h) {
    }

    @Override
    public void onTap(ContactViewHolder h) {

        // A holder without a controller is ignored entirely, and there is no pending-selection
        // check as in the call-log rows.
        if (h.controller != null) {
            if (h.controller.isCancelable()) {
                h.controller.cancel();
            }
            else if (!h.controller.isActive()) {
                FlipView card = h.getIconButton();

                if (card.isFrontShowing()) {
                    getAdapter().setEnabled(false);
                    // The tag is expected to be the ContactIndex.ContactEntry the row was bound
                    // with.
                    ContactIndex.ContactEntry entry = (ContactIndex.ContactEntry) card.getTag();
                    h.controller.startWithItem(card, entry, true, 0,
                            new PlainPopupListener(this));
                }
            }
        }
    }

    @Override
    public void onLongPress(ContactViewHolder h) {
        FlipView card = h.getIconButton();

        if (!card.isFrontShowing()) {
            ContactIndex.ContactEntry entry = (ContactIndex.ContactEntry) card.getTag();

            // Result 1 shows the invalid-number alert and 3 the generic error; other results are
            // silent.
            switch (DeviceManager.getInstance().originateCall(entry.getDisplayPhone())) {
                case 1:
                    AlertHelper.show(ThemeResources.instance.getString(R.string.invalid_number));
                    break;
                case 3:
                    AlertHelper.show(ThemeResources.instance.getString(R.string.error_occurred));
                    break;
                default:
                    break;
            }

            popup.scheduleDismiss(1000);
            getAdapter().setEnabled(true);
        }
        else {
            // On the front face the row is put back to its starting state. The reset is skipped
            // without a controller, but the rebind and re-enable still run, so the adapter ends
            // enabled either way.
            if (h.controller != null)
                h.controller.reset();

            rebind(h);
            getAdapter().setEnabled(true);
        }
    }

    @Override
    public void onSwipeRight(ContactViewHolder h) {
    }

    @Override
    public void onPressEnd(ContactViewHolder h) {
        if (h.controller != null) {
            if (h.controller.isCancelable()) {
                h.controller.cancel();
                return;
            }
            else if (h.controller.isActive()) {
                return;
            }
        }
        // An ordinary press end detaches the row through onDetach, where the call-log rows toggle
        // instead.
        onDetach(h);
    }

    @Override
    public void onSwipeLeft(ContactViewHolder h) {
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
    protected void bindText(ContactViewHolder h, ContactIndex.ContactEntry e) {
        super.bindText(h, e);

        if (h.controller == null) {
            // Created lazily with the popup's activity context; a holder rebound to a different
            // entry detaches its old controller.
            h.controller = new WaveButton(popup.getActivityContext());
        }
        else if (!h.controller.equals(e)) {
            h.controller.detach();
        }
    }

    @Override
    public void reset() {
        // Same rule as the call-log reset: holders without a controller are skipped, and
        // exceptions are printed, not thrown.
        try {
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
