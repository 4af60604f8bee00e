/*
 * One cart line that Gson fills. It is mutable, so a displayed cart can be updated in place
 * through setQuantity or the one-step helpers.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

/**
 * One cart line. price is the unit price of the spec (product).
 */
public class CartItem {

	/**
	 * cartId names this line in the cart, productId the chosen spec (GoodsSpec's id), and goodsId
	 * the goods it belongs to.
	 */
	@SerializedName("cartId")
	private long cartId;
	@SerializedName("productId")
	private long productId;
	@SerializedName("goodsId")
	private long goodsId;
	@SerializedName("goodsName")
	private String goodsName;
	@SerializedName("productName")
	private String productName;
	/**
	 * Held as a double, so sums of several prices can show binary rounding; for example, 0.1 + 0.2
	 * gives 0.30000000000000004.
	 */
	@SerializedName("price")
	private double price;
	@SerializedName("quantity")
	private int quantity;
	@SerializedName("url")
	private String url;

	public long getCartId() {
		return cartId;
	}

	public void setCartId(long cartId) {
		this.cartId = cartId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Local change after the server accepted one more.
	 */
	public void quantityIncrease() {
		// Steps up by exactly one, so 2 becomes 3.
		quantity++;
	}

	/**
	 * Local change after the server accepted one less.
	 */
	public void quantityReduce() {
		// Steps down by exactly one and nothing here checks the result, so 1 becomes 0.
		quantity--;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
