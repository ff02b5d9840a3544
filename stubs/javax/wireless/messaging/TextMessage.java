/*
 * Only setPayloadText here; JSR 120's TextMessage also has getPayloadText.
 */
package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120): only the members the game calls. A message
 * whose payload is text.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
