/*
 * Chooses the row behaviour for each popup list by its adapter's view type: type 1 gets call-log
 * rows, while type 0 and any other value get contact rows.
 */
package com.rennerio.dialer.button.dial.popup;

import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.button.popup.contact.BaseStrategy;
import com.rennerio.fab.button.popup.contact.StrategyFactory;

public class PopupItemFactory extends StrategyFactory {

    public PopupItemFactory(ButtonPopupWindow popup) {
        super(popup);
    }

    @Override
    public BaseStrategy create(PopupAdapter adapter) {
        BaseStrategy item = null;

        switch (adapter.getViewType()) {
            case 0:
                item = new PlainPopupItem(popup, adapter);
                break;
            case 1:
                item = new CallPopupItem(popup, adapter);
                break;

            // Unknown view types fall back to contact rows, so create never returns null.
            default:
                item = new PlainPopupItem(popup, adapter);
                break;
        }
        return item;
    }
}
