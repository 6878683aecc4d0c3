/*
 * Stand-in for JSR 120's text SMS (javax.wireless.messaging), part of the billing stand-in:
 * only the members PaymentScreen calls.
 */
package javax.wireless.messaging;

/**
 * JSR 120 declares setAddress on Message.
 */
public interface TextMessage {

    void setAddress(String address);

    void setPayloadText(String text);
}
