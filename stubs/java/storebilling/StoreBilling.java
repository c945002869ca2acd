/*
 * Stand-in for the app store's billing. It shows no payment sheet and always answers unpaid;
 * only a test may switch it to paid (through the private field), to follow a paid purchase.
 */
package storebilling;

import android.app.Activity;

import java.util.UUID;

public class StoreBilling {

    public interface Listener {
        /**
         * @param token the store's purchase token when paid, else null
         */
        void onResult(boolean paid, String token);
    }

    private static boolean paid = false;

    public static void purchase(Activity activity, String productId, String orderId, Listener listener) {
        listener.onResult(paid, paid ? UUID.randomUUID().toString() : null);
    }
}
