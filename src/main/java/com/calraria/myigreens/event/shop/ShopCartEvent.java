/*
 * Event describing changes to shopping cart entries as an array of items, each pairing a cart item
 * id with one of the COMMAND_ codes. Unlike the other events it has public constructors and no
 * static helper, so callers construct it and then call post themselves.
 */
package com.calraria.myigreens.event.shop;

import com.calraria.myigreens.event.BaseEvent;

public class ShopCartEvent extends BaseEvent {

    public static final int COMMAND_GOODS_ADDED = 1;
    public static final int COMMAND_GOODS_REMOVED = 2;
    public static final int COMMAND_GOODS_QUANTITY = 3;
    public static final int COMMAND_GOODS_MOVE_TO_ORDER=4;


    private ShopCartItem[] items;

    /**
     * Builds one item per id, all sharing the same command. For example, ids {7, 9} with command 2
     * give two items (7, 2) and (9, 2). An empty array gives an empty item list.
     */
    public ShopCartEvent(long[] cardsId, int command) {
        ShopCartItem[] items = new ShopCartItem[cardsId.length];
        int size = cardsId.length;
        for (int i = 0; i < size; i++) {
            items[i] = new ShopCartItem(cardsId[i], command);
        }
        this.items = items;
    }

    /**
     * Keeps the varargs array as passed, so each item can carry its own command.
     */
    public ShopCartEvent(ShopCartItem... items) {
        this.items = items;
    }

    public ShopCartItem[] getItems() {
        return items;
    }

    /**
     * One cart entry change. goodsCartItemId holds the cart item's id, and command holds one of
     * the COMMAND_ constants of the outer class.
     */
    public static class ShopCartItem {

        private long goodsCartItemId;
        private int command;

        public ShopCartItem(long goodsCartItemId, int command) {
            this.goodsCartItemId = goodsCartItemId;
            this.command = command;
        }

        public long getGoodsCartItemId() {
            return goodsCartItemId;
        }

        public int getCommand() {
            return command;
        }
    }

}
