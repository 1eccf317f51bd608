package com.rennerio.fab;

class ServiceTask implements Runnable {
  final ThemeResources service;

  ServiceTask(ThemeResources service) {
    super();
    this.service = service;
  }

  @Override
  public void run() {
    // The return value is discarded; only the call itself matters.
    service.getBus();
  }
}
