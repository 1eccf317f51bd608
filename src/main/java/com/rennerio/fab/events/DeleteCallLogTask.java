/*
 * Deletes the calls behind selected cache entries on a background thread and reports back on the
 * main thread. The constructor pauses the container's pending list, doInBackground gathers every
 * call id merged into each entry and hands them to CallLogReader.deleteCalls, and onPostExecute
 * calls the callback, shows a count, clears the pending list on success and unpauses.
 */
package com.rennerio.fab.events;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;

import com.rennerio.fab.AlertHelper;

import java.util.ArrayList;
import java.util.List;

public class DeleteCallLogTask extends AsyncTask {
    Context context;
    DeleteCallback callback;
    int deletedCount = 0;
    int color;

    public interface DeleteCallback {
        void onDeleteFinished(boolean result);
    }

    public DeleteCallLogTask(Context context, int color, DeleteCallback callback) {
        this.context = context;
        this.callback = callback;
        this.color = color;

        CallLogCache.getInstance().getCache().setPaused(true);
    }

    protected Boolean doDelete(CallLogContainer.CallLogEntry... items) {
        List<Integer> idList = new ArrayList<>();
        for (CallLogContainer.CallLogEntry record : items) {
            for (int i : record.callIds) {
                idList.add(i);
            }
        }
        // Counts call ids, not entries, so a merged entry of three calls adds three to the shown
        // total.
        deletedCount = idList.size();
        return CallLogReader.deleteCalls(context, idList.toArray(new Integer[deletedCount]));
    }

    protected void onDeleted(Boolean deleteResult) {
        callback.onDeleteFinished(deleteResult);
        AlertHelper.show("DELETED (" + deletedCount + ")", color, Gravity.BOTTOM,
                true);

        if (deleteResult) {
            CallLogCache.getInstance().getCache().clearPending();
        }

        // Unpaused whether or not the delete succeeded.
        CallLogCache.getInstance().getCache().setPaused(false);
    }

    @Override
    protected Object doInBackground(Object[] items) {
        return doDelete((CallLogContainer.CallLogEntry[]) items);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDeleted((Boolean)result);
    }
}
