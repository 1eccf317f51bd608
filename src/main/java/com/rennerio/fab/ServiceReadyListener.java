/*
 * When the contact cache reports ready, posts a ServiceReadyTask to the main looper. The call log
 * cache is therefore initialized on the main thread, whichever thread the cache calls back on.
 */
package com.rennerio.fab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rennerio.fab.cache.ContactCache;

class ServiceReadyListener implements ContactCache.ContactCacheReadyListener {

  final ButtonService service;
  final Context context;

  ServiceReadyListener(ButtonService service, Context context) {
    super();
    this.service = service;
    this.context = context;
  }

  @Override
  public void onReady() {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new ServiceReadyTask(this));
  }

}
