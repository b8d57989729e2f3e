package com.obterex.marketing;

/**
 * FPMMessageType defines the cached message types. 
 * Please see com.obterex.marketing.FPMMessage and,
 * com.obterex.marketing.FPMMessageQueue.
 * Please also check the FPMController.java.
 */
public enum FPMMessageType {
  /**
   * The codes skip 2 and 3. FPMController switches on the constants, not on these numbers.
   */
  FPMMessageMatMeasureSession (0),
  FPMMessageChartboostStart  (1),
  FPMMessageAdjustResume  (4),
  FPMMessageMatSetUserId  (5),
  FPMMessageKochavaSetUserId  (6),
  FPMMessageAdjustSetUserId  (7);

  private int typeCode;

  private FPMMessageType(int typeCode) {
    this.typeCode = typeCode;
  }

  public int getIntValue() {
    return typeCode;
  }
}
