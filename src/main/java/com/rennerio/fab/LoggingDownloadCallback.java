/*
 * Wraps a download callback so that each success is logged, with one extra log line for every SIM
 * flagged as a star. Both outcomes are then forwarded to the delegate when it is non-null. With a
 * null delegate the wrapper only logs.
 */
package com.rennerio.fab;

import android.graphics.Bitmap;

import com.rennerio.fab.image.ImageDownloader;
import com.rennerio.util.AppLogger;
import com.rennerio.device.DeviceManager;
import com.rennerio.device.SimInfo;

final class LoggingDownloadCallback implements ImageDownloader.DownloadCallback {

  /**
   * May be null; both callbacks check it before forwarding.
   */
  final ImageDownloader.DownloadCallback delegate;

  LoggingDownloadCallback(ImageDownloader.DownloadCallback delegate) {
    super();
    this.delegate = delegate;
  }

  @Override
  public void onFailure() {
    if (delegate != null) {
      delegate.onFailure();
    }
  }

  @Override
  public void onSuccess(String hash, Bitmap image) {
    AppLogger.info("BUTTON_SERVICE", "DOWNLOADED: " + hash);
    // Logs once for each SIM flagged as a star; this has no effect on the delegate.
    for (SimInfo simInfo : DeviceManager.getInstance().getSimManager().sims) {
      if (simInfo.star) {
        AppLogger.info("BUTTON_SERVICE", "FOUND A STAR SIM! (" + hash + ")");
      }
    }

    if (delegate != null) {
      delegate.onSuccess(hash, image);
    }
  }
}
