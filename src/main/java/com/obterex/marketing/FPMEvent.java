package com.obterex.marketing;

/**
 * FPMEvent defines the marketing event types.
 */
public enum FPMEvent {
  // first time device install
  FPMEventInstall (0);

  /**
   * Holds the event code. FPMEventInstall is 0.
   */
  private int eventCode;
  
  private FPMEvent(int eventCode) {
    this.eventCode = eventCode;
  }

  public int getIntValue() {
    return eventCode;
    }
}
