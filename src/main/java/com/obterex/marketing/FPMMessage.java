package com.obterex.marketing;

/**
 * A cached message, kept in FPMMessageQueue and processed later.
 */
public class FPMMessage {
  /**
   * Only the type is kept. Data such as the user id is read from the controller when the message
   * is handled.
   */
  private FPMMessageType messageType;

  public FPMMessage(FPMMessageType type) {
    messageType = type;
  }

  public FPMMessageType getType() {
    return messageType;
  }
}
