// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The caller's orders (OrderService, order/buy/v3 aside). Statuses are the ones the app's screens
 * test: 1 to pay, 5 cancelled, 6 closed (its time ran out), 9 paid. The list's status filter uses
 * the app's tab values instead: -1 all, 0 to pay, 9 paid, 5 cancelled or closed. Paying is a
 * billing service that is not rebuilt: pay/commit answers a page and the order stays to pay.
 */
class OrderRoutes {
    static void register(StubServer s) {
        s.route("POST", "order/pay/commit/v3", c -> {
            State.User u = c.user();
            String payType = c.body("payType");
            if (!"WECHAT".equals(payType) && !"ALIPAY".equals(payType)) {
                throw new ApiException(ApiException.BAD_REQUEST, "不支持的支付方式");
            }
            State.Order o = ordersOf(c.state(), u).stream()
                    .filter(x -> x.status == 1 && Objects.equals(x.productId, c.body("productId")))
                    .findFirst().orElseThrow(() -> new ApiException(ApiException.BAD_REQUEST, "订单已关闭"));
            State.Product p = c.state().product(o.productId);
            String page = "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                    + "<h3>" + ("WECHAT".equals(payType) ? "微信支付" : "支付宝支付") + "</h3>"
                    + "<p>" + (p == null ? "" : p.productName) + " x" + o.count + "</p>"
                    + "<p>¥ " + o.amount + "</p><p>订单号：" + o.orderId + "</p>"
                    + "<p>支付服务未接入，订单仍待支付。</p>"
                    + "<button onclick=\"android.closeWebView('')\">返回</button></body></html>";
            JsonObject info = new JsonObject();
            info.addProperty("orderId", o.orderId);
            info.addProperty("productId", o.productId);
            info.addProperty("attachResponse",
                    c.server().putFile("pay-" + o.orderId + ".html", page.getBytes(StandardCharsets.UTF_8)));
            return info;
        });
        s.route("GET", "order/{orderId}/paystatus", c -> order(c).status);
        s.route("GET", "order/list", c -> {
            int status = c.queryInt("status", -1);
            List<State.Order> all = ordersOf(c.state(), c.user()).stream().filter(o -> status == -1
                    || (status == 0 ? o.status == 1 : status == 5 ? o.status == 5 || o.status == 6 : o.status == status))
                    .collect(Collectors.toList());
            // Rows carry the seconds left, which the pay page counts down from.
            return c.page(all).stream().map(o -> {
                JsonObject info = info(c.state(), o);
                info.addProperty("expireTime", o.status == 1 ? secondsLeft(o) : 0);
                return info;
            }).collect(Collectors.toList());
        });
        // The detail gives closeTime only; the app works the time left out from it.
        s.route("GET", "order/{orderId}", c -> info(c.state(), order(c)));
        s.route("PUT", "order/cancel/v2", c -> {
            State.Order o = order(c, c.body("orderId"));
            if (o.status != 1) {
                throw new ApiException(ApiException.BAD_REQUEST, "订单状态已变更，无法取消");
            }
            o.status = 5;
            return null;
        });
        s.route("DELETE", "order/{orderId}", c -> {
            State.Order o = order(c);
            if (o.status != 5 && o.status != 6) {
                throw new ApiException(ApiException.BAD_REQUEST, "只能删除已取消的订单");
            }
            c.state().orders.remove(o);
            return null;
        });
    }

    /** The user's orders, newest first, after closing those whose time ran out. */
    static List<State.Order> ordersOf(State st, State.User u) {
        for (State.Order o : st.orders) {
            if (o.status == 1 && o.closeTime != null && secondsLeft(o) <= 0) {
                o.status = 6;
            }
        }
        List<State.Order> mine = st.orders.stream().filter(o -> Objects.equals(o.userId, u.id)).collect(Collectors.toList());
        // Later in the list is newer where createTime ties.
        Collections.reverse(mine);
        mine.sort(Comparator.comparing((State.Order o) -> o.createTime, Comparator.nullsLast(Comparator.reverseOrder())));
        return mine;
    }

    private static State.Order order(Call c) {
        return order(c, c.path("orderId"));
    }

    private static State.Order order(Call c, String orderId) {
        return ordersOf(c.state(), c.user()).stream().filter(o -> Objects.equals(o.orderId, orderId))
                .findFirst().orElseThrow(() -> new ApiException(ApiException.BAD_REQUEST, "订单不存在"));
    }

    private static long secondsLeft(State.Order o) {
        return Duration.between(LocalDateTime.now(), LocalDateTime.parse(o.closeTime, State.TIME)).getSeconds();
    }

    /** The app's OrderInfo: the order with its product's name, cover, maker and buying notes. */
    static JsonObject info(State st, State.Order o) {
        JsonObject info = State.tree(o, "userId");
        State.Product p = st.product(o.productId);
        if (p != null) {
            info.addProperty("productName", p.productName);
            info.addProperty("productCoverUrl", p.coverUrl);
            info.addProperty("productCode", p.code);
            info.addProperty("makeProvideName", p.makeProvideName);
            info.addProperty("buyIntroduce", p.buyIntroduce);
        }
        String name;
        switch (o.status) {
            case 1:
                name = "待付款";
                break;
            case 5:
                name = "已取消";
                break;
            case 6:
                name = "交易关闭";
                break;
            case 9:
                name = "已支付";
                break;
            default:
                name = "";
        }
        info.addProperty("statusName", name);
        return info;
    }
}
