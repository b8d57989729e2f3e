/*
 * Tracks one service: hasError means it is enabled by config but its setup has not finished.
 */
package com.obterex.marketing;

class ServiceStatus {
  public String name;
  public boolean enabled;
  public boolean setupDone;

  public ServiceStatus(String name) {
    this.name = name;

    enabled = true;
    setupDone = false;
  }

  public boolean hasError() {
    return enabled && !setupDone;
  }
}
