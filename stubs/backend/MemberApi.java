// Stands in for the backend's sys/*, member/* and wallpaper/* endpoints (SMS login, members and
// profiles, third-party binding, messages and read flags, customer-service threads, banners, dict,
// app version, feedback, shares) of the replacement server.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Chat;
import backend.Store.Member;
import backend.Store.Message;

import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.Store.map;

final class MemberApi {

	private static final SecureRandom RND = new SecureRandom();

	static void routes(BackendServer s) {
		s.on("/sys/sendSMS.intf", r -> {
			String mobile = r.need("mobileNo");
			String code = String.format("%06d", RND.nextInt(1000000));
			r.st.smsCodes.put(mobile, code);
			System.out.println("[backend] SMS code for " + mobile + ": " + code);
			return ok();
		});
		// login (no memberId; registers a new number) or rebinding the member's mobile
		s.on("/sys/checkCaptcha.intf", r -> {
			String mobile = r.need("mobileNo");
			String code = r.st.smsCodes.get(mobile);
			if (code == null || !code.equals(r.opt("captcha")))
				throw new Fail(-3, "验证码错误");
			r.st.smsCodes.remove(mobile);
			Member m = Store.find(r.st.members, o -> mobile.equals(o.mobile));
			if (r.optLong("memberId") != null) {
				Member me = r.me();
				if (m != null && m != me)
					throw new Fail(-2, "该手机号已绑定其他账号");
				me.mobile = mobile;
				return ok();
			}
			if (m == null) {
				m = newMember(r.st, "绿友" + mobile.substring(Math.max(0, mobile.length() - 4)), null);
				m.mobile = mobile;
			}
			return login(r.st, m);
		});
		s.on("/member/thirdLogin.intf", r -> {
			String app = r.need("app"), openId = r.need("openId");
			Member m = Store.find(r.st.members, o -> openId.equals(o.openIds.get(app)));
			if (m != null)
				return login(r.st, m);
			m = newMember(r.st, r.opt("nickName"), r.opt("headImg"));
			m.openIds.put(app, openId);
			return login(r.st, m);
		});
		s.on("/member/bindThirdApp.intf", r -> {
			Member me = r.me();
			String app = r.need("app"), openId = r.need("openId");
			if (Store.find(r.st.members, o -> o != me && openId.equals(o.openIds.get(app))) != null)
				throw new Fail(-2, "该账号已绑定其他用户");
			me.openIds.put(app, openId);
			return ok();
		});
		s.on("/member/cancelBind.intf", r -> {
			r.me().openIds.remove(r.need("app"));
			return ok();
		});
		s.on("/member/logout.intf", r -> {
			Member me = r.me();
			r.st.tokens.values().removeIf(id -> id == me.memberId);
			return ok();
		});
		s.on("/member/getMember.intf", r -> {
			Map<String, Object> res = ok();
			res.put("member", r.st.userDetail(r.me()));
			return res;
		});
		s.on("/member/updateMember.intf", r -> {
			Member m = r.me();
			if (r.opt("headUrl") != null)
				m.headUrl = r.opt("headUrl");
			if (r.opt("nickName") != null)
				m.nickName = r.opt("nickName");
			if (r.params.containsKey("signature"))
				m.signature = r.opt("signature");
			if (r.optInt("gender") != null)
				m.gender = r.optInt("gender");
			if (r.opt("birthday") != null)
				m.birthday = r.opt("birthday");
			if (r.opt("job") != null)
				m.job = r.opt("job");
			if (r.opt("pushStatus") != null)
				m.pushStatus = r.flag("pushStatus");
			if (r.opt("province") != null) {
				m.provinceId = r.optInt("provinceId");
				m.province = r.opt("province");
				m.cityId = r.optInt("cityId");
				m.city = r.opt("city");
				m.regionId = r.optInt("regionId");
				m.region = r.opt("region");
			}
			return ok();
		});
		s.on("/member/updatePushId.intf", r -> {
			r.me().pushId = r.opt("pushId");
			return ok();
		});

		// messages
		s.on("/member/myMessage.intf", r -> {
			Member me = r.me();
			List<Object> l = new ArrayList<>();
			for (int kind = 1; kind <= 4; kind++) {
				int k = kind;
				l.add(map("type", kind, "count",
						Store.count(r.st.messages, m -> m.toMemberId == me.memberId && m.kind == k && m.readType == 0)));
			}
			l.add(map("type", 5, "count",
					Store.count(r.st.chats, c -> c.memberId == me.memberId && !c.fromMember && !c.read)));
			Map<String, Object> res = ok();
			res.put("typeList", l);
			return res;
		});
		s.on("/member/readMessage.intf", r -> {
			Member me = r.me();
			long id = r.needLong("flowId");
			Message m = Store.find(r.st.messages, x -> x.flowId == id && x.toMemberId == me.memberId);
			if (m == null)
				throw new Fail(-15, "消息不存在");
			m.readType = 1;
			return ok();
		});
		s.on("/member/receivedComments.intf", r -> messages(r, 1, "commentList"));
		s.on("/member/receivedPraise.intf", r -> messages(r, 2, "praiseList"));
		s.on("/member/newSubscriptions.intf", r -> messages(r, 3, "subscriptionsList"));
		s.on("/member/systemMessage.intf", r -> messages(r, 4, "systemMessageList"));

		// customer service: one thread per order
		s.on("/member/myCustomerServiceList.intf", r -> {
			Member me = r.me();
			List<Store.Order> threads = new ArrayList<>();
			for (Store.Order o : r.st.orders)
				if (o.memberId == me.memberId && !thread(r.st, o.orderId).isEmpty())
					threads.add(o);
			threads.sort(Comparator.comparingLong((Store.Order o) -> last(r.st, o.orderId).time).reversed());
			return page(ok(), "myCustomerServiceList", threads, r.page(), o -> {
				Chat c = last(r.st, o.orderId);
				boolean unread = Store.count(thread(r.st, o.orderId), x -> !x.fromMember && !x.read) > 0;
				return map("orderId", o.orderId, "imageUrl", r.st.abs(o.lines.get(0).url), "title",
						"订单 " + o.orderNo, "content", c.content, "createtime", Store.time(c.time), "readType",
						unread ? 0 : 1);
			});
		});
		s.on("/member/myCustomerService.intf", r -> chatPage(r, ownOrder(r, r.me())));
		s.on("/shop/order/getOrderAsk.intf", r -> {
			Store.Order o = r.st.order(r.needLong("orderId"));
			if (o == null || (r.viewer() != null && r.viewer().memberId != o.memberId))
				throw new Fail(-15, "订单不存在");
			return chatPage(r, o);
		});
		s.on("/member/readMyCustomerServiceList.intf", r -> {
			for (Chat c : thread(r.st, ownOrder(r, r.me()).orderId))
				if (!c.fromMember)
					c.read = true;
			return ok();
		});
		s.on("/shop/order/createOrderAsk.intf", r -> {
			Store.Order o = ownOrder(r, r.me());
			chat(r.st, o.memberId, o.orderId, r.need("content"), true);
			return ok();
		});

		// system
		s.on("/sys/getLoadingPic.intf", r -> {
			Store.Cover c = r.st.settings.loadingPic;
			Map<String, Object> res = ok();
			res.put("loadingPic", r.st.abs(c.loadingPic));
			res.put("mData", map("loadingPic", r.st.abs(c.loadingPic), "targetUrl", c.targetUrl, "openType", c.openType,
					"skippable", c.skippable, "time", c.time));
			return res;
		});
		s.on("/sys/getBanner.intf", r -> {
			String key = r.need("key");
			List<Object> l = new ArrayList<>();
			for (Store.Banner b : r.st.banners)
				if (key.equals(b.key))
					l.add(ShopApi.banner(r.st, b));
			Map<String, Object> res = ok();
			res.put("list", l);
			return res;
		});
		s.on("/sys/getDictInfo.intf", r -> {
			Map<String, Object> res = ok();
			res.put("maxVersion", r.st.settings.dictVersion);
			res.put("dictEntities", r.st.dict);
			return res;
		});
		s.on("/sys/saveFeedBack.intf", r -> {
			Store.Feedback f = new Store.Feedback();
			f.memberId = r.me().memberId;
			f.type = r.intOr("type", 1);
			f.clientType = r.intOr("clientType", 0);
			f.content = r.need("content");
			f.time = System.currentTimeMillis();
			r.st.feedbacks.add(f);
			return ok();
		});
		s.on("/sys/shareBack.intf", r -> {
			Member me = r.viewer();
			int type = r.intOr("type", 0);
			long id = r.needLong("typeId");
			r.st.shares.add(map("memberId", me == null ? null : me.memberId, "type", type, "typeId", id));
			// a member's first share of a content earns the share points
			if (me != null && me.shared.add(type + ":" + id))
				me.integral += r.st.settings.sharePoints;
			return ok();
		});
		s.on("/sys/checkAppVersion.intf", r -> {
			Store.Version v = r.st.settings.appVersion;
			int code = r.intOr("versionCode", 0);
			Map<String, Object> res = ok();
			res.put("data", map("flag", code < v.forceBelow ? 2 : code < v.versionCode ? 1 : 0, "version", v.version,
					"desc", v.desc, "upgradeURL", r.st.abs(v.upgradeURL)));
			return res;
		});
		s.on("/sys/getSysInfoBykey.intf", r -> {
			Map<String, String> info = r.st.sysInfo.get(r.need("infoKey"));
			if (info == null)
				throw new Fail(-15, "没有该页面");
			Map<String, Object> res = ok();
			res.put("info", info);
			return res;
		});
		s.on("/sys/getCity.intf", r -> {
			Map<String, Object> res = ok();
			res.put("cityList", r.st.cities);
			return res;
		});
		s.on("/sys/getCountryCode.intf", r -> {
			Map<String, Object> res = ok();
			res.put("countryList", r.st.countries);
			return res;
		});
		s.on("/wallpaper/getWallpaper.intf", r -> page(ok(), "wallpaperList", r.st.wallpaperGroups, r.page(), g -> {
			List<Object> l = new ArrayList<>();
			for (Store.Wallpaper w : g.wallpapers)
				l.add(map("name", w.name, "smallUrl", r.st.abs(w.smallUrl), "normalUrl", r.st.abs(w.normalUrl)));
			return map("name", g.name, "wallpapers", l);
		}));
	}

	static Member newMember(Store st, String nickName, String headUrl) {
		Member m = new Member();
		m.memberId = st.newId();
		m.nickName = nickName;
		m.headUrl = headUrl;
		st.members.add(m);
		st.giveNotices(m);
		return m;
	}

	private static Map<String, Object> login(Store st, Member m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		st.tokens.put(token, m.memberId);
		Map<String, Object> res = ok();
		res.put("memberId", m.memberId);
		res.put("token", token);
		res.put("data", st.userDetail(m));
		return res;
	}

	/** One kind of message to the caller, newest first. */
	private static Object messages(Req r, int kind, String key) {
		Member me = r.me();
		Store st = r.st;
		List<Message> l = new ArrayList<>();
		for (Message m : st.messages)
			if (m.toMemberId == me.memberId && m.kind == kind)
				l.add(m);
		l.sort(Comparator.comparingLong((Message m) -> m.time).reversed());
		return page(ok(), key, l, r.page(), m -> {
			Member from = st.member(m.fromMemberId);
			Map<String, Object> v = kind == 4 ? map("title", m.title, "msgXtType", m.msgXtType)
					: kind == 3 ? st.communityUser(from, me)
							: map("postCommentId", m.postCommentId, "memberId", from.memberId, "nickName",
									from.nickName, "headUrl", st.head(from), "byNickName", me.nickName, "postId",
									m.postId);
			if (kind == 3)// the follower: a tap opens this member's home
				v.put("byMemberId", from.memberId);
			v.put("comment", m.comment);
			v.put("releaseTime", Store.time(m.time));
			v.put("readType", m.readType);
			v.put("flowId", m.flowId);
			return v;
		});
	}

	private static Store.Order ownOrder(Req r, Member me) {
		Store.Order o = r.st.order(r.needLong("orderId"));
		if (o == null || o.memberId != me.memberId)
			throw new Fail(-15, "订单不存在");
		return o;
	}

	private static List<Chat> thread(Store st, long orderId) {
		return Store.all(st.chats, c -> c.orderId == orderId);
	}

	private static Chat last(Store st, long orderId) {
		List<Chat> l = thread(st, orderId);
		return l.get(l.size() - 1);
	}

	/** A thread's lines, newest first (page 1 is the latest; the app orders a page by time). */
	private static Object chatPage(Req r, Store.Order o) {
		Member owner = r.st.member(o.memberId);
		List<Chat> l = thread(r.st, o.orderId);
		Collections.reverse(l);
		return page(ok(), "myCustomerServiceList", l, r.page(),
				c -> map("id", c.id, "content", c.content, "createtime", c.time / 1000, "imageUrl",
						c.fromMember ? r.st.head(owner) : r.st.abs(r.st.settings.serviceHead), "myPost", c.fromMember));
	}

	static void chat(Store st, long memberId, long orderId, String content, boolean fromMember) {
		Chat c = new Chat();
		c.id = st.newId();
		c.memberId = memberId;
		c.orderId = orderId;
		c.content = content;
		c.fromMember = fromMember;
		c.read = fromMember;
		c.time = System.currentTimeMillis();
		st.chats.add(c);
	}
}
