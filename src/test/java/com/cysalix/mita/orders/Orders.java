package com.cysalix.mita.orders;

import java.time.LocalDateTime;

import stubserver.State;
import stubserver.StubServer;

/**
 * Orders put straight into the stand-in server's state, as order/buy/v3 leaves them, and the one
 * thing only tests may do: mark an order paid.
 */
final class Orders {

    private Orders() {
    }

    /** An order of count units of productId for mobile's user, closing closeInSeconds from now. */
    static State.Order add(String mobile, String productId, int count, int status, long closeInSeconds) {
        State st = StubServer.get().state();
        State.Order o = new State.Order();
        o.orderId = st.newId();
        o.userId = st.userByMobile(mobile).id;
        o.productId = productId;
        o.count = count;
        o.status = status;
        o.amount = new java.math.BigDecimal(st.product(productId).price).multiply(new java.math.BigDecimal(count)).toString();
        o.createTime = LocalDateTime.now().minusMinutes(1).format(State.TIME);
        o.closeTime = LocalDateTime.now().plusSeconds(closeInSeconds).format(State.TIME);
        st.orders.add(o);
        return o;
    }

    /** The billing service's part, which the app never plays: the order is paid now. */
    static void markPaid(State.Order o) {
        o.status = 9;
        o.payTime = LocalDateTime.now().format(State.TIME);
    }
}
