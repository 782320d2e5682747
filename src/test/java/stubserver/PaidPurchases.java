package stubserver;

/**
 * Test code only: lets a test take the paid branch of the replacement server, which otherwise
 * answers every purchase unpaid, since no payment can be made here. It lies among the tests so
 * that the server and the start can never reach it.
 */
public final class PaidPurchases {

    private PaidPurchases() {
    }

    /**
     * Subscription purchases go through as paid until the shop is reset.
     */
    public static void subscriptions(Shop shop) {
        synchronized (shop) {
            shop.subscriptionsPaid = true;
        }
    }

    /**
     * Card payments (orders and gifts for friends paid by a bound card) go through until the shop
     * is reset.
     */
    public static void cardPayments(Shop shop) {
        synchronized (shop) {
            shop.checkout.cardPaymentsPaid = true;
        }
    }
}
