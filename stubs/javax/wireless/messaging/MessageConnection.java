/*
 * Declares only text messages, newMessage and send; the JSR 120 interface also has binary
 * messages, receive and a listener.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Wireless Messaging API (JSR 120): only the members the game calls. The
 * connection Connector.open("sms://" + number) gives.
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
