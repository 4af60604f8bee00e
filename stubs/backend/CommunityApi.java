// Stands in for the backend's community/* endpoints and member/getSubscribe (posts with images,
// uploads, comments and replies, likes, reports, follows and followers, top list and user search)
// of the replacement server.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Fail;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import backend.Store.Comment;
import backend.Store.Member;
import backend.Store.Post;

import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.Store.map;

final class CommunityApi {

	static void routes(BackendServer s) {
		s.on("/member/getSubscribe.intf", r -> {
			Member viewer = r.viewer();
			Member target = member(r, r.needLong("byMemberId"));
			List<Member> l = new ArrayList<>();
			for (Member m : r.st.members)
				if (r.intOr("type", 1) == 1 ? target.following.contains(m.memberId) : m.following.contains(target.memberId))
					l.add(m);
			return page(ok(), "memberList", l, r.page(), m -> r.st.communityUser(m, viewer));
		});
		s.on("/community/getPost.intf", r -> {
			String source = r.need("source");
			Member viewer = source.equals("subscribe") ? r.me() : r.viewer();
			Integer type = r.optInt("type");
			List<Post> l = new ArrayList<>();
			for (Post p : r.st.posts)
				if (!p.deleted && (source.equals("choiceness") ? p.featured
						: source.equals("subscribe") ? viewer.following.contains(p.memberId)
								: type == null || p.type == type))
					l.add(p);
			l.sort(Comparator.comparingLong((Post p) -> p.time).reversed());
			return page(ok(), "postList", l, r.page(), p -> post(r.st, p, viewer));
		});
		s.on("/community/addPost.intf", r -> {
			Member me = r.me();
			Post p = new Post();
			p.content = r.opt("content");
			if (r.opt("imageUrl") != null)
				for (String u : r.opt("imageUrl").split(","))
					if (!u.trim().isEmpty())
						p.images.add(u.trim());
			if (p.content == null && p.images.isEmpty())
				throw new Fail(-15, "内容不能为空");
			p.postId = r.st.newId();
			p.memberId = me.memberId;
			p.type = r.intOr("type", 0);
			p.time = System.currentTimeMillis();
			r.st.posts.add(p);
			Map<String, Object> res = ok();
			res.put("postId", p.postId);
			return res;
		});
		s.on("/community/uploadImage.intf", r -> {
			Store.Upload u = r.files.get("image");
			if (u == null || u.data.length == 0)
				throw new Fail(-15, "没有收到图片");
			String name = r.opt("filename") != null ? r.opt("filename") : u.name;
			int dot = name == null ? -1 : name.lastIndexOf('.');
			String path = "/upload/" + r.st.newId() + (dot >= 0 ? name.substring(dot) : ".jpg");
			if (u.contentType.contains("*") || u.contentType.startsWith("application/"))
				u.contentType = path.endsWith(".png") ? "image/png" : "image/jpeg";
			u.imageType = r.opt("imageType");
			u.url = r.st.abs(path);
			r.st.uploads.put(path, u);
			Map<String, Object> res = ok();
			res.put("imageUrl", u.url);
			return res;
		});
		s.on("/community/getPostInfo.intf", r -> {
			Map<String, Object> res = ok();
			res.put("post", post(r.st, post(r), r.viewer()));
			return res;
		});
		s.on("/community/getPostInfoComment.intf", r -> {
			long postId = post(r).postId;
			List<Comment> l = new ArrayList<>();
			for (Comment c : r.st.comments)
				if (c.postId == postId && !c.deleted)
					l.add(c);
			l.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
			return page(ok(), "postCommentList", l, r.page(), c -> {
				Member m = r.st.member(c.memberId);
				Comment parent = c.parentId == null ? null : find(r.st, c.parentId);
				return map("postCommentId", c.postCommentId, "memberId", c.memberId, "nickName", m.nickName,
						"headUrl", r.st.head(m), "byNickName",
						parent == null ? null : r.st.member(parent.memberId).nickName, "comment", c.comment,
						"releaseTime", Store.time(c.time));
			});
		});
		s.on("/community/postRevert.intf", r -> {
			Member me = r.me();
			Post p = post(r);
			Comment c = new Comment();
			c.comment = r.need("comment");
			c.parentId = r.optLong("parentPostCommentId");
			Comment parent = c.parentId == null ? null : r.st.comment(c.parentId);
			if (c.parentId != null && (parent == null || parent.postId != p.postId))
				throw new Fail(-15, "评论不存在");
			c.postCommentId = r.st.newId();
			c.postId = p.postId;
			c.memberId = me.memberId;
			c.time = System.currentTimeMillis();
			r.st.comments.add(c);
			List<Long> notify = new ArrayList<>();
			if (p.memberId != me.memberId)
				notify.add(p.memberId);
			if (parent != null && parent.memberId != me.memberId && parent.memberId != p.memberId)
				notify.add(parent.memberId);
			for (long to : notify) {
				Store.Message m = r.st.message(to, 1, me.memberId, null, c.comment);
				m.postId = p.postId;
				m.postCommentId = c.postCommentId;
			}
			Map<String, Object> res = ok();
			res.put("postCommentId", c.postCommentId);
			return res;
		});
		s.on("/community/postPraise.intf", r -> {
			Member me = r.me();
			Post p = post(r);
			if (!p.praisedBy.add(me.memberId))
				throw new Fail(-6, "已经赞过了");
			if (p.memberId != me.memberId)
				r.st.message(p.memberId, 2, me.memberId, null, "赞了你的帖子").postId = p.postId;
			return ok();
		});
		s.on("/community/delPostPraise.intf", r -> {
			if (!post(r).praisedBy.remove(r.me().memberId))
				throw new Fail(-6, "还没有赞过");
			return ok();
		});
		s.on("/community/postInform.intf", r -> report(r, "post", post(r).postId));
		s.on("/community/postCommentInform.intf", r -> {
			Comment c = r.st.comment(r.needLong("postCommentId"));
			if (c == null)
				throw new Fail(-15, "评论不存在");
			return report(r, "comment", c.postCommentId);
		});
		// one path, three lists: top 10 (no member), search (content), follow suggestions (member only)
		s.on("/community/getTop10.intf", r -> {
			String key = r.opt("content");
			boolean top = key == null && r.optLong("memberId") == null;
			Member viewer = key == null && !top ? r.me() : r.viewer();
			List<Member> l = new ArrayList<>();
			for (Member m : r.st.members)
				if (key != null ? m != viewer && m.nickName != null && m.nickName.toLowerCase().contains(key.toLowerCase())
						: top || (m != viewer && !viewer.following.contains(m.memberId)))
					l.add(m);
			l.sort(Comparator.comparingInt((Member m) -> r.st.followers(m.memberId))
					.thenComparingInt(m -> r.st.postCount(m.memberId)).reversed());
			if (top && l.size() > 10)
				l = l.subList(0, 10);
			return page(ok(), "memberList", l, r.page(), m -> r.st.communityUser(m, viewer));
		});
		s.on("/community/modifySubscribe.intf", r -> {
			Member me = r.me();
			Member target = member(r, r.needLong("byMemberId"));
			if ("add".equals(r.opt("operate"))) {
				if (target == me)
					throw new Fail(-6, "不能关注自己");
				if (!me.following.add(target.memberId))
					throw new Fail(-6, "已经关注了");
				r.st.message(target.memberId, 3, me.memberId, null, "关注了你");
			} else if (!me.following.remove(target.memberId)) {
				throw new Fail(-6, "还没有关注");
			}
			return ok();
		});
		s.on("/community/delPost.intf", r -> {
			Post p = post(r);
			if (p.memberId != r.me().memberId)
				throw new Fail(100004, "只能删除自己的帖子");
			p.deleted = true;
			return ok();
		});
		s.on("/community/delPostComment.intf", r -> {
			Member me = r.me();
			Comment c = r.st.comment(r.needLong("postCommentId"));
			if (c == null)
				throw new Fail(-15, "评论不存在");
			if (c.memberId != me.memberId)
				throw new Fail(100004, "只能删除自己的评论");
			c.deleted = true;
			return ok();
		});
		// memberId here is the author whose posts are listed, not the viewer
		s.on("/community/getMemberPost.intf", r -> {
			long author = r.needLong("memberId");
			List<Post> l = new ArrayList<>();
			for (Post p : r.st.posts)
				if (p.memberId == author && !p.deleted)
					l.add(p);
			l.sort(Comparator.comparingLong((Post p) -> p.time).reversed());
			return page(ok(), "postList", l, r.page(), p -> map("postId", p.postId, "image",
					p.images.isEmpty() ? null : r.st.abs(p.images.get(0)), "releaseTime", Store.time(p.time)));
		});
		s.on("/community/getOtherUser.intf", r -> {
			Member t = member(r, r.needLong("byMemberId"));
			Long v = r.optLong("memberId");
			Member viewer = v == null ? null : r.st.member(v);
			boolean f = viewer != null && viewer.following.contains(t.memberId);
			Map<String, Object> res = ok();
			res.put("member", map("memberId", t.memberId, "headUrl", r.st.imageUrl(r.st.head(t)), "nickName", t.nickName,
					"signature", t.signature, "subscribeStatus", f ? 1 : 0, "province", t.province, "city", t.city,
					"subscribeCount", t.following.size(), "bySubscribeCount", r.st.followers(t.memberId)));
			return res;
		});
		s.on("/page/post.html", r -> {
			Post p = post(r);
			StringBuilder h = new StringBuilder("<html><body><h3>").append(r.st.member(p.memberId).nickName)
					.append("</h3><p>").append(p.content == null ? "" : p.content).append("</p>");
			for (String u : p.images)
				h.append("<img src=\"").append(r.st.abs(u)).append("\"/>");
			return new Raw("text/html; charset=UTF-8", h.append("</body></html>").toString().getBytes("UTF-8"));
		});
	}

	private static Member member(Req r, long id) {
		Member m = r.st.member(id);
		if (m == null)
			throw new Fail(-1, "未知用户");
		return m;
	}

	private static Post post(Req r) {
		Post p = r.st.post(r.needLong("postId"));
		if (p == null)
			throw new Fail(-15, "帖子不存在");
		return p;
	}

	private static Comment find(Store st, long id) {
		for (Comment c : st.comments)
			if (c.postCommentId == id)
				return c;
		return null;
	}

	private static Object report(Req r, String what, long id) {
		Member me = r.viewer();
		Store.Report rp = new Store.Report();
		rp.what = what;
		rp.id = id;
		rp.memberId = me == null ? 0 : me.memberId;
		r.st.reports.add(rp);
		return ok();
	}

	/** ArticalDetail, the like flag relative to viewer */
	static Map<String, Object> post(Store st, Post p, Member viewer) {
		Member a = st.member(p.memberId);
		List<Object> imgs = new ArrayList<>();
		for (String u : p.images)
			imgs.add(st.imageUrl(u));
		String text = p.content == null ? "" : p.content;
		return map("postId", p.postId,
				"member", map("memberId", a.memberId, "nickName", a.nickName, "signature", a.signature, "headUrl", st.head(a)),
				"content", p.content, "releaseTime", Store.time(p.time), "url", imgs, "praiseCount", p.praisedBy.size(),
				"commentCount", st.commentCount(p.postId), "parised", viewer != null && p.praisedBy.contains(viewer.memberId),
				"postDetailUrl", st.abs("/page/post.html?postId=" + p.postId), "shareTitle", a.nickName + "的分享",
				"shareDescribe", text.length() > 40 ? text.substring(0, 40) : text);
	}
}
