/*
 * Test helpers over the server on port 18090, which is started with SIGN_KEY. Each helper calls
 * server() and reads or changes that server's SMS codes, request log or orders while holding a
 * lock.
 */
package eyuserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test-only access to the stand-in server: its codes and requests, and marking an order paid. */
public class ServerAccess {
    public static final int PORT = 18090;
    public static final String SIGN_KEY = "game-sign-key";

    public static EyuStubServer server() {
        try {
            return EyuStubServer.start(PORT, SIGN_KEY);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String smsCode(String phone) {
        // Locks the object server() returns while reading its SMS-code map.
        synchronized (server()) {
            return server().smsCodes.get(phone);
        }
    }

    public static List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        synchronized (server().requests) {
            for (String request : server().requests) {
                // Matching the path plus a space means "/pay" selects "/pay ..." but not "/payback
                // ...".
                if (request.startsWith(path + " ")) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public static void markPaid(String orderId) {
        synchronized (server()) {
            server().orders.get(orderId).put("paid", true);
        }
    }

    /**
     * Returns the last key in the orders map's iteration order, or null when there are no orders.
     */
    public static String lastOrderId() {
        synchronized (server()) {
            String last = null;
            for (String orderId : server().orders.keySet()) {
                last = orderId;
            }
            return last;
        }
    }
}
