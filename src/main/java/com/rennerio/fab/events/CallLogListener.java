/*
 * Entry change callbacks; onRemoved also reports in-place updates, and a null entry reports a full
 * rebuild.
 */
package com.rennerio.fab.events;

public interface CallLogListener {
    void onAdded(CallLogContainer.CallLogEntry item);
    void onRemoved(CallLogContainer.CallLogEntry item, int position);
    void onMoved(CallLogContainer.CallLogEntry item, int fromPosition, int toPosition);
}
