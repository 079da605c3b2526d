// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import java.util.stream.Collectors;

/** Home page endpoints: banners, product lists, sale calendar, recommendations, notices. */
class HomeRoutes {
    static void register(StubServer s) {
        s.route("GET", "banner/list", c -> c.state().banners);
        s.route("GET", "product/list", c -> c.page(c.state().products));
        s.route("GET", "product/list/sell", c -> c.page(c.state().saleDays()));
        s.route("GET", "product/best/list", c -> c.page(c.state().recommends));
        s.route("GET", "notice/home/list", c -> {
            State.User u = c.userOrNull();
            return c.state().homeNotices.stream().map(n -> n.info(u)).collect(Collectors.toList());
        });
        s.route("GET", "notice/system/unread/count", c -> {
            State.User u = c.userOrNull();
            return u == null ? 0 : (int) c.state().systemNotices.stream().filter(n -> !n.readBy.contains(u.id)).count();
        });
    }
}
