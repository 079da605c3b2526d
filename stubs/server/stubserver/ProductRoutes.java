// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** Product detail, recommendation detail, draw lot and buying (ProductService, OrderService). */
class ProductRoutes {
    /** Seconds an unpaid order stays open; the detail screen hands the order page the same 60 s. */
    static final int ORDER_OPEN_SECONDS = 60;
    /** drawlotWinStatus as the detail screen reads it: 1 may enter, 2 entered, 3 not drawn, 6 drawn. */
    static final int MAY_ENTER = 1, ENTERED = 2, LOST = 3, WON = 6;

    static void register(StubServer s) {
        s.route("GET", "product/{productId}", c -> {
            State.Product p = product(c.state(), c.path("productId"));
            JsonObject o = State.tree(p);
            o.addProperty("drawlotWinStatus", drawStatus(c.state(), p, c.userOrNull()));
            return o;
        });
        s.route("GET", "product/best/{bestId}", c -> {
            for (State.Recommend r : c.state().recommends) {
                if (r.id.equals(c.path("bestId"))) {
                    return r;
                }
            }
            throw new ApiException(ApiException.BAD_REQUEST, "内容不存在");
        });
        // The products of the comma-separated ids, in that order; unknown ids are left out.
        s.route("GET", "product/best/near/list/v2", c -> {
            List<State.Product> list = new ArrayList<>();
            String ids = c.query("productIds");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                State.Product p = c.state().product(id.trim());
                if (p != null) {
                    list.add(p);
                }
            }
            return list;
        });
        s.route("POST", "drawlot/take", c -> {
            State.User u = c.user();
            State.Product p = product(c.state(), c.body("productId"));
            if (!p.drawlotStatus) {
                throw new ApiException(ApiException.BAD_REQUEST, "该商品无需抽签");
            }
            if (before(p.drawlotStartTime)) {
                throw new ApiException(ApiException.BAD_REQUEST, "抽签尚未开始");
            }
            if (!before(p.drawlotEndTime)) {
                throw new ApiException(ApiException.BAD_REQUEST, "抽签已结束");
            }
            List<String> entries = c.state().drawlots.computeIfAbsent(p.productId, k -> new ArrayList<>());
            if (entries.contains(u.id)) {
                throw new ApiException(ApiException.BAD_REQUEST, "您已参与抽签");
            }
            entries.add(u.id);
            return null;
        });
        s.route("POST", "order/buy/v3", c -> {
            State.User u = c.user();
            if (u.identityStatus == 0) {
                throw new ApiException(ApiException.BAD_REQUEST, "请先实名认证");
            }
            State.Product p = product(c.state(), c.body("productId"));
            if (p.displayStatus == 1) {
                throw new ApiException(ApiException.BAD_REQUEST, "商品尚未开售");
            }
            if (p.displayStatus != 2) {
                throw new ApiException(ApiException.BAD_REQUEST, "商品已售罄");
            }
            if (p.drawlotStatus && drawStatus(c.state(), p, u) != WON) {
                throw new ApiException(ApiException.BAD_REQUEST, "未获得购买资格");
            }
            int count;
            try {
                count = Integer.parseInt(c.body("buyCount"));
            } catch (NumberFormatException e) {
                count = 0;
            }
            if (count < 1 || count > p.allowBuyCount) {
                throw new ApiException(ApiException.BAD_REQUEST, "购买数量需在1到" + p.allowBuyCount + "份之间");
            }
            if (count > p.count) {
                throw new ApiException(ApiException.BAD_REQUEST, "库存不足");
            }
            State.Order o = new State.Order();
            o.orderId = c.state().newId();
            o.userId = u.id;
            o.productId = p.productId;
            o.count = count;
            o.amount = new BigDecimal(p.price).multiply(BigDecimal.valueOf(count)).toPlainString();
            o.status = 1;
            LocalDateTime now = LocalDateTime.now();
            o.createTime = now.format(State.TIME);
            o.closeTime = now.plusSeconds(ORDER_OPEN_SECONDS).format(State.TIME);
            c.state().orders.add(o);
            JsonObject info = OrderRoutes.info(c.state(), o);
            info.addProperty("expireTime", ORDER_OPEN_SECONDS);
            return info;
        });
    }

    /**
     * The caller's draw state. Entries close at drawlotEndTime; at drawlotPubTime the first
     * `count` entrants are drawn. 0 for a product without a draw, 5 for one missed.
     */
    static int drawStatus(State s, State.Product p, State.User u) {
        if (!p.drawlotStatus) {
            return 0;
        }
        List<String> entries = s.drawlots.getOrDefault(p.productId, new ArrayList<>());
        int at = u == null ? -1 : entries.indexOf(u.id);
        if (at < 0) {
            return before(p.drawlotEndTime) ? MAY_ENTER : 5;
        }
        if (before(p.drawlotPubTime)) {
            return ENTERED;
        }
        return at < p.count ? WON : LOST;
    }

    /** The product; an upcoming one whose start time has come goes on sale. */
    static State.Product product(State s, String productId) {
        State.Product p = s.product(productId);
        if (p == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "商品不存在");
        }
        if (p.displayStatus == 1 && p.startTime != null && !before(p.startTime)) {
            p.displayStatus = 2;
        }
        return p;
    }

    /** Whether now is before time ("yyyy-MM-dd HH:mm:ss"); false for no time. */
    static boolean before(String time) {
        return time != null && LocalDateTime.now().isBefore(LocalDateTime.parse(time, State.TIME));
    }
}
