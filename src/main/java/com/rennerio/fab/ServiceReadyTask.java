/*
 * Runs on the main thread and initializes the call log cache with the listener's context and a
 * null second argument.
 */
package com.rennerio.fab;

import com.rennerio.fab.events.CallLogCache;

class ServiceReadyTask implements Runnable {

  final ServiceReadyListener listener;

  ServiceReadyTask(ServiceReadyListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void run() {
    CallLogCache.getInstance().initialize(listener.context, null);
  }
}
