// Stands in for the backend's shop/* endpoints (home modules, categories, goods and specs with
// stock, points goods, coupons, cart lines, addresses, couriers, order quote and creation, order
// states, logistics, payment notify callbacks) of the replacement server.
package backend;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Fail;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import backend.Store.Address;
import backend.Store.CartLine;
import backend.Store.Coupon;
import backend.Store.Courier;
import backend.Store.Goods;
import backend.Store.Member;
import backend.Store.Order;
import backend.Store.OrderLine;
import backend.Store.Spec;

import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.Store.map;

final class ShopApi {

	static final String[] STATUS = { "", "待付款", "待发货", "待收货", "", "已完成", "已取消" };

	static void routes(BackendServer s) {
		s.on("/shop/goods/getGoodsHome.intf", r -> {
			List<Object> l = new ArrayList<>();
			for (Store.HomeModule h : r.st.homeModules) {
				List<Object> goods = new ArrayList<>(), banners = new ArrayList<>();
				for (long id : h.goodsIds)
					goods.add(summary(r.st, r.st.goods(id)));
				for (long id : h.bannerIds)
					banners.add(banner(r.st, r.st.banner(id)));
				l.add(map("tagId", h.tagId, "tagName", h.tagName, "showType", h.showType, "goodsList", goods,
						"bannerList", banners));
			}
			Map<String, Object> res = ok();
			res.put("tagsList", l);
			return res;
		});
		s.on("/shop/goods/getGoodsCat.intf", r -> {
			long parent = r.optLong("goodsCatId") == null ? 0 : r.needLong("goodsCatId");
			List<Object> l = new ArrayList<>();
			for (Store.Category c : r.st.categories)
				if (c.parentId == parent)
					l.add(map("id", c.id, "name", c.name, "iconUrl", r.st.abs(c.iconUrl)));
			Map<String, Object> res = ok();
			res.put("categoryList", l);
			return res;
		});
		s.on("/shop/goods/getCatGoods.intf", r -> goodsPage(r, "goodsList", inCategory(r.st, r.needLong("goodsCatId"))));
		s.on("/shop/goods/searchGoods.intf", r -> {
			String key = r.need("keyWord").trim().toLowerCase();
			List<Goods> l = new ArrayList<>();
			for (Goods g : inCategory(r.st, r.optLong("goodsCatId")))
				if (g.name.toLowerCase().contains(key))
					l.add(g);
			return goodsPage(r, "goodsList", l);
		});
		s.on("/shop/goods/getGoodsTag.intf", r -> {
			for (Store.HomeModule h : r.st.homeModules)
				if (h.tagId == r.needLong("tagId"))
					return group(r, h.tagName, h.richContent, h.goodsIds);
			throw new Fail(-15, "没有该分组");
		});
		s.on("/shop/goods/getGoodList.intf", r -> {
			Store.Banner b = r.st.banner(r.needLong("bannerId"));
			if (b == null)
				throw new Fail(-15, "没有该分组");
			return group(r, b.title, b.richContent, b.goodsIds);
		});
		s.on("/shop/goods/getGoodsInfo.intf", r -> detail(r, goods(r)));
		s.on("/shop/pointGoods/getPointGoods.intf", r -> {
			List<Goods> l = new ArrayList<>();
			for (Goods g : r.st.goods)
				if (g.settingId > 0)
					l.add(g);
			return goodsPage(r, "pointGoodsList", l);
		});
		s.on("/shop/pointGoods/getPointGoodsInfo.intf", r -> {
			Goods g = goods(r);
			if (g.settingId == 0 || (r.optLong("settingId") != null && r.needLong("settingId") != g.settingId))
				throw new Fail(-15, "该商品不能积分兑换");
			return detail(r, g);
		});
		s.on("/page/goods.html", r -> new Raw("text/html; charset=UTF-8",
				("<html><body>" + goods(r).detail + "</body></html>").getBytes("UTF-8")));

		// coupons
		s.on("/shop/goods/getBonus.intf", r -> {
			Member me = r.me();
			return page(ok(), "bonusList", r.st.coupons, r.page(), c -> coupon(c, status(me, c)));
		});
		s.on("/shop/goods/getUseBonus.intf", r -> {
			Member me = r.me();
			double price = Double.parseDouble(r.need("orderPrice"));
			List<Coupon> l = new ArrayList<>();
			for (Coupon c : r.st.coupons)
				if (status(me, c) == 1 && c.minGoodsAmount <= price)
					l.add(c);
			return page(ok(), "bonusList", l, r.page(), c -> coupon(c, 1));
		});
		s.on("/shop/goods/addMemberBonus.intf", r -> {
			Member me = r.me();
			Coupon c = r.st.coupon(r.needLong("bonusId"));
			if (c == null || status(me, c) == 3)
				throw new Fail(-6, "优惠券已过期");
			if (me.bonus.containsKey(c.bonusId))
				throw new Fail(-6, "已经领取过了");
			me.bonus.put(c.bonusId, 1);
			return ok();
		});

		// cart
		s.on("/shop/cart/getCount.intf", r -> {
			Map<String, Object> res = ok();
			res.put("count", r.st.cartCount(r.me().memberId));
			return res;
		});
		s.on("/shop/cart/addProduct.intf", r -> {
			addToCart(r.st, r.me(), r.needLong("productId"), r.intOr("quantity", 1), r.flag("exchange"));
			return ok();
		});
		s.on("/shop/cart/getCartGoods.intf", r -> {
			Member me = r.me();
			List<Object> l = new ArrayList<>();
			for (int i = r.st.cart.size() - 1; i >= 0; i--) {
				CartLine c = r.st.cart.get(i);
				if (c.memberId != me.memberId)
					continue;
				Goods g = r.st.goodsOf(c.productId);
				Spec sp = r.st.spec(c.productId);
				l.add(map("cartId", c.cartId, "productId", c.productId, "goodsId", g.goodsId, "goodsName", g.name,
						"productName", sp.name, "price", sp.price, "quantity", c.quantity, "url",
						r.st.abs(sp.imgUrl != null ? sp.imgUrl : g.imgUrl), "exchange", c.exchange ? 1 : 0));
			}
			Map<String, Object> res = ok();
			res.put("cartList", l);
			return res;
		});
		// update (absolute quantity) or delete one cart line
		s.on("/shop/cart/getGoods.intf", r -> {
			Member me = r.me();
			long id = r.needLong("cartId");
			CartLine c = Store.find(r.st.cart, x -> x.cartId == id && x.memberId == me.memberId);
			if (c == null)
				throw new Fail(-15, "购物车里没有该商品");
			int q = r.intOr("quantity", 0);
			if ("del".equals(r.opt("operator")) || q <= 0) {
				r.st.cart.remove(c);
			} else {
				if (q > r.st.spec(c.productId).stock)
					throw new Fail(-6, "库存不足");
				c.quantity = q;
			}
			return ok();
		});
		s.on("/shop/order/buyAgain.intf", r -> {
			Order o = r.st.order(r.needLong("orderId"));
			Member me = r.viewer() != null ? r.viewer() : o == null ? null : r.st.member(o.memberId);
			if (o == null || o.memberId != me.memberId)
				throw new Fail(-15, "订单不存在");
			for (OrderLine l : o.lines)
				addToCart(r.st, me, l.productId, l.quantity, false);
			return ok();
		});

		// addresses and couriers
		s.on("/shop/address/getAddress.intf", r -> {
			Member me = r.me();
			List<Object> l = new ArrayList<>();
			for (Address a : r.st.addresses)
				if (a.memberId == me.memberId)
					l.add(a.defaultAddr == 1 ? 0 : l.size(), address(a));
			Map<String, Object> res = ok();
			res.put("addressList", l);
			return res;
		});
		// create (no addressId) or update the fields sent; defaultAddr=1 clears the other defaults
		s.on("/shop/address/updateAddress.intf", r -> {
			Member me = r.me();
			Address a = r.optLong("addressId") == null ? null : address(r.st, me, r.needLong("addressId"));
			boolean created = a == null;
			if (created) {
				a = new Address();
				a.addressId = r.st.newId();
				a.memberId = me.memberId;
				a.name = r.need("name");
				a.mobile = r.need("mobile");
				a.addr = r.need("addr");
				a.defaultAddr = defaultOf(r.st, me) == null ? 1 : 0;
				r.st.addresses.add(a);
			}
			for (String k : new String[] { "name", "mobile", "provinceName", "cityName", "regionName", "addr" })
				if (r.opt(k) != null)
					Address.class.getField(k).set(a, r.opt(k));
			for (String k : new String[] { "provinceId", "cityId", "regionId" })
				if (r.optInt(k) != null)
					Address.class.getField(k).set(a, r.optInt(k));
			if (r.flag("defaultAddr")) {
				for (Address x : r.st.addresses)
					if (x.memberId == me.memberId)
						x.defaultAddr = 0;
				a.defaultAddr = 1;
			} else if (r.opt("defaultAddr") != null && !created) {
				a.defaultAddr = 0;
			}
			Map<String, Object> res = ok();
			res.put("addressId", a.addressId);
			return res;
		});
		s.on("/shop/address/delAddress.intf", r -> {
			Member me = r.me();
			Address a = address(r.st, me, r.needLong("addressId"));
			r.st.addresses.remove(a);
			for (Address x : r.st.addresses)
				if (a.defaultAddr == 1 && x.memberId == me.memberId) {
					x.defaultAddr = 1;
					break;
				}
			return ok();
		});
		s.on("/shop/order/dlyInfo.intf", r -> {
			Long id = r.optLong("addressId");
			Address a = Store.find(r.st.addresses, x -> id != null && x.addressId == id);
			List<Object> l = new ArrayList<>();
			for (Courier c : r.st.couriers)
				if (a == null || delivers(c, a))
					l.add(map("expressId", c.expressId, "expressName", c.expressName));
			Map<String, Object> res = ok();
			res.put("expressList", l);
			return res;
		});

		// orders
		s.on("/shop/order/confirmOrder.intf", r -> {
			Member me = r.me();
			Quote q = quote(r.st, me, r.flag("integral"), r.optLong("productId"), r.intOr("quantity", 1), r.opt("cartIds"),
					r.optLong("addressId"), r.optLong("expressId"), r.optLong("bonusId"));
			Map<String, Object> res = ok();
			res.put("order", map("cartIds", r.opt("cartIds"), "quantity", q.quantity, "orderPrice", q.orderPrice,
					"expressPrice", q.expressPrice, "totalPrice", q.total, "bonusTitle", q.bonusTitle, "discountPrice",
					q.discount, "expressName", q.courier == null ? null : q.courier.expressName, "expressId",
					q.courier == null ? null : q.courier.expressId, "bonusNum", q.bonusNum, "bonusId",
					q.coupon == null ? 0 : q.coupon.bonusId, "payStatus", false, "totalPoint", q.points, "integral",
					q.exchange ? 1 : 0, "anonymous", false, "needInvoice", false));
			res.put("goodsList", goodsList(r.st, q.lines));
			res.put("receiptAddress", q.address == null ? null : receipt(q.address));
			return res;
		});
		s.on("/shop/order/createOrder.intf", r -> {
			Member me = r.me();
			Quote q = quote(r.st, me, r.flag("exchange"), r.optLong("productId"), r.intOr("quantity", 1), r.opt("cartIds"),
					r.optLong("addressId"), r.optLong("shippingId"), r.optLong("bonusId"));
			if (q.address == null)
				throw new Fail(-15, "请选择收货地址");
			Order o = create(r.st, me, q, System.currentTimeMillis());
			o.remark = r.opt("remark");
			o.anonymous = r.flag("anonymous");
			o.receiptName = r.opt("receiptName");
			Map<String, Object> res = ok();
			res.put("orderId", o.orderId);
			res.put("orderNo", o.orderNo);
			return res;
		});
		s.on("/shop/order/getOrder.intf", r -> {
			Member me = r.me();
			int status = r.intOr("status", 0);
			List<Order> l = new ArrayList<>();
			for (Order o : r.st.orders)
				if (o.memberId == me.memberId && !o.deleted && (expire(r.st, o).status == status || status == 0))
					l.add(o);
			l.sort(Comparator.comparingLong((Order o) -> o.createTime).reversed());
			return page(ok(), "orderList", l, r.page(), o -> order(r.st, o));
		});
		s.on("/shop/order/getOrderInfo.intf", r -> {
			Order o = own(r);
			Map<String, Object> v = order(r.st, o);
			v.putAll(map("receiptAddress", receipt(o.address), "orderPrice", o.orderPrice, "totalPoint", o.totalPoint,
					"bonusTitle", o.bonusTitle, "discountPrice", o.discount, "remarks", o.remark, "anonymous", o.anonymous,
					"needInvoice", o.receiptName != null, "invoiceTitle", o.receiptName, "payStatus", o.payStatus,
					"expressId", o.expressId, "expressName", o.expressName, "payTypeName", o.payTypeName, "hotLine",
					r.st.settings.hotLine, "expressCode", o.expressCode, "expressNo", o.expressNo, "integral",
					o.exchange ? 1 : 0));
			Map<String, Object> res = ok();
			res.put("order", v);
			return res;
		});
		s.on("/shop/order/cancelOrder.intf", r -> {
			Order o = own(r);
			if (o.status != 1)
				throw new Fail(-6, "订单状态已改变");
			cancel(r.st, o);
			return ok();
		});
		s.on("/shop/order/confirmReceipt.intf", r -> {
			Order o = own(r);
			if (o.status != 3)
				throw new Fail(-6, "订单状态已改变");
			o.status = 5;
			trace(o, "已签收，签收人：本人", System.currentTimeMillis());
			return ok();
		});
		s.on("/shop/order/remindOrder.intf", r -> {
			Order o = own(r);
			if (o.status != 2)
				throw new Fail(-6, "订单状态已改变");
			o.remindCount++;
			return ok();
		});
		s.on("/shop/order/delOrder.intf", r -> {
			Order o = own(r);
			if (o.status != 5 && o.status != 6)
				throw new Fail(-6, "订单未完成，不能删除");
			o.deleted = true;
			return ok();
		});
		s.on("/shop/order/expressInfo.intf", r -> {
			for (Order o : r.st.orders)
				if (o.expressNo != null && o.expressNo.equals(r.opt("logisticCode"))
						&& (r.opt("shipperCode") == null || r.opt("shipperCode").equals(o.expressCode))) {
					Map<String, Object> res = ok();
					res.put("expressList", map("logisicCode", o.expressNo, "expressName", o.expressName, "expressStatic",
							o.status == 5 ? "已签收" : "运输中", "tracesList", o.traces));
					return res;
				}
			throw new Fail(-15, "暂无物流信息");
		});
		// payment notify callbacks (server to server): the unpaid order becomes paid (status 2)
		s.on("/shop/order/notifyAlipay.intf", r -> {
			String st = r.opt("trade_status");
			boolean done = (st == null || st.startsWith("TRADE_S") || st.equals("TRADE_FINISHED"))
					&& pay(r.st, r.opt("out_trade_no"), r.opt("total_amount"), 1, "支付宝");
			return new Raw("text/plain", (done ? "success" : "fail").getBytes());
		});
		s.on("/shop/order/returnPayStatus.intf", r -> {
			String xml = new String(r.body, "UTF-8");
			boolean done = xml.contains("SUCCESS")
					&& pay(r.st, xmlValue(xml, "out_trade_no"), xmlValue(xml, "total_fee"), 100, "微信支付");
			return new Raw("text/xml", ("<xml><return_code><![CDATA[" + (done ? "SUCCESS" : "FAIL")
					+ "]]></return_code></xml>").getBytes());
		});
	}

	// ---- goods

	static Map<String, Object> summary(Store st, Goods g) {
		return map("id", g.goodsId, "name", g.name, "imgUrl", st.abs(g.imgUrl), "price", g.price, "marketPrice",
				g.marketPrice, "scoreCount", g.point, "scoreGoodsId", g.settingId);
	}

	static Map<String, Object> banner(Store st, Store.Banner b) {
		return map("bannerId", b.bannerId, "category", b.category, "bindContentId", b.bindContentId, "title", b.title,
				"imageUrl", st.abs(b.imageUrl), "content", b.content, "viewUrl", st.abs(b.viewUrl));
	}

	private static Goods goods(Req r) {
		Goods g = r.st.goods(r.needLong("goodsId"));
		if (g == null)
			throw new Fail(-15, "商品不存在");
		return g;
	}

	private static Object detail(Req r, Goods g) {
		List<Object> specs = new ArrayList<>();
		int remain = 0;
		for (Spec s : g.specs) {
			remain += s.stock;
			specs.add(map("id", s.productId, "name", s.name, "price", s.price, "point", s.point > 0 ? s.point : null, "enableStore", s.stock,
					"imgUrl", r.st.abs(s.imgUrl != null ? s.imgUrl : g.imgUrl)));
		}
		Map<String, Object> res = ok();
		res.put("goods", map("goodsId", g.goodsId, "goodsName", g.name, "goodDetailUrl",
				r.st.abs("/page/goods.html?goodsId=" + g.goodsId), "shareTitle", g.shareTitle, "shareDescribe",
				g.shareDescribe, "point", g.point, "remainCount", remain, "exchangeMaxCount", g.exchangeMaxCount,
				"goodsSpecs", specs));
		return res;
	}

	/** Goods of a category and its sub-categories (all goods for null). */
	private static List<Goods> inCategory(Store st, Long catId) {
		if (catId != null && catId == 0)
			catId = null;
		List<Goods> l = new ArrayList<>();
		for (Goods g : st.goods) {
			boolean in = catId == null || g.catId == catId;
			for (Store.Category c : st.categories)
				in |= c.id == g.catId && catId != null && c.parentId == catId;
			if (in)
				l.add(g);
		}
		return l;
	}

	private static Object goodsPage(Req r, String key, List<Goods> l) {
		return page(ok(), key, l, r.page(), g -> summary(r.st, g));
	}

	private static Object group(Req r, String title, String rich, List<Long> ids) {
		List<Goods> l = new ArrayList<>();
		for (long id : ids)
			l.add(r.st.goods(id));
		Map<String, Object> res = ok();
		res.put("title", title);
		res.put("richContent", rich);
		return page(res, "goodsList", l, r.page(), g -> summary(r.st, g));
	}

	// ---- coupons, cart, addresses

	/** 1 usable, 2 not received, 3 expired, 4 used */
	static int status(Member m, Coupon c) {
		Integer s = m.bonus.get(c.bonusId);
		if (s != null && s == 4)
			return 4;
		if (c.endDate != null && c.endDate.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0)
			return 3;
		return s == null ? 2 : 1;
	}

	private static Map<String, Object> coupon(Coupon c, int status) {
		return map("bonusId", c.bonusId, "bonusName", c.bonusName, "userEndDate", c.endDate, "bonusMoney", c.bonusMoney,
				"minGoodsAmount", c.minGoodsAmount, "bonusStatus", status);
	}

	static void addToCart(Store st, Member me, long productId, int quantity, boolean exchange) {
		Spec sp = st.spec(productId);
		if (sp == null)
			throw new Fail(-15, "商品不存在");
		CartLine line = Store.find(st.cart,
				c -> c.memberId == me.memberId && c.productId == productId && c.exchange == exchange);
		int q = quantity + (line == null ? 0 : line.quantity);
		if (quantity < 1 || q > sp.stock)
			throw new Fail(-6, "库存不足");
		if (line == null) {
			line = new CartLine();
			line.cartId = st.newId();
			line.memberId = me.memberId;
			line.productId = productId;
			line.exchange = exchange;
			st.cart.add(line);
		}
		line.quantity = q;
	}

	private static Address address(Store st, Member me, long id) {
		Address a = Store.find(st.addresses, x -> x.addressId == id && x.memberId == me.memberId);
		if (a == null)
			throw new Fail(-15, "地址不存在");
		return a;
	}

	private static Address defaultOf(Store st, Member me) {
		Address first = null;
		for (Address a : st.addresses)
			if (a.memberId == me.memberId) {
				if (a.defaultAddr == 1)
					return a;
				if (first == null)
					first = a;
			}
		return first;
	}

	private static Map<String, Object> address(Address a) {
		return map("addressId", a.addressId, "name", a.name, "mobile", a.mobile, "provinceId", a.provinceId,
				"provinceName", a.provinceName, "cityId", a.cityId, "cityName", a.cityName, "regionId", a.regionId,
				"regionName", a.regionName, "address", a.addr, "defaultAddr", a.defaultAddr);
	}

	private static Map<String, Object> receipt(Address a) {
		return map("addressId", a.addressId, "name", a.name, "mobile", a.mobile, "area",
				(a.provinceName == null ? "" : a.provinceName) + (a.cityName == null ? "" : a.cityName)
						+ (a.regionName == null ? "" : a.regionName),
				"address", a.addr);
	}

	private static boolean delivers(Courier c, Address a) {
		return c.provinceIds.isEmpty() || c.provinceIds.contains(a.provinceId);
	}

	// ---- orders

	static class Quote {
		List<OrderLine> lines = new ArrayList<>();
		List<CartLine> cartLines = new ArrayList<>();
		Address address;
		Courier courier;
		Coupon coupon;
		String bonusTitle;
		double orderPrice, expressPrice, discount, total;
		int points, quantity, bonusNum;
		boolean exchange;
	}

	/** Prices an order: goods (buy-now product or cart lines), address, courier, coupon, points. */
	static Quote quote(Store st, Member me, boolean exchange, Long productId, int quantity, String cartIds,
			Long addressId, Long expressId, Long bonusId) {
		Quote q = new Quote();
		q.exchange = exchange;
		if (productId != null) {
			q.lines.add(line(st, productId, quantity, exchange));
		} else if (cartIds != null) {
			for (String id : cartIds.split(",")) {
				CartLine c = Store.find(st.cart,
						x -> x.memberId == me.memberId && String.valueOf(x.cartId).equals(id.trim()));
				if (c == null)
					throw new Fail(-15, "购物车里没有该商品");
				q.cartLines.add(c);
				q.lines.add(line(st, c.productId, c.quantity, exchange));
			}
		}
		if (q.lines.isEmpty())
			throw new Fail(-15, "没有要购买的商品");
		for (OrderLine l : q.lines) {
			q.quantity += l.quantity;
			q.orderPrice += exchange ? 0 : l.price * l.quantity;
			q.points += exchange ? l.point * l.quantity : 0;
		}
		q.address = addressId != null ? address(st, me, addressId) : defaultOf(st, me);
		if (expressId != null) {
			q.courier = st.courier(expressId);
			if (q.courier == null || (q.address != null && !delivers(q.courier, q.address)))
				throw new Fail(-15, "该快递不配送此地址");
		} else {
			for (Courier c : st.couriers)
				if (q.courier == null && (q.address == null || delivers(c, q.address)))
					q.courier = c;
		}
		boolean free = exchange || q.courier == null
				|| (st.settings.freeShippingOver > 0 && q.orderPrice >= st.settings.freeShippingOver);
		q.expressPrice = free ? 0 : q.courier.price;
		for (Coupon c : st.coupons)
			if (!exchange && status(me, c) == 1 && c.minGoodsAmount <= q.orderPrice)
				q.bonusNum++;
		if (bonusId != null && bonusId > 0) {
			q.coupon = st.coupon(bonusId);
			if (exchange || q.coupon == null || status(me, q.coupon) != 1 || q.coupon.minGoodsAmount > q.orderPrice)
				throw new Fail(-6, "优惠券不可用");
			q.discount = Math.min(q.coupon.bonusMoney, q.orderPrice);
		}
		q.bonusTitle = q.coupon != null ? q.coupon.bonusName : q.bonusNum > 0 ? q.bonusNum + "张可用" : "无可用优惠券";
		q.orderPrice = round(q.orderPrice);
		q.total = round(q.orderPrice - q.discount + q.expressPrice);
		return q;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static OrderLine line(Store st, long productId, int quantity, boolean exchange) {
		Goods g = st.goodsOf(productId);
		Spec sp = st.spec(productId);
		if (g == null)
			throw new Fail(-15, "商品不存在");
		if (quantity < 1 || quantity > sp.stock)
			throw new Fail(-6, g.name + " 库存不足");
		if (exchange && (g.settingId == 0 || quantity > g.exchangeMaxCount))
			throw new Fail(-6, "最大兑换数量为" + g.exchangeMaxCount);
		OrderLine l = new OrderLine();
		l.goodsId = g.goodsId;
		l.productId = productId;
		l.goodsName = g.name;
		l.productName = sp.name;
		l.url = sp.imgUrl != null ? sp.imgUrl : g.imgUrl;
		l.price = sp.price;
		l.marketPrice = g.marketPrice;
		l.point = !exchange ? 0 : sp.point > 0 ? sp.point : g.point;
		l.quantity = quantity;
		return l;
	}

	/** Makes the quoted order: takes the stock, the cart lines, the coupon and the points. */
	static Order create(Store st, Member me, Quote q, long now) {
		if (q.points > me.integral)
			throw new Fail(-6, "积分不足");
		Order o = new Order();
		o.orderId = st.newId();
		o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + o.orderId;
		o.memberId = me.memberId;
		o.createTime = now;
		o.payDeadline = now + st.settings.payMinutes * 60000L;
		o.lines = q.lines;
		o.quantity = q.quantity;
		o.address = new Gson().fromJson(new Gson().toJson(q.address), Address.class);// a copy
		if (q.courier != null) {
			o.expressId = q.courier.expressId;
			o.expressName = q.courier.expressName;
			o.expressCode = q.courier.code;
		}
		o.orderPrice = q.orderPrice;
		o.expressPrice = q.expressPrice;
		o.discount = q.discount;
		o.totalPrice = q.total;
		o.totalPoint = q.points;
		o.exchange = q.exchange;
		o.bonusId = q.coupon == null ? null : q.coupon.bonusId;
		o.bonusTitle = q.coupon == null ? null : q.coupon.bonusName;
		for (OrderLine l : q.lines)
			st.spec(l.productId).stock -= l.quantity;
		st.cart.removeAll(q.cartLines);
		if (q.coupon != null)
			me.bonus.put(q.coupon.bonusId, 4);
		me.integral -= q.points;
		o.status = 1;
		if (o.totalPrice <= 0)
			paid(o, o.exchange ? "积分兑换" : "无需支付");
		st.orders.add(o);
		return o;
	}

	static void seedOrder(Store st, Store.SeedOrder so, long time) {
		Member me = st.member(so.memberId);
		Order o = create(st, me, quote(st, me, false, so.productId, so.quantity, null, so.addressId, so.expressId, null),
				time);
		if (so.status >= 2 && o.status == 1)
			paid(o, "支付宝");
		if (so.status >= 3) {
			ship(st, o, so.expressNo);
			o.traces.clear();
			trace(o, "卖家已发货", time + 1800000L);
			st.messages.get(st.messages.size() - 1).time = time + 1800000L;
			for (int i = 0; i < so.traces.size(); i++)
				trace(o, so.traces.get(i), time + (i + 1) * 3600000L);
		}
		if (so.status == 5)
			o.status = 5;
		if (so.status == 6)
			cancel(st, o);
	}

	private static Order own(Req r) {
		Member me = r.me();
		Order o = r.st.order(r.needLong("orderId"));
		if (o == null || o.memberId != me.memberId || o.deleted)
			throw new Fail(-15, "订单不存在");
		return expire(r.st, o);
	}

	/** An unpaid order past its payment time closes. */
	static Order expire(Store st, Order o) {
		if (o.status == 1 && System.currentTimeMillis() > o.payDeadline)
			cancel(st, o);
		return o;
	}

	static void cancel(Store st, Order o) {
		o.status = 6;
		for (OrderLine l : o.lines)
			if (st.spec(l.productId) != null)
				st.spec(l.productId).stock += l.quantity;
		Member m = st.member(o.memberId);
		if (o.bonusId != null)
			m.bonus.put(o.bonusId, 1);
		m.integral += o.totalPoint;
	}

	/** The notified trade number is the orderId (as the app sends it) or the orderNo; a sent amount must match. */
	static boolean pay(Store st, String tradeNo, String amount, int unitsPerYuan, String payType) {
		Order o = Store.find(st.orders, x -> x.orderNo.equals(tradeNo) || String.valueOf(x.orderId).equals(tradeNo));
		if (o == null || expire(st, o).status != 1)
			return false;
		if (amount != null && !amount.isEmpty() && Math.abs(Double.parseDouble(amount) / unitsPerYuan - o.totalPrice) > 0.001)
			return false;
		paid(o, payType);
		return true;
	}

	private static void paid(Order o, String payType) {
		o.status = 2;
		o.payStatus = true;
		o.payTypeName = payType;
	}

	static void ship(Store st, Order o, String expressNo) {
		if (o.status != 2)
			throw new IllegalStateException("order " + o.orderId + " is not waiting to ship");
		o.status = 3;
		o.expressNo = expressNo != null ? expressNo : "SF" + o.orderNo;
		if (o.expressCode == null) {
			o.expressCode = st.couriers.get(0).code;
			o.expressName = st.couriers.get(0).expressName;
		}
		trace(o, "卖家已发货，" + o.expressName + " 运单号 " + o.expressNo, System.currentTimeMillis());
		st.message(o.memberId, 4, 0, "订单已发货", "您的订单 " + o.orderNo + " 已发货，" + o.expressName + " " + o.expressNo)
				.msgXtType = 1;
	}

	static void trace(Order o, String station, long time) {
		Store.Trace t = new Store.Trace();
		t.acceptStation = station;
		t.acceptTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		o.traces.add(0, t);
	}

	private static List<Object> goodsList(Store st, List<OrderLine> lines) {
		List<Object> l = new ArrayList<>();
		for (OrderLine x : lines)
			l.add(map("goodsId", x.goodsId, "goodsName", x.goodsName, "productName", x.productName, "price", x.price,
					"marketPrice", x.marketPrice, "point", x.point, "quantity", x.quantity, "url", st.abs(x.url)));
		return l;
	}

	/** ShopOrder */
	private static Map<String, Object> order(Store st, Order o) {
		return map("orderId", o.orderId, "orderNo", o.orderNo, "orderStatus", o.status, "statusName", STATUS[o.status],
				"createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.createTime)), "goodsList",
				goodsList(st, o.lines), "quantity", o.quantity, "totalPrice", o.totalPrice, "expressPrice",
				o.expressPrice, "timeLeft",
				o.status == 1 ? (int) Math.max(0, (o.payDeadline - System.currentTimeMillis()) / 1000) : 0);
	}

	private static String xmlValue(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?([^<\\]]*)").matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
