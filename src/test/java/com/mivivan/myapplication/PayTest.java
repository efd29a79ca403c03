/*
 * Covers the pay bridge after the page has sent its product map and logged in. The tests read the
 * SDK's last charge as text, plus the orders the login server received. A pay call should post one
 * order to the server, then hand the SDK a charge with the mapped store product id and that
 * order's key. A different server secret leaves no charge, operator types pick a product from the
 * loaded recharge amounts, and rechargeCompleted records a tracker event.
 */
package com.mivivan.myapplication;

import com.adjust.standin.AdjustTracker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import cn.pribevel.gamesdk.base.PribeVelGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PayTest extends GameTestBase {
    /**
     * Builds a pay request for 990 USD with a fixed role; only type and productId vary. productId
     * is the page's key into the orders map, not the store id.
     */
    private static String order(int type, String productId) {
        return "{\"money\":990,\"moneyType\":\"USD\",\"type\":" + type + ",\"productId\":\"" + productId + "\","
                + "\"productName\":\"Gems\",\"server_id\":1,\"server_name\":\"s1\",\"role_name\":\"n\",\"role_level\":3,\"role_id\":\"r1\"}";
    }

    private void loggedInWithOrders() throws Exception {
        start();
        // Maps page ids 101 and 401 to store product ids, which pay looks up by the request's
        // productId.
        call("appinfo", "cb", "{\"orders\":{\"101\":\"com.pid.101\",\"401\":\"com.pid.401\"},\"facebookShareUrl\":\"f\",\"linkShareUrl\":\"l\"}");
        login();
    }

    @Test
    public void payIsOrderedThenChargedUnpaidUnlessBillingPays() throws Exception {
        loggedInWithOrders();
        assertEquals(List.of("pcb(10006)"), call("pay", "pcb", order(1, "101")));
        String charge = PribeVelGame.getInstance().getLastCharge().toString();
        assertTrue(charge, charge.contains("productId=com.pid.101,"));
        assertTrue(charge, charge.contains("\"packageId\":\"1001\""));
        assertEquals(1, server.orders.size());
        TreeMap<String, String> posted = server.orders.values().iterator().next();
        assertEquals("101", posted.get("product_id"));
        // The charge's cpOrderId must equal the key under which the server stored the posted
        // order, tying the charge to that order.
        assertTrue(charge, charge.contains("cpOrderId=" + server.orders.keySet().iterator().next() + ","));
        // With the SDK marked as already paying, the same pay answers 10007 instead of 10006.
        PribeVelGame.getInstance().setPaying(true);
        assertEquals(List.of("pcb(10007)"), call("pay", "pcb", order(1, "101")));
    }

    @Test
    public void refusedOrderChargesNothing() throws Exception {
        loggedInWithOrders();
        // With the server on another secret, the order step is expected to fail, so the page gets
        // no script and the SDK gets no charge.
        server.secret = "another-secret";
        assertEquals(new ArrayList<String>(), call("pay", "pcb", order(1, "101")));
        assertNull(PribeVelGame.getInstance().getLastCharge());
    }

    @Test
    public void operatorPayPicksTheProductByAmount() throws Exception {
        loggedInWithOrders();
        // Both ids cost 990. With type 5000001 and productId 999, which has no mapping, the charge
        // goes to 401, so the product comes from these amounts rather than from productId.
        call("rechargeProtoLoad", "cb", "{\"401\":990,\"101\":990}");
        call("pay", "pcb", order(5000001, "999"));
        assertTrue(PribeVelGame.getInstance().getLastCharge().toString().contains("productId=com.pid.401,"));
        // without an id from 400 to 1199 (601 is skipped), one from 100 to 199
        Gloable.rechargeProto.clear();
        call("rechargeProtoLoad", "cb", "{\"601\":990,\"101\":990,\"401\":500}");
        call("pay", "pcb", order(6000000, "999"));
        assertTrue(PribeVelGame.getInstance().getLastCharge().toString().contains("productId=com.pid.101,"));
    }

    @Test
    public void rechargeCompletedReportsTheChargeSuccessEvent() throws Exception {
        start();
        call("rechargeCompleted", "cb", "{\"order_id\":\"o1\"}");
        assertEquals("charge_success", AdjustTracker.RECORDED.get(AdjustTracker.RECORDED.size() - 1));
    }
}
