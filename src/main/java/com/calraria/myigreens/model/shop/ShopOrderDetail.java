/*
 * Reads the detail of one order on top of the confirm-summary fields it inherits, adding status,
 * address, goods, invoice, pay type and express tracking data. Fields have getters only, so an
 * instance is filled by Gson alone; timeLeft with timeLeftRefer gives the remaining pay time the
 * same way as in ShopOrder.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Order detail. Prices, quantity, coupon title ("bonusTitle"), express name, pay status,
 * anonymous, needInvoice and totalPoint are the keys of OrderConfirmSummary, read from the same
 * "order" object.
 */
public class ShopOrderDetail extends OrderConfirmSummary {

	private static final long serialVersionUID = -6594871524130861307L;

	@SerializedName("orderNo")
	private String orderNo;
	@SerializedName("orderStatus")
	private int orderStatus;
	@SerializedName("receiptAddress")
	private OrderConfirmAddress receiptAddress;
	@SerializedName("goodsList")
	private List<OrderGoods> goodsList;
	/**
	 * Either key fills this field; when written out, the key is "remarks".
	 */
	@SerializedName(value = "remarks", alternate = {"remark"})
	private String remarks;
	/**
	 * The invoice title may arrive as receiptName, the same name MakeOrderInfo uses for the field
	 * sent when ordering.
	 */
	@SerializedName(value = "invoiceTitle", alternate = {"receiptName"})
	private String invoiceTitle;
	@SerializedName("payTypeName")
	private String payTypeName;
	@SerializedName("hotLine")
	private String hotLine;
	// 快递公司编码 (shipperCode)
	@SerializedName("expressCode")
	private String expressCode;
	// 快递单号 (logisticCode)
	@SerializedName("expressNo")
	private String expressNo;
	/**
	 * Seconds left to pay, counted from timeLeftRefer.
	 */
	@SerializedName("timeLeft")
	private int timeLeft;

	/**
	 * System.nanoTime() when this object was made (parsed); transient, so Gson leaves it alone.
	 */
	private transient long timeLeftRefer = System.nanoTime();

	public String getOrderNo() {
		return orderNo;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public OrderConfirmAddress getReceiptAddress() {
		return receiptAddress;
	}

	public List<OrderGoods> getGoodsList() {
		return goodsList;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public String getHotLine() {
		return hotLine;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	/**
	 * Taken when the object was constructed, so with 600 s left read 45 s ago the remaining time
	 * is 600 - 45 = 555 s.
	 */
	public long getTimeLeftReferSystemNanoTime() {
		return timeLeftRefer;
	}

}
