/*
 * Event carrying an order id and its new status code, created and posted only through the static
 * post method.
 */
package com.calraria.myigreens.event.shop;

import com.calraria.myigreens.event.BaseEvent;

public class OrderStatusChangedEvent extends BaseEvent {

    private long orderId;
    private int status;

    private OrderStatusChangedEvent(long orderId, int status) {
        this.orderId = orderId;
        this.status = status;
    }

    /**
     * Each call builds a new immutable event and posts it non-sticky. Subscribers read the values
     * through the two getters.
     */
    public static void post(long orderId, int status) {
        OrderStatusChangedEvent event = new OrderStatusChangedEvent(orderId, status);
        event.post();
    }

    public long getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }
}
