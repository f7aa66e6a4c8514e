package card;

/**
 * Stand-in for the Paystack and Stripe card SDKs, whose payment services cannot be had here. As a
 * billing stand-in it answers unpaid: every card is declined unless a test's own call to
 * approve(true) lets it issue tokens.
 */
public final class CardGateway {
    private static boolean approving;
    private static int issued;

    public static void approve(boolean approve) {
        approving = approve;
    }

    /** A token for the card at the given gateway, or null when the card is declined. */
    public static synchronized String createToken(String gateway, String cardNumber) {
        if (!approving) {
            return null;
        }
        issued++;
        return gateway + "_tok_" + cardNumber.substring(Math.max(0, cardNumber.length() - 4)) + "_" + issued;
    }
}
