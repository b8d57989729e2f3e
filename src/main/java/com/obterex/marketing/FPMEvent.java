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
  private int errorCode;
  
  private FPMEvent(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getIntValue() {
    return errorCode;
    }
}
