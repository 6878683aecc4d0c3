/*
 * Stand-in for JSR 120 (javax.wireless.messaging), the SMS billing channel, which no registry serves
 * and MicroEmulator does not have. Only the members PaymentScreen calls. MicroEmulator's
 * Connector.open("sms://...") knows no sms protocol and throws, so no purchase is ever paid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    TextMessage newMessage(String type);

    void send(TextMessage message) throws IOException;
}
