// Stands in for the shop backend's database: the replacement server's in-memory state, loaded from
// one plain data file (seed.json, same field names as below). Public fields, so tests can read them.
package backend;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Store {

	public static class Settings {
		public String hotLine;
		public int payMinutes = 30;
		public double freeShippingOver;
		public int sharePoints;
		public String defaultHead;
		public String serviceHead;
		public Cover loadingPic = new Cover();
		public Version appVersion = new Version();
		public long dictVersion;
	}

	public static class Cover {
		public String loadingPic, targetUrl;
		public int openType, skippable, time;
	}

	/** The newest app version; clients below forceBelow must update. */
	public static class Version {
		public int versionCode, forceBelow;
		public String version, desc, upgradeURL;
	}

	public static class Member {
		public long memberId;
		public String mobile, nickName, headUrl, signature, birthday, province, city, region, job, pushId;
		public Integer provinceId, cityId, regionId;
		public int gender = 1, integral, level = 1, authenticationStatus;
		public boolean pushStatus = true;
		public Map<String, String> openIds = new HashMap<>();// app -> openId
		public Set<Long> following = new LinkedHashSet<>();
		public Map<Long, Integer> bonus = new LinkedHashMap<>();// bonusId -> 1 usable, 4 used
		public Set<String> shared = new LinkedHashSet<>();// "type:typeId" rewarded once
	}

	public static class Category {
		public long id, parentId;
		public String name, iconUrl;
	}

	public static class Spec {
		public long productId;
		public String name, imgUrl;
		public double price;
		public int stock, point;
	}

	public static class Goods {
		public long goodsId, catId, settingId;// settingId > 0: also in the points area
		public String name, imgUrl, detail, shareTitle, shareDescribe;
		public double price, marketPrice;
		public int point, exchangeMaxCount;
		public List<Spec> specs = new ArrayList<>();
	}

	public static class HomeModule {
		public long tagId;
		public String tagName, richContent;
		public int showType;
		public List<Long> goodsIds = new ArrayList<>(), bannerIds = new ArrayList<>();
	}

	public static class Banner {
		public long bannerId;
		public String key, bindContentId, title, imageUrl, content, viewUrl, richContent;
		public int category;
		public List<Long> goodsIds = new ArrayList<>();
	}

	public static class Wallpaper {
		public String name, smallUrl, normalUrl;
	}

	public static class WallpaperGroup {
		public String name;
		public List<Wallpaper> wallpapers = new ArrayList<>();
	}

	public static class Post {
		public long postId, memberId, time;
		public int type, ago;
		public String content;
		public boolean featured, deleted;
		public List<String> images = new ArrayList<>();
		public Set<Long> praisedBy = new LinkedHashSet<>();
		public List<Long> reportedBy = new ArrayList<>();
	}

	public static class Comment {
		public long postCommentId, postId, memberId, time;
		public Long parentId;
		public int ago;
		public String comment;
		public boolean deleted;
		public List<Long> reportedBy = new ArrayList<>();
	}

	/** kind: 1 comment, 2 praise, 3 new follower, 4 system. readType 0 unread, 1 read. */
	public static class Message {
		public long flowId, toMemberId, fromMemberId, postId, postCommentId, time;
		public int kind, msgXtType, readType, ago;
		public String title, comment;
	}

	/** One line of a customer-service thread (one thread per order). */
	public static class Chat {
		public long id, memberId, orderId, time;
		public String content;
		public boolean fromMember, read;
	}

	public static class Coupon {
		public long bonusId;
		public String bonusName, endDate;// yyyy-MM-dd
		public double bonusMoney, minGoodsAmount;
	}

	public static class Courier {
		public long expressId;
		public String expressName, code;
		public double price;
		public List<Integer> provinceIds = new ArrayList<>();// empty: delivers everywhere
	}

	public static class Address {
		public long addressId, memberId;
		public String name, mobile, provinceName, cityName, regionName, addr;
		public Integer provinceId, cityId, regionId;
		public int defaultAddr;
	}

	public static class CartLine {
		public long cartId, memberId, productId;
		public int quantity;
		public boolean exchange;
	}

	public static class OrderLine {
		public long goodsId, productId;
		public String goodsName, productName, url;
		public double price, marketPrice;
		public int point, quantity;
	}

	public static class Trace {
		public String acceptStation, acceptTime;
	}

	/** status: 1 unpaid, 2 waiting to ship, 3 shipped, 5 completed, 6 cancelled. */
	public static class Order {
		public long orderId, memberId, createTime, payDeadline;
		public String orderNo, expressName, expressCode, expressNo, bonusTitle, remark, receiptName, payTypeName;
		public int status, totalPoint, remindCount, quantity;
		public Long expressId, bonusId;
		public Address address;
		public double orderPrice, expressPrice, discount, totalPrice;
		public boolean anonymous, exchange, payStatus, deleted;
		public List<OrderLine> lines = new ArrayList<>();
		public List<Trace> traces = new ArrayList<>();// newest first
	}

	/** A seed order: built through the same rules as a created one, then moved to status. */
	public static class SeedOrder {
		public long memberId, addressId, expressId, productId;
		public int quantity, status, ago;
		public String expressNo;
		public List<String> traces = new ArrayList<>();
	}

	public static class DictItem {
		public String key, value, label;
	}

	public static class Feedback {
		public long memberId, time;
		public int type, clientType;
		public String content;
	}

	public static class Report {
		public String what;// post, comment
		public long id, memberId;
	}

	public static class Upload {
		public String url, name, imageType, contentType;
		public byte[] data;
	}

	public Settings settings = new Settings();
	public List<Member> members = new ArrayList<>();
	public List<Category> categories = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<HomeModule> homeModules = new ArrayList<>();
	public List<Banner> banners = new ArrayList<>();
	public List<WallpaperGroup> wallpaperGroups = new ArrayList<>();
	public List<Post> posts = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<Message> systemNotices = new ArrayList<>();// given to every member
	public List<Chat> chats = new ArrayList<>();
	public List<Coupon> coupons = new ArrayList<>();
	public List<Courier> couriers = new ArrayList<>();
	public List<Address> addresses = new ArrayList<>();
	public List<CartLine> cart = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<SeedOrder> seedOrders = new ArrayList<>();
	public Map<String, List<DictItem>> dict = new LinkedHashMap<>();
	public List<Object> cities = new ArrayList<>();
	public List<Object> countries = new ArrayList<>();
	public Map<String, Map<String, String>> sysInfo = new LinkedHashMap<>();// infoKey -> name, content
	public List<Feedback> feedbacks = new ArrayList<>();
	public List<Report> reports = new ArrayList<>();
	public List<Map<String, Object>> shares = new ArrayList<>();

	public transient Map<String, String> smsCodes = new HashMap<>();// mobile -> last code sent
	public transient Map<String, Long> tokens = new HashMap<>();// token -> memberId
	public transient Map<String, Upload> uploads = new LinkedHashMap<>();// path under /api -> file
	public transient String baseUrl = "";
	transient long nextId = 10000;

	static Store load(String path) throws Exception {
		try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			Store s = new Gson().fromJson(r, Store.class);
			s.init();
			return s;
		}
	}

	private void init() {
		long now = System.currentTimeMillis();
		for (Post p : posts)
			p.time = now - p.ago * 60000L;
		for (Comment c : comments)
			c.time = now - c.ago * 60000L;
		for (Message m : messages)
			m.time = now - m.ago * 60000L;
		for (Member m : members)
			giveNotices(m);
		for (SeedOrder so : seedOrders)
			ShopApi.seedOrder(this, so, now - so.ago * 60000L);
	}

	long newId() {
		return ++nextId;
	}

	void giveNotices(Member m) {
		for (Message n : systemNotices) {
			Message x = new Message();
			x.flowId = newId();
			x.toMemberId = m.memberId;
			x.kind = 4;
			x.title = n.title;
			x.comment = n.comment;
			x.msgXtType = n.msgXtType;
			x.time = System.currentTimeMillis() - n.ago * 60000L;
			messages.add(x);
		}
	}

	Message message(long to, int kind, long from, String title, String comment) {
		Message x = new Message();
		x.flowId = newId();
		x.toMemberId = to;
		x.kind = kind;
		x.fromMemberId = from;
		x.title = title;
		x.comment = comment;
		x.time = System.currentTimeMillis();
		messages.add(x);
		return x;
	}

	// ---- finders

	static <T> T find(List<T> l, Predicate<T> p) {
		for (T t : l)
			if (p.test(t))
				return t;
		return null;
	}

	static <T> List<T> all(List<T> l, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : l)
			if (p.test(t))
				out.add(t);
		return out;
	}

	static <T> int count(List<T> l, Predicate<T> p) {
		return all(l, p).size();
	}

	public Member member(long id) {
		return find(members, m -> m.memberId == id);
	}

	public Post post(long id) {
		return find(posts, p -> p.postId == id && !p.deleted);
	}

	public Comment comment(long id) {
		return find(comments, c -> c.postCommentId == id && !c.deleted);
	}

	public Goods goods(long id) {
		return find(goods, g -> g.goodsId == id);
	}

	public Goods goodsOf(long productId) {
		return find(goods, g -> spec(g, productId) != null);
	}

	public Spec spec(long productId) {
		Goods g = goodsOf(productId);
		return g == null ? null : spec(g, productId);
	}

	private static Spec spec(Goods g, long productId) {
		return find(g.specs, s -> s.productId == productId);
	}

	public Order order(long id) {
		return find(orders, o -> o.orderId == id);
	}

	public Coupon coupon(long id) {
		return find(coupons, c -> c.bonusId == id);
	}

	public Courier courier(long id) {
		return find(couriers, c -> c.expressId == id);
	}

	public Banner banner(long id) {
		return find(banners, b -> b.bannerId == id);
	}

	public int followers(long memberId) {
		return count(members, m -> m.following.contains(memberId));
	}

	public int postCount(long memberId) {
		return count(posts, p -> p.memberId == memberId && !p.deleted);
	}

	public int commentCount(long postId) {
		return count(comments, c -> c.postId == postId && !c.deleted);
	}

	public int cartCount(long memberId) {
		int n = 0;
		for (CartLine l : cart)
			if (l.memberId == memberId)
				n += l.quantity;
		return n;
	}

	public int unread(long memberId) {
		return count(messages, m -> m.toMemberId == memberId && m.readType == 0)
				+ count(chats, c -> c.memberId == memberId && !c.fromMember && !c.read);
	}

	// ---- common JSON views

	String abs(String url) {
		return url != null && url.startsWith("/") ? baseUrl + url : url;
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	String head(Member m) {
		return abs(m.headUrl != null ? m.headUrl : settings.defaultHead);
	}

	Map<String, Object> imageUrl(String url) {
		return map("normalUrl", abs(url), "smallUrl", abs(url));
	}

	/** UserDetailInfo */
	Map<String, Object> userDetail(Member m) {
		return map("memberId", m.memberId, "headUrl", imageUrl(head(m)), "nickName", m.nickName,
				"signature", m.signature, "gender", m.gender, "birthday", m.birthday, "province", m.province,
				"city", m.city, "region", m.region, "job", m.job, "releaseCount", postCount(m.memberId),
				"subscribeCount", m.following.size(), "bySubscribeCount", followers(m.memberId),
				"goodsCount", cartCount(m.memberId), "messageCount", unread(m.memberId), "integral", m.integral,
				"authenticationStatus", String.valueOf(m.authenticationStatus), "qqStatus", m.openIds.containsKey("qq"),
				"wechatStatus", m.openIds.containsKey("wechat"), "weiboStatus", m.openIds.containsKey("weibo"),
				"pushStatus", m.pushStatus, "mobile", m.mobile, "level", m.level);
	}

	/** CommunityUser, with the follow flag relative to viewer (may be null) */
	Map<String, Object> communityUser(Member m, Member viewer) {
		boolean f = viewer != null && viewer.following.contains(m.memberId);
		return map("memberId", m.memberId, "headUrl", head(m), "nickName", m.nickName, "signature", m.signature,
				"subscribe", f, "subscribeStatus", f ? 1 : 0, "authenticationStatus", m.authenticationStatus);
	}
}
