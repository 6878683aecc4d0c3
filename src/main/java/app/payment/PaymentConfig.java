package app.payment;

import javax.microedition.midlet.MIDlet;

/**
 * The payment settings PaymentScreen puts into its SMS, read from the MIDlet's JAR attributes
 * (MIDlet.getAppProperty); an attribute that isn't there reads as "" (price mode 0):
 * Pay-Channel, Pay-Product, Pay-Merchant, Pay-App, Pay-Partner  the codes of the SMS;
 * Pay-PriceMode  0 = one price and port for every item, 1 = each item its own SMS (getRecentPayment);
 * Pay-Sms        the parts of the SMS separated by ',': the text it starts with, then the port;
 * Pay-Item-N     item N's own SMS in price mode 1, "text,port".
 * These are only settings: sending the SMS is PaymentScreen's, and on this phone it never succeeds.
 */
public class PaymentConfig {

    MIDlet midlet;

    public PaymentConfig(MIDlet midlet) {
        this.midlet = midlet;
    }

    String get(String name) {
        String value = midlet == null ? null : midlet.getAppProperty(name);
        // The value is trimmed, so a blank attribute reads as "" just like a missing one.
        return value == null ? "" : value.trim();
    }

    public String getChannelCode() {
        return get("Pay-Channel");
    }

    public String getProductCode() {
        return get("Pay-Product");
    }

    public String getMerchantCode() {
        return get("Pay-Merchant");
    }

    public String getAppCode() {
        return get("Pay-App");
    }

    public String getPartnerCode() {
        return get("Pay-Partner");
    }

    public int getPriceMode() {
        try {
            // An empty or non-numeric Pay-PriceMode throws NumberFormatException here and is
            // treated as mode 0.
            return Integer.parseInt(get("Pay-PriceMode"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The first count parts of Pay-Sms: {SMS text start, port, ...}. */
    public String[] loadConfigParts(int count) {
        return split(get("Pay-Sms"), count);
    }

    /** Item's own SMS {text, port} in price mode 1; without a Pay-Item-N, the common text with the channel and item. */
    public String[] getRecentPayment(int item, int channel) {
        String own = get("Pay-Item-" + item);
        if (own.length() > 0) {
            return split(own, 2);
        }
        String[] common = loadConfigParts(2);
        // The common text gets the channel and item appended, separated by spaces. "PAY" with
        // channel 2 and item 5 gives "PAY 2 5".
        return new String[] {common[0] + " " + channel + " " + item, common[1]};
    }

    static String[] split(String text, int count) {
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            // The last part gets the rest of the text, commas included: "a,b,c" split in 2 gives
            // {"a", "b,c"}.
            int end = i == count - 1 ? -1 : text.indexOf(',', start);
            // Parts past the end of the text are "", so the array never holds null: "a" split in 2
            // gives {"a", ""}.
            if (start > text.length()) {
                parts[i] = "";
            } else if (end < 0) {
                parts[i] = text.substring(start).trim();
                // Moving start past the end marks the text as used up for the parts that follow.
                start = text.length() + 1;
            } else {
                parts[i] = text.substring(start, end).trim();
                start = end + 1;
            }
        }
        return parts;
    }
}
