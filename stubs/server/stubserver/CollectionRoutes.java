// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The user's own collection items (CollectionService): detail, display image, gifts to another
 * user by mobile (checks, give, accept, return, records) and airdrops (accept, return). A gift
 * stays with the giver (status 2) until the receiver accepts it; the receiver sees it as an item
 * to receive (status 3, dataType 3) under the same id.
 */
class CollectionRoutes {
    /** Days an item must be held before it may be given. */
    static final int HOLD_DAYS = 90;

    static void register(StubServer s) {
        s.route("GET", "user/product/list", c -> {
            State.User u = c.userOrNull();
            if (u == null) {
                throw new ApiException(ApiException.USER_LOGIN, "非法用户，请重新登录");
            }
            List<JsonObject> all = itemsSeenBy(c.state(), u);
            Map<String, Object> page = new HashMap<>();
            page.put("list", c.page(all));
            page.put("total", all.size());
            return page;
        });
        s.route("GET", "user/product/{id}", c -> {
            State.User u = c.user();
            return itemsSeenBy(c.state(), u).stream().filter(o -> c.path("id").equals(o.get("id").getAsString()))
                    .findFirst().orElseThrow(() -> new ApiException(ApiException.BAD_REQUEST, "藏品不存在"));
        });
        s.route("GET", "user/product/show/{id}", c -> {
            State.Item item = own(c, c.path("id"));
            return item.showUrl != null ? item.showUrl : c.state().product(item.productId).coverUrl;
        });
        s.route("GET", "user/product/give/{productId}/check", c -> {
            givable(c, c.path("productId"));
            return true;
        });
        s.route("GET", "user/product/give/{productId}/mobile/check", c -> {
            receiver(c, givable(c, c.path("productId")));
            return true;
        });
        s.route("GET", "user/product/give/{id}", c -> {
            State.Item item = givable(c, c.path("id"));
            State.User to = receiver(c, item);
            State.Give give = new State.Give();
            give.id = c.state().newId();
            give.itemId = item.id;
            give.fromUserId = item.userId;
            give.toUserId = to.id;
            give.createTime = State.now();
            give.status = 1;
            c.state().gives.add(give);
            item.status = 2;
            return give.id;
        });
        s.route("POST", "user/product/give/dialog/{userProductId}/confirm", c -> {
            State.Item item = own(c, c.path("userProductId"));
            if (item.dialogStatus == 0) {
                throw new ApiException(ApiException.BAD_REQUEST, "没有待确认的消息");
            }
            item.dialogStatus = 0;
            return null;
        });
        s.route("GET", "user/product/give/list", c -> {
            State.User u = c.user();
            List<Object> records = c.state().gives.stream()
                    .filter(g -> u.id.equals(g.fromUserId) || u.id.equals(g.toUserId))
                    .sorted(Comparator.comparing((State.Give g) -> g.createTime).reversed())
                    .map(g -> record(c.state(), g, u))
                    .collect(Collectors.toList());
            return c.page(records);
        });
        s.route("POST", "user/product/give/accept", c -> {
            State.Give give = waitingGive(c);
            State.Item item = c.state().item(give.itemId);
            item.userId = give.toUserId;
            item.status = 1;
            item.dataType = 3;
            item.time = State.now();
            give.status = 2;
            give.endTime = State.now();
            return null;
        });
        s.route("POST", "user/product/give/cancel", c -> {
            State.Give give = waitingGive(c);
            State.Item item = c.state().item(give.itemId);
            item.status = 1;
            item.dialogStatus = 1;
            give.status = 3;
            give.endTime = State.now();
            return null;
        });
        s.route("POST", "airdrop/accept", c -> {
            State.Airdrop airdrop = waitingAirdrop(c);
            c.state().item(airdrop.itemId).status = 1;
            airdrop.status = 1;
            return null;
        });
        s.route("POST", "airdrop/cancel", c -> {
            State.Airdrop airdrop = waitingAirdrop(c);
            // back to the issuer: the item leaves the user's collection
            c.state().item(airdrop.itemId).userId = null;
            airdrop.status = 2;
            return null;
        });
    }

    /** u's own items and the gifts waiting for u, newest first, as the app's CollectionInfo. */
    static List<JsonObject> itemsSeenBy(State s, State.User u) {
        Stream<JsonObject> gifts = s.gives.stream().filter(g -> g.status == 1 && u.id.equals(g.toUserId)).map(g -> {
            JsonObject o = s.item(g.itemId).info(s);
            o.addProperty("status", 3);
            o.addProperty("dataType", 3);
            o.addProperty("dialogStatus", 0);
            o.addProperty("time", g.createTime);
            return o;
        });
        return Stream.concat(s.itemsOf(u.id).stream().map(i -> i.info(s)), gifts)
                .sorted(Comparator.comparing((JsonObject o) -> o.has("time") ? o.get("time").getAsString() : "").reversed())
                .collect(Collectors.toList());
    }

    /** The caller's own item with this id. */
    static State.Item own(Call c, String id) {
        State.User u = c.user();
        State.Item item = c.state().item(id);
        if (item == null || !u.id.equals(item.userId)) {
            throw new ApiException(ApiException.BAD_REQUEST, "藏品不存在");
        }
        return item;
    }

    /** The caller's item if it may be given now: held, not in a transfer, for HOLD_DAYS days. */
    static State.Item givable(Call c, String id) {
        State.Item item = own(c, id);
        if (item.status != 1) {
            throw new ApiException(ApiException.BAD_REQUEST, "该藏品当前不可转赠");
        }
        if (LocalDateTime.parse(item.time, State.TIME).plusDays(HOLD_DAYS).isAfter(LocalDateTime.now())) {
            throw new ApiException(ApiException.BAD_REQUEST, "持有满" + HOLD_DAYS + "天后才可转赠");
        }
        return item;
    }

    /** The verified user, other than the giver, whose mobile the query names. */
    static State.User receiver(Call c, State.Item item) {
        String mobile = c.query("mobile");
        if (mobile == null || mobile.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "手机号不能为空");
        }
        State.User to = c.state().userByMobile(mobile);
        if (to == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "该手机号未注册");
        }
        if (to.id.equals(item.userId)) {
            throw new ApiException(ApiException.BAD_REQUEST, "不能转赠给自己");
        }
        if (to.identityStatus != 1) {
            throw new ApiException(ApiException.BAD_REQUEST, "受赠人尚未实名认证");
        }
        return to;
    }

    /** The waiting gift of the body's userProductId to the caller. */
    static State.Give waitingGive(Call c) {
        State.User u = c.user();
        String id = c.body("userProductId");
        return c.state().gives.stream()
                .filter(g -> g.status == 1 && u.id.equals(g.toUserId) && Objects.equals(g.itemId, id))
                .findFirst().orElseThrow(() -> new ApiException(ApiException.BAD_REQUEST, "没有待接收的转赠"));
    }

    /** The waiting airdrop of the body's userProductId to the caller. */
    static State.Airdrop waitingAirdrop(Call c) {
        State.User u = c.user();
        String id = c.body("userProductId");
        return c.state().airdrops.stream()
                .filter(a -> a.status == 0 && u.id.equals(a.userId) && Objects.equals(a.itemId, id))
                .findFirst().orElseThrow(() -> new ApiException(ApiException.BAD_REQUEST, "没有待接收的空投"));
    }

    /** A give as the app's TransferRecordInfo, seen by u: type 1 given away, 2 received. */
    static JsonObject record(State s, State.Give g, State.User u) {
        State.Item item = s.item(g.itemId);
        State.Product p = s.product(item.productId);
        State.User from = s.user(g.fromUserId);
        State.User to = s.user(g.toUserId);
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("orderCode", g.id);
        o.addProperty("productId", p.productId);
        o.addProperty("productName", p.productName);
        o.addProperty("productCoverUrl", p.coverUrl);
        o.addProperty("publishProvideName", p.publishProvideName);
        o.addProperty("number", item.number);
        o.addProperty("fromUserId", g.fromUserId);
        o.addProperty("fromUserName", from.nickName);
        o.addProperty("toUserId", g.toUserId);
        o.addProperty("toUserName", to.nickName);
        o.addProperty("createTimeStr", g.createTime);
        o.addProperty("payTimeStr", g.endTime);
        o.addProperty("status", g.status);
        o.addProperty("type", u.id.equals(g.fromUserId) ? 1 : 2);
        return o;
    }
}
