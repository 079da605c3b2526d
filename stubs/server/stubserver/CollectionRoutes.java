// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The user's own collection items (CollectionService). */
class CollectionRoutes {
    static void register(StubServer s) {
        s.route("GET", "user/product/list", c -> {
            State.User u = c.userOrNull();
            if (u == null) {
                throw new ApiException(ApiException.USER_LOGIN, "非法用户，请重新登录");
            }
            List<State.Item> all = c.state().itemsOf(u.id);
            Map<String, Object> page = new HashMap<>();
            page.put("list", c.page(all).stream().map(i -> i.info(c.state())).collect(Collectors.toList()));
            page.put("total", all.size());
            return page;
        });
    }
}
