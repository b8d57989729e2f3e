package com.obterex.marketing;

/**
 * FPMError is used to mark the error info during the ObterexMarketing setup process.
 * Please also check the FPMConfigHelper.java.
 */
public enum FPMError {
  FPMErrorNone (0),
  FPMErrorLoadConfigFailed (1),
  FPMErrorSetupIncompletely (2),
  FPMErrorSetupFailed (3),
  FPMErrorUnknown (4);

  private int errorCode;
  private static FPMError[] errorValues = null;

  private FPMError(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getIntValue() {
    return errorCode;
  }

  /**
   * Codes with no match return FPMErrorUnknown. For example, fromInt(9) gives FPMErrorUnknown.
   */
  public static FPMError fromInt(int x) {
    // Caches the array, because each call to values() returns a new copy.
    if (errorValues == null) {
      errorValues = FPMError.values();
    }
    FPMError error = FPMError.FPMErrorUnknown;
    for (FPMError e : errorValues) {
      if (e.getIntValue() == x) {
        error = e;
        break;
      }
    }
    return error;
  }
}
