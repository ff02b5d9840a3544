package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120), which no package here serves: only the
 * members the game calls. A message to send.
 */
public interface Message {
}
