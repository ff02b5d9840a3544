/*
 * One instance plays the opened connection, the message and its text at once. Under JSR 120,
 * newMessage builds a new Message per call and throws IllegalArgumentException for an unknown
 * type; here any type gives back this same object.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * A STAND-IN for the SMS gateway, which cannot be had here: not a gateway. MicroEmulator's
 * Connector opens "sms://..." through this class (org.microemu.cldc. + protocol + .Connection).
 * It delivers nothing and answers unpaid: send throws IOException. Opening and sending each take
 * half a second, as a network would, so the game's connecting and sending screens show. Only a
 * test's own call (accepting = true) makes send answer delivered; the game never sets it.
 */
public class Connection implements ConnectionImplementation, MessageConnection, TextMessage {

    /**
     * Set only by tests: send answers delivered (and still delivers nothing).
     */
    public static boolean accepting;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        pause();
        return this;
    }

    /**
     * The type is ignored, so every message shares this object and has no address.
     */
    public Message newMessage(String type) {
        return this;
    }

    /**
     * The text is dropped, where a real TextMessage keeps it for getPayloadText and for sending.
     */
    public void setPayloadText(String data) {
    }

    public void send(Message message) throws IOException {
        pause();
        if (!accepting) {
            throw new IOException("stand-in: no SMS gateway, message not sent");
        }
    }

    public void close() {
    }

    private static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
        }
    }
}
