// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

/** Account endpoints (UserService). */
class UserRoutes {
    static void register(StubServer s) {
        s.route("GET", "user/info/v2", c -> c.user().info(c.token()));
        // The sale reminder is kept on the account.
        s.route("POST", "product/subscribe", c -> {
            c.user().subscribeStatus = true;
            return null;
        });
        s.route("POST", "product/unsubscribe", c -> {
            c.user().subscribeStatus = false;
            return null;
        });
    }
}
