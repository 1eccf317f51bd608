/*
 * A Runnable whose only effect is calling getBus on the given ThemeResources; the result is
 * discarded.
 */
package com.rennerio.fab;

class ServiceTask implements Runnable {
  final ThemeResources resources;

  ServiceTask(ThemeResources resources) {
    super();
    this.resources = resources;
  }

  @Override
  public void run() {
    resources.getBus();
  }
}
