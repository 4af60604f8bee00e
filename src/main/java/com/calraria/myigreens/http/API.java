/*
 * Builds every HTTP request the app sends to its backend as a RequestEntity that an engine can run
 * later. Each public builder takes the same path: newRequestEntity creates a RequestEntityImpl and
 * sets the method, the base URL and the action path. The builder then adds query parameters, plus
 * a file for uploads, and perReturn adds the shared headers, including the session token. The
 * token sits in the static mToken and is read when perReturn runs, so updateToken must come before
 * building any request that needs it. Nested enums hold the wire values for typed parameters, and
 * webpage returns a descriptor that turns a system-info JSON reply into HTML.
 */
package com.calraria.myigreens.http;

import android.text.TextUtils;

import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.okhttp.RequestEntityImpl;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.common.SysInfoJsonResult;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.model.shop.ConfirmOrderData;
import com.calraria.myigreens.model.shop.MakeOrderInfo;
import com.calraria.myigreens.model.user.UserProfile;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.utils.StringUtils;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * http请求的url，参数约定
 */
public class API {

	public static final int PER_REQUEST_ITEMS_COUNT = 20;
	public static final String PLATFORM_NAME = "0";
	/**
	 * perReturn writes the header name as its own "token" literal rather than reading this
	 * constant, so renaming the header means changing both places.
	 */
	public static final String TOKEN_HEADER_KEY = "token";
	/**
	 * Both fields name the same charset, one as a Charset object and one as a string.
	 * Charset.forName runs once, when the class is initialised.
	 */
	public static final Charset CHARSET = Charset.forName("UTF-8");
	public static final String CHARSET_STR = "UTF-8";
	
	/**
	 * 指定为应用
	 */
	private static final int client_type_flag = 2;

	/**
	 * Shared by every builder in the class. It stays null until updateToken is first called, and
	 * perReturn sends whatever it holds at that moment as the token header.
	 */
	private static String mToken;

	/**
	 * The base URL is read from the "myigreens.baseUrl" system property on every call, and the
	 * built-in default applies only when that property is unset. Changing the property at runtime
	 * therefore redirects every request and notify URL built afterwards, while requests built
	 * earlier keep their old value.
	 */
	public static String getBaseUrl() {
		return System.getProperty("myigreens.baseUrl", "http://api.shop.example:8081/api");
	}

	/**
	 * Only replaces the stored value. Requests that perReturn has already finished keep the token
	 * that was current when they were built, so a new login must call this before building the
	 * next authenticated request.
	 */
	public static void updateToken(String token) {
		mToken = token;
	}

	/**
	 * This is the last step of every builder, and it returns the same entity it was given so each
	 * builder can end with "return perReturn(req)". Leaving it out would send the request with no
	 * token and no platform headers. It must run after setMethod, because it chooses the header
	 * set by reading getMethod.
	 */
	private static RequestEntity perReturn(RequestEntity e) {
		e.addReqeustHeader("token", mToken);
		// Only POST_JSON gets the JSON-style headers. Every builder here passes GET or POST to
		// newRequestEntity, so all of them take the else branch and carry the fixed Charset,
		// Content-Type and Content-Length values.
		if (e.getMethod() == RequestEntity.Method.POST_JSON) {
			e.addReqeustHeader("Accept", "application/json");
			e.addReqeustHeader("Content-Type",
					"application/octet-stream; charset=UTF-8");
			e.addReqeustHeader("launcherVersion", "");
		} else {
			e.addReqeustHeader("Charset", "UTF-8");
			e.addReqeustHeader("Content-Type", "application/x-javascript");
			e.addReqeustHeader("Content-Length", "0");
		}
		// This header is added on both branches, so every request carries the same platform marker
		// whatever its method.
		e.addReqeustHeader("platformOS", PLATFORM_NAME);

		return e;
	}

	/**
	 * Joins the strings directly and inserts no separator, which is why every action path here
	 * starts with "/". For example, "/shop/order/notifyAlipay.intf" is appended right after the
	 * base URL.
	 */
	private static String newUrl(String actionAppend) {
		return getBaseUrl() + actionAppend;
	}

	/**
	 * The base URL and the action path are passed to setAction separately, and RequestEntityImpl
	 * decides how to join them.
	 */
	private static RequestEntity newRequestEntity(RequestEntity.Method method,
			String actionAppend) {
		RequestEntity e = new RequestEntityImpl();
		// With an empty or null action, neither the method nor the action is set and a bare entity
		// comes back. Every caller here passes a non-empty literal, so all built requests get
		// both.
		if (!TextUtils.isEmpty(actionAppend)) {
			e.setMethod(method);
			e.setAction(getBaseUrl(), actionAppend);
		}
		return e;
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobileNo
	 * @param countryCode
	 *            国家码
	 * @return
	 */
	public static RequestEntity fetchVerifyCode(String mobileNo,
			int countryCode) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/sendSMS.intf");
		req.addQuery("mobileNo", mobileNo);
		// The country code goes out as the int parameter "cc", next to the raw mobile number.
		req.addQuery("cc", countryCode);
		return perReturn(req);
	}

	public static RequestEntity login(String mobileNo, String verifyCode) {
		// A login is the same captcha check with no member id, so memberId is passed as null.
		return checkVerifyCode(mobileNo, null, verifyCode);
	}

	/**
	 * 修改绑定手机号
	 * 
	 * @param newMobileNo
	 * @param newVerifyCode
	 * @param memberId
	 * @return
	 */
	public static RequestEntity editBindPhone(String newMobileNo,
			String newVerifyCode, long memberId) {
		// The long memberId is boxed to Long here, which is how a bind-phone check differs from a
		// login that sends no member id.
		return checkVerifyCode(newMobileNo, memberId,
				newVerifyCode);
	}

	/**
	 * 校验验证码
	 * 
	 * @param mobileNo
	 * @param memberId
	 * @param verifyCode
	 * @return
	 */
	public static RequestEntity checkVerifyCode(String mobileNo,
			Long memberId, String verifyCode) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/checkCaptcha.intf");
		req.addQuery("mobileNo", mobileNo);
		req.addQuery("captcha", verifyCode);
		// memberId is a nullable Long. login passes null, editBindPhone passes a real id, and this
		// builder forwards either one unchanged.
		req.addQuery("memberId", memberId);
		return perReturn(req);
	}

	/**
	 * 第三方登录
	 * 
	 * @param headImg
	 *            第三方头像
	 * @param nickName
	 *            昵称
	 * @param openId
	 * @param unionId
	 * @return
	 */
	public static RequestEntity thirdpartyLogin(OpenAccountType atype,
			String headImg, String nickName, String openId, String unionId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/thirdLogin.intf");
		req.addQuery("app", atype.getValue());
		req.addQuery("headImg", headImg);
		req.addQuery("nickName", nickName);
		// The terminal value always comes from DevicesType.Android, whatever the device reports,
		// so this client always identifies as the Android terminal.
		req.addQuery("terminal", DevicesType.Android.getValue());
		req.addQuery("openId", openId);
		req.addQuery("unionId", unionId);
		return perReturn(req);
	}

	/**
	 * 第三方绑定
	 * 
	 * @param memberId
	 * @param headImg
	 * @param nickName
	 * @param openId
	 * @param unionId
	 * @return
	 */
	public static RequestEntity thirdpartyBind(long memberId,
			OpenAccountType atype, String headImg, String nickName,
			String openId, String unionId) {
		// Sends the same endpoint and the same parameters as bindThirdApp. Only the order of the
		// Java arguments differs, so the two stay interchangeable only while both are edited
		// together.
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/bindThirdApp.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("app", atype.getValue());
		req.addQuery("headImg", headImg);
		req.addQuery("nickName", nickName);
		req.addQuery("terminal", DevicesType.Android.getValue());
		req.addQuery("openId", openId);
		req.addQuery("unionId", unionId);
		return perReturn(req);
	}

	/**
	 * 取消第三方绑定
	 * 
	 * @param memberId
	 * @param atype
	 * @return
	 */
	public static RequestEntity removeThirdpartyBind(long memberId,
			OpenAccountType atype) {
		// Builds the same request as cancelBindThirdApp: the same endpoint, with "memberId" and
		// "app" taken from the OpenAccountType value.
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/cancelBind.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("app", atype.getValue());
		return perReturn(req);
	}

	/**
	 * 退出登录
	 * 
	 * @param memberId
	 * @return
	 */
	public static RequestEntity logout(long memberId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/logout.intf");
		req.addQuery("memberId", memberId);
		return perReturn(req);
	}

	/**
	 * 获取个人中心首页信息
	 * 
	 * @param memberId
	 * @return
	 */
	public static RequestEntity getMemberHome(Long memberId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/getMember.intf");
		req.addQuery("memberId", memberId);
		return perReturn(req);
	}

	public static RequestEntity updateMember(Long memberId,
			UserProfile profile) {
		// Uses POST, but every profile field is still added through addQuery, the same as in the
		// GET builders. Where those values end up in the HTTP message is decided by
		// RequestEntityImpl.
		RequestEntity req = newRequestEntity(RequestEntity.Method.POST,
				"/member/updateMember.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("headUrl", profile.getHeadUrl());
		req.addQuery("nickName", profile.getNickName());
		req.addQuery("signature", profile.getSignature());
		req.addQuery("gender", profile.getGender());
		req.addQuery("birthday", profile.getBirthday());
		req.addQuery("job", profile.getJob());
		req.addQuery("pushStatus", profile.getPushStatus());

		// The region fields go in pairs of id and display name: province, then city, then region,
		// each read from the profile as it stands.
		req.addQuery("provinceId", profile.getProvinceId());
		req.addQuery("province", profile.getProvince());
		req.addQuery("cityId", profile.getCityId());
		req.addQuery("city", profile.getCity());
		req.addQuery("regionId", profile.getRegionId());
		req.addQuery("region", profile.getRegion());

		return perReturn(req);
	}

	/**
	 * 绑定第三方应用
	 * 
	 * @param memberId
	 * @param headImg
	 * @param nickName
	 * @param app
	 * @param openId
	 * @param unionId
	 * @return
	 */
	public static RequestEntity bindThirdApp(long memberId, String headImg,
			String nickName, OpenAccountType app,
			String openId, String unionId) {
		// The third-party profile fields are passed through unchanged, and "terminal" is fixed to
		// the Android value in the same way as in thirdpartyLogin.
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/bindThirdApp.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("headImg", headImg);
		req.addQuery("nickName", nickName);
		req.addQuery("app", app.getValue());
		req.addQuery("terminal", DevicesType.Android.getValue());
		req.addQuery("openId", openId);
		req.addQuery("unionId", unionId);
		return perReturn(req);
	}

	/**
	 * 取消绑定第三方应用
	 * 
	 * @param memberId
	 * @param app
	 * @return
	 */
	public static RequestEntity cancelBindThirdApp(long memberId,
			OpenAccountType app) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/cancelBind.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("app", app.getValue());
		return perReturn(req);
	}

	/**
	 * 获取未读消息
	 * 
	 * @param memberId
	 * @return
	 */
	public static RequestEntity getMyMessageSummary(long memberId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/myMessage.intf");
		req.addQuery("memberId", memberId);
		return perReturn(req);
	}

	/**
	 * 已读系统消息
	 * 
	 * @param memberId
	 * @param msgId
	 * @return
	 */
	public static RequestEntity makeMessageReaded(long memberId, long msgId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/readMessage.intf");
		req.addQuery("memberId", memberId);
		// The server expects the message id under the name "flowId", so the Java name msgId does
		// not match the wire name.
		req.addQuery("flowId", msgId);
		return perReturn(req);
	}

	/**
	 * 获取评论消息列表
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getMsgReceivedComments(long memberId, int pageNo) {
		// The message-list builders all follow one pattern: memberId plus a "pageNo" page number,
		// with no page size sent.
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/receivedComments.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 获取点赞消息列表
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getMsgReceivedPraise(long memberId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/receivedPraise.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 获取新增订阅消息列表
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getMsgNewSubscriptions(long memberId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/newSubscriptions.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 获取系统消息列表
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getMsgSystemMessage(long memberId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/systemMessage.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 客服问答列表
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getMyCustomerServiceHistory(long memberId,
			int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/myCustomerServiceList.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 获取客服问答信息
	 * 
	 * @param memberId
	 * @param orderId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getMyCustomerServiceDetail(long memberId,
			long orderId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/myCustomerService.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 客服问答标记为已读
	 * 
	 * @param memberId
	 * @param orderId
	 * @return
	 */
	public static RequestEntity makeMyCustomerServiceReaded(long memberId,
			long orderId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/readMyCustomerServiceList.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		return perReturn(req);
	}

	public static RequestEntity getSubscribe(Long memberId, long targetUID,
			int pageNo, SubscribeType type) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/getSubscribe.intf");
		req.addQuery("memberId", memberId);
		// The profile being viewed is sent as "byMemberId", and the optional viewer is sent as
		// "memberId". The type value picks which list comes back: 1 for SUBSCRIBED and 2 for
		// FOLLOWER.
		req.addQuery("byMemberId", targetUID);
		req.addQuery("type", type.getValue());
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 得到壁纸数据
	 * 
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getWallpaper(int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/wallpaper/getWallpaper.intf");
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	public static RequestEntity getPost(Long memberId, PostSourceType source,
			Integer type, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/getPost.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("source", source.getValue());
		// type is a nullable Integer forwarded as is. source is required, because a null
		// PostSourceType would throw on getValue.
		req.addQuery("type", type);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 发新帖
	 * 
	 * @param memberId
	 * @param type
	 * @param content
	 * @param imageUrl
	 * @return
	 */
	public static RequestEntity addPost(Long memberId, String type,
			String content, String... imageUrl) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.POST,
				"/community/addPost.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("type", type);
		req.addQuery("content", content);
		// The image URLs are joined with the "," separator into one "imageUrl" parameter. Calling
		// with no URLs passes an empty array to linkStringArray.
		req.addQuery("imageUrl", StringUtils.linkStringArray(",", false,
				imageUrl));
		return perReturn(req);
	}

	/**
	 * 上传图片
	 * 
	 * @param filePath
	 * @param type
	 *            用户头像或者发帖图片
	 * @return
	 */
	public static RequestEntity uploadImage(String filePath, FileType type) {
		// Delegates with a null filename, so "filename" receives null and only the file path
		// identifies the upload.
		return uploadImage(filePath, null, type);
	}

	/**
	 * 上传图片
	 * 
	 * @param filePath
	 * @param filename
	 * @param type
	 *            用户头像或者发帖图片
	 * @return
	 */
	public static RequestEntity uploadImage(String filePath, String filename,
			FileType type) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.POST,
				"/community/uploadImage.intf");
		req.addQuery("filename", filename);
		req.addQuery("mime", "image/*");
		// The FileType wire value, "posts" or "faceFile", tells the server whether this is a post
		// image or an avatar.
		req.addQuery("imageType", type.getValue());
		// The file at filePath is attached as the part named "image" with a wildcard image MIME
		// type, and the same wildcard is also sent as the "mime" query value.
		req.addFile("image", filePath, "image/*");
		return perReturn(req);
	}

	/**
	 * 获取帖子信息
	 * 
	 * @param memberId
	 * @param postId
	 * @return
	 */
	public static RequestEntity getPostInfo(Long memberId, long postId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/getPostInfo.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("postId", postId);
		return perReturn(req);
	}

	/**
	 * 获取评论
	 * 
	 * @param postId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getPostInfoComment(long postId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/getPostInfoComment.intf");
		req.addQuery("postId", postId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 回复帖子/评论
	 * 
	 * @param memberId
	 * @param postId
	 * @param parentPostCommentId
	 *            父级评论
	 * @param comment
	 *            评论内容
	 * @return
	 */
	public static RequestEntity postRevert(Long memberId, long postId,
			Long parentPostCommentId, String comment) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/postRevert.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("postId", postId);
		req.addQuery("comment", comment);
		// parentPostCommentId is a nullable Long. Passing null sends a reply to the post itself
		// rather than to a comment, as the parameter doc describes.
		req.addQuery("parentPostCommentId", parentPostCommentId);
		return perReturn(req);
	}

	/**
	 * 给帖子点赞
	 * 
	 * @param memberId
	 * @param postId
	 * @return
	 */
	public static RequestEntity postPraise(Long memberId, long postId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/postPraise.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("postId", postId);
		return perReturn(req);
	}

	/**
	 * 给帖子取消点赞
	 * 
	 * @param memberId
	 * @param postId
	 * @return
	 */
	public static RequestEntity delPostPraise(Long memberId, long postId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/delPostPraise.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("postId", postId);
		return perReturn(req);
	}

	/**
	 * 社区 - 举报帖子
	 * 
	 * @param memberId
	 * @param postId
	 * @return
	 */
	public static RequestEntity postInform(Long memberId, long postId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/postInform.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("postId", postId);
		return perReturn(req);
	}

	/**
	 * 社区 - 举报帖子评论
	 * 
	 * @param memberId
	 * @param postCommentId
	 *            帖子下的评论ID
	 * @return
	 */
	public static RequestEntity postCommentInform(Long memberId,
			long postCommentId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/postCommentInform.intf");
		req.addQuery("memberId", memberId);
		// The reporting member's id is also sent under "userId" for this endpoint.
		req.addQuery("userId", memberId);
		req.addQuery("memberId", memberId);
		req.addQuery("postCommentId", postCommentId);
		return perReturn(req);
	}

	/**
	 * 前10条订阅者
	 * 
	 * @return
	 */
	public static RequestEntity getSubscribableUserTop10() {
		// The top-ten list is page 1 of the user search, with both memberId and searchKey set to
		// null.
		return serachSubscribableUser(null, null, 1);
	}

	/**
	 * 搜索用户
	 * 
	 * @param memberId
	 * @param searchKey
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity serachSubscribableUser(Long memberId,
			String searchKey, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/getTop10.intf");
		req.addQuery("memberId", memberId);
		// The search key goes out under the name "content", not "searchKey".
		req.addQuery("content", searchKey);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 已经订阅的用户列表
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getSubscribeUser(Long memberId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/getTop10.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 订阅或取消订阅
	 * 
	 * @param memberId
	 * @param operate
	 * @param subscribeTargetUID
	 * @return
	 */
	public static RequestEntity modifySubscribe(Long memberId,
			SubscribeOperate operate, long subscribeTargetUID) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/modifySubscribe.intf");
		// The SubscribeOperate value picks the action, "add" or "del", and the target user goes
		// under "byMemberId", the same name that getSubscribe uses.
		req.addQuery("memberId", memberId);
		req.addQuery("operate", operate.getValue());
		req.addQuery("byMemberId", subscribeTargetUID);
		return perReturn(req);
	}

	/**
	 * 删除贴
	 * 
	 * @param memberId
	 * @param postId
	 * @return
	 */
	public static RequestEntity delPost(Long memberId, long postId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/delPost.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("postId", postId);
		return perReturn(req);
	}

	/**
	 * 删除评论
	 * 
	 * @param memberId
	 * @param postCommentId
	 * @return
	 */
	public static RequestEntity delPostComment(Long memberId, long postCommentId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/delPostComment.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("postCommentId", postCommentId);
		return perReturn(req);
	}

	/**
	 * 个人中心。我的日记
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getMemberPost(Long memberId, long pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/getMemberPost.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 帖子中的个人信息
	 * 
	 * @param memberId
	 * @param postUserId
	 * @return
	 */
	public static RequestEntity getPostUserInfo(Long memberId,
			long postUserId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/community/getOtherUser.intf");
		// When no one is logged in, memberId falls back to the profile owner's id. For example,
		// (null, 42) sends memberId=42 and byMemberId=42, while (7, 42) sends memberId=7 and
		// byMemberId=42.
		req.addQuery("memberId", memberId == null ? postUserId : memberId);
		req.addQuery("byMemberId", postUserId);
		return perReturn(req);
	}

	public static RequestEntity getGoodsHome() {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getGoodsHome.intf");
		return perReturn(req);
	}

	/**
	 * 搜索商品
	 * 
	 * @param keyWord
	 *            关键词
	 * @param categryId
	 *            分类id
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity searchGoods(String keyWord, Long categryId,
			int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/searchGoods.intf");
		req.addQuery("keyWord", keyWord);
		// The category id goes out as "goodsCatId". Both it and keyWord are nullable, so a search
		// can be filtered by keyword, by category, or by both.
		req.addQuery("goodsCatId", categryId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 商品分类列表
	 * 
	 * @return
	 */
	public static RequestEntity getGoodsCategry() {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getGoodsCat.intf");
		return perReturn(req);
	}

	/**
	 * Uses the same endpoint as getGoodsCategry. The only difference is the "goodsCatId"
	 * parameter, which asks for the children of that top-level category.
	 */
	public static RequestEntity getGoodsSubCategry(Long goodsTopCategoryId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getGoodsCat.intf");
		req.addQuery("goodsCatId", goodsTopCategoryId);
		return perReturn(req);
	}

	public static RequestEntity getGoodsByCategory(Long goodsCatId, int cityId,
			int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getCatGoods.intf");
		req.addQuery("goodsCatId", goodsCatId);
		// The goods-list builders send the city under the name "city", while the detail builders
		// (getGoodsDetail, getScoreExchangeGoodsDetail) send it as "cityId".
		req.addQuery("city", cityId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 积分商品列表
	 * 
	 * @param cityId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getScoreExchangeGoods(int cityId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/pointGoods/getPointGoods.intf");
		// The points list always asks for category 0. This builder takes no category argument.
		req.addQuery("goodsCatId", 0);
		req.addQuery("city", cityId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 获取积分商品信息
	 * 
	 * @param goodsId
	 * @param scoreGoodsId
	 *            积分专区的商品id
	 * @param cityId
	 * @return
	 */
	public static RequestEntity getScoreExchangeGoodsDetail(long goodsId,
			long scoreGoodsId, int cityId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/pointGoods/getPointGoodsInfo.intf");
		req.addQuery("goodsId", goodsId);
		req.addQuery("cityId", cityId);
		// The id of the goods in the points area goes out as "settingId", next to the plain
		// "goodsId".
		req.addQuery("settingId", scoreGoodsId);
		return perReturn(req);
	}

	public static RequestEntity getGoodsByBanner(Long bannerId, int cityId,
			int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getGoodList.intf");
		req.addQuery("bannerId", bannerId);
		req.addQuery("city", cityId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	public static RequestEntity getGoodsByTag(Long tagId, int cityId,
			int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getGoodsTag.intf");
		req.addQuery("tagId", tagId);
		req.addQuery("city", cityId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 商品详情
	 * 
	 * @param goodsId
	 * @param cityId
	 * @return
	 */
	public static RequestEntity getGoodsDetail(long goodsId, int cityId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getGoodsInfo.intf");
		req.addQuery("goodsId", goodsId);
		req.addQuery("cityId", cityId);
		return perReturn(req);
	}

	/**
	 * 获取优惠券
	 * 
	 * @param memberId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getShopCoupon(long memberId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getBonus.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 挑选商品时获取优惠券列表
	 * 
	 * @param memberId
	 * @param orderPrice
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getShopCouponByOrder(long memberId,
			double orderPrice, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/getUseBonus.intf");
		req.addQuery("memberId", memberId);
		// orderPrice is a double and is forwarded unchanged. Any rounding to two decimal places
		// has to happen before this call.
		req.addQuery("orderPrice", orderPrice);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	/**
	 * 领取一张优惠券
	 * 
	 * @param memberId
	 * @param bonusId
	 *            优惠券ID
	 * @return
	 */
	public static RequestEntity receiveShopCoupon(long memberId, long bonusId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/goods/addMemberBonus.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("bonusId", bonusId);
		return perReturn(req);
	}

	/**
	 * 查询购物车的数据量
	 * 
	 * @param memberId
	 * @return
	 */
	public static RequestEntity getCartCount(Long memberId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/cart/getCount.intf");
		req.addQuery("memberId", memberId);
		return perReturn(req);
	}

	public static RequestEntity addProduct(Long memberId, long productId,
			int quantity, boolean isScoreExchange) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/cart/addProduct.intf");
		req.addQuery("productId", productId);
		req.addQuery("quantity", quantity);
		req.addQuery("memberId", memberId);
		// The boolean is turned into the numeric flag by APIUtils.booleanToInt before it is sent
		// as "exchange".
		req.addQuery("exchange", APIUtils.booleanToInt(isScoreExchange));
		return perReturn(req);
	}

	/**
	 * 再次购买
	 * 
	 * @param memberId
	 * @param orderId
	 * @return
	 */
	public static RequestEntity buyAgain(Long memberId, long orderId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/buyAgain.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		return perReturn(req);
	}

	/**
	 * 获取购物车
	 * 
	 * @param memberId
	 * @return
	 */
	public static RequestEntity getCartGoods(Long memberId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/cart/getCartGoods.intf");
		req.addQuery("memberId", memberId);
		return perReturn(req);
	}

	/**
	 * 购物车商品删除
	 * 
	 * @param memberId
	 * @param cartId
	 *            购物车Id
	 * @param productId
	 *            商品Id
	 * @return
	 */
	public static RequestEntity shopCartRemove(Long memberId, long cartId,
			long productId) {
		// Removing an item is the shared cart edit with quantity 0 and the DELETE operator, which
		// sends operator=del.
		return editCartGoods(memberId, cartId, productId, 0,
				API.CartOperatorType.DELETE);
	}

	/**
	 * 购物车商品加减
	 * 
	 * @param memberId
	 * @param cartId
	 *            购物车id
	 * @param productId
	 *            商品id
	 * @param quantity
	 *            商品数量
	 * @return
	 */
	public static RequestEntity shopCartUpdate(Long memberId, long cartId,
			long productId, int quantity) {
		// Changing the quantity is the shared cart edit with the UPDATE operator, which sends
		// operator=update, and quantity carries the new amount.
		return editCartGoods(memberId, cartId, productId, quantity,
				API.CartOperatorType.UPDATE);
	}

	/**
	 * Update and delete both go through this builder, so both always send cartId, productId,
	 * quantity and operator. The server tells the two apart only by "operator".
	 */
	private static RequestEntity editCartGoods(Long memberId, long cartId,
			long productId, int quantity, CartOperatorType opt) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/cart/getGoods.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("cartId", cartId);
		req.addQuery("productId", productId);
		req.addQuery("quantity", quantity);
		req.addQuery("operator", opt.getValue());
		return perReturn(req);
	}

	public static RequestEntity getAddress(Long memberId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/address/getAddress.intf");
		req.addQuery("memberId", memberId);
		return perReturn(req);
	}

	public static RequestEntity addAddress(Long memberId,
			ShippingAddress address, boolean tryUpdate) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/address/updateAddress.intf");
		req.addQuery("memberId", memberId);
		// Adding and editing share the updateAddress endpoint. With tryUpdate false no "addressId"
		// is sent, and that is the only thing that separates creating a new address from editing
		// an existing one.
		if (tryUpdate) {
			req.addQuery("addressId", address.getAddressId(null));
		}
		req.addQuery("name", address.getName());
		req.addQuery("mobile", address.getMobile());
		req.addQuery("cityId", address.getCityId());
		req.addQuery("cityName", address.getCityName());
		req.addQuery("provinceId", address.getProvinceId());
		req.addQuery("provinceName", address.getProvinceName());
		req.addQuery("regionId", address.getRegionId());
		req.addQuery("regionName", address.getRegionName());
		req.addQuery("addr", address.getAddress());
		// The default flag is whatever the ShippingAddress already holds, unlike
		// makeAddressAsDefault, which computes it from a boolean argument.
		req.addQuery("defaultAddr", address.getDefaultAddr());
		return perReturn(req);
	}

	/**
	 * 把默认地址设为当前地址
	 * 
	 * @param memberId
	 * @param address
	 * @param isDefault
	 *            是否为默认
	 * @return
	 */
	public static RequestEntity makeAddressAsDefault(Long memberId,
			ShippingAddress address, boolean isDefault) {
		// Always sends "addressId" and copies every other field of the address, so the server
		// receives a full record with only the default flag changed.
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/address/updateAddress.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("addressId", address.getAddressId(null));
		req.addQuery("name", address.getName());
		req.addQuery("mobile", address.getMobile());
		req.addQuery("cityId", address.getCityId());
		req.addQuery("cityName", address.getCityName());
		req.addQuery("provinceId", address.getProvinceId());
		req.addQuery("provinceName", address.getProvinceName());
		req.addQuery("regionId", address.getRegionId());
		req.addQuery("regionName", address.getRegionName());
		req.addQuery("addr", address.getAddress());
		// true sends defaultAddr=1 and false sends defaultAddr=0, whatever getDefaultAddr returns.
		req.addQuery("defaultAddr", (isDefault ? 1 : 0));
		return perReturn(req);
	}

	public static RequestEntity delAddress(Long memberId, long addressId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/address/delAddress.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("addressId", addressId);
		return perReturn(req);
	}

	public static RequestEntity confirmOrder(ConfirmOrderData data) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/confirmOrder.intf");

		req.addQuery("memberId", data.getMemberId());
		req.addQuery("expressId", data.getExpressId());
		req.addQuery("addressId", data.getAddressId());
		req.addQuery("bonusId", data.getCouponId());
		// The points-exchange flag is forwarded exactly as ConfirmOrderData stores it, under the
		// name "integral".
		req.addQuery("integral", data.getIsScoreExchange());

		Long productId = data.getProductId();
		if (productId != null) {// 不是购物车情况
			req.addQuery("productId", productId);
			req.addQuery("quantity", data.getQuantity());
		}

		// The cart ids are joined with the "," separator into one "cartIds" value. If both
		// productId and cartIds are set, the request carries both sets of parameters.
		long[] cartIds = data.getCartIds();
		if (cartIds != null) {
			req.addQuery("cartIds",
					StringUtils.linkStringArray(",", false, cartIds));
		}

		return perReturn(req);
	}

	public static RequestEntity createOrder(Long memberId, MakeOrderInfo order) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.POST,
				"/shop/order/createOrder.intf");
		// The order's shipping, address, remark, payment and bonus ids are sent as the
		// MakeOrderInfo getters return them, with no null checks here.
		req.addQuery("shippingId", order.getShippingId());
		req.addQuery("addressId", order.getAddressId());
		req.addQuery("remark", order.getRemark());
		req.addQuery("paymentId", order.getPaymentId());
		req.addQuery("memberId", memberId);
		req.addQuery("bonusId", order.getBonusId());
		// from cart
		long[] cartIds = order.getCartIds();
		// Only the cart ids are guarded by a null check. productId and quantity below are always
		// added, even for a cart order, so the server has to tell the sources apart by which
		// values are present.
		if (cartIds != null) {
			req.addQuery("cartIds",
					StringUtils.linkStringArray(",", false, cartIds));
		}
		// or buy again or buy direct
		req.addQuery("productId", order.getProductId());
		req.addQuery("quantity", order.getQuantity());

		req.addQuery("anonymous", order.getAnonymous());
		req.addQuery("receiptName", order.getReceiptName());
		// The points-exchange flag is sent as "exchange", the same name addProduct uses, while
		// confirmOrder calls it "integral".
		req.addQuery("exchange", order.getIsScoreExchange());
		return perReturn(req);
	}

	/**
	 * 获取订单问答
	 * 
	 * @param orderId
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getOrderAskDetail(long orderId, int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/getOrderAsk.intf");
		req.addQuery("orderId", orderId);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	public static RequestEntity createOrderAsk(long memberId, long orderId,
			String content) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/createOrderAsk.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		req.addQuery("content", content);
		return perReturn(req);
	}

	/**
	 * 实时获取物流跟踪信息
	 * 
	 * @param shipperCode
	 *            快递公司编码
	 * @param logisticCode
	 *            运单号
	 * @return
	 */
	public static RequestEntity getExpressStatus(String shipperCode,
			String logisticCode) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/expressInfo.intf");
		req.addQuery("shipperCode", shipperCode);
		req.addQuery("logisticCode", logisticCode);
		return perReturn(req);
	}

	/**
	 * 获取【所在地发货快递公司】
	 * 
	 * @param addressId
	 * @return
	 */
	public static RequestEntity getExpressCompany(Long addressId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/dlyInfo.intf");
		req.addQuery("addressId", addressId);
		return perReturn(req);
	}

	/**
	 * 支付宝支付通知地址
	 * 
	 * @return
	 */
	public static String notifyPayForAlipay() {
		// Returns a full URL string, not a RequestEntity, and adds no headers or token. It is
		// built by plain concatenation onto the current base URL.
		return newUrl("/shop/order/notifyAlipay.intf");
	}

	/**
	 * 微信支付通知地址
	 * 
	 * @return
	 */
	public static String notifyPayForWeChat() {
		// Works like the Alipay notify URL: getBaseUrl is read at call time, so a changed base URL
		// property is picked up on the next call.
		return newUrl("/shop/order/returnPayStatus.intf");
	}

	/**
	 * 取消订单
	 * 
	 * @param memberId
	 * @param orderId
	 * @return
	 */
	public static RequestEntity cancelOrder(Long memberId, long orderId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/cancelOrder.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		return perReturn(req);
	}

	/**
	 * 商品已收到
	 * 
	 * @param memberId
	 * @param orderId
	 * @return
	 */
	public static RequestEntity confirmOrderRecieved(Long memberId, long orderId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/confirmReceipt.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		return perReturn(req);
	}

	/**
	 * 提醒发货
	 * 
	 * @param memberId
	 * @param orderId
	 * @return
	 */
	public static RequestEntity remindShipment(Long memberId, long orderId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/remindOrder.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		return perReturn(req);
	}

	/**
	 * 删除订单
	 * 
	 * @param memberId
	 * @param orderId
	 * @return
	 */
	public static RequestEntity delOrder(Long memberId, long orderId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/delOrder.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		return perReturn(req);
	}

	/**
	 * 订单列表
	 * 
	 * @param memberId
	 * @param status
	 *            订单状态
	 * @param pageNo
	 * @return
	 */
	public static RequestEntity getOrder(Long memberId, Integer status,
			int pageNo) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/getOrder.intf");
		req.addQuery("memberId", memberId);
		// status is a nullable Integer, so the list can be requested with no status filter.
		req.addQuery("status", status);
		req.addQuery("pageNo", pageNo);
		return perReturn(req);
	}

	public static RequestEntity getOrderInfo(Long memberId, long orderId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/shop/order/getOrderInfo.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("orderId", orderId);
		return perReturn(req);
	}

	/**
	 * 获取国家码
	 * 
	 * @return
	 */
	public static RequestEntity getCountryList() {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/getCountryCode.intf");
		return perReturn(req);
	}

	/**
	 * 获取地区列表
	 * 
	 * @return
	 */
	public static RequestEntity getAreaList() {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/getArea.intf");
		return perReturn(req);
	}

	/**
	 * 获取城市列表
	 * 
	 * @return
	 */
	public static RequestEntity getCityList() {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/getCity.intf");
		return perReturn(req);
	}

	/**
	 * 欢迎页的图片
	 * 
	 * @param viewWidth
	 *            宽
	 * @param viewHeight
	 *            高
	 * @return
	 */
	public static RequestEntity getLoadingPic(int viewWidth, int viewHeight) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/getLoadingPic.intf");
		// The screen size of the view is sent as "vw" and "vh", so the server can choose an image
		// that fits those pixel sizes.
		req.addQuery("vw", viewWidth);
		req.addQuery("vh", viewHeight);
		return perReturn(req);
	}

	/**
	 * 得到banner数据
	 * 
	 * @param cat
	 *            广告分类
	 * @return
	 */
	public static RequestEntity getBanner(BannerCategroy cat) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/getBanner.intf");
		req.addQuery("key", cat.getValue());
		return perReturn(req);
	}

	public static RequestEntity getDict(long version) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/getDictInfo.intf");
		// The client's dictionary version is sent as "version", so the server can compare it with
		// its own copy.
		req.addQuery("version", version);
		return perReturn(req);
	}

	/**
	 * 意见反馈 or 售后客服
	 * 
	 * @param memberId
	 * @param content
	 * @param type
	 * @return
	 */
	public static RequestEntity feedback(long memberId, String content,
			FeedbackType type) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/saveFeedBack.intf");
		req.addQuery("type", type.getValue());
		req.addQuery("content", content);
		req.addQuery("memberId", memberId);
		// The fixed class-level client type goes with every feedback request, whichever
		// FeedbackType is chosen.
		req.addQuery("clientType", client_type_flag);
		return perReturn(req);
	}

	/**
	 * 变更推送id
	 * 
	 * @param memberId
	 * @param pushId
	 * @return
	 */
	public static RequestEntity updatePushId(long memberId, String pushId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/member/updatePushId.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("pushId", pushId);
		return perReturn(req);
	}

	public static RequestEntity notifyShare(Long memberId,
			ShareContentType type, long contentId) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/shareBack.intf");
		req.addQuery("memberId", memberId);
		req.addQuery("type", type.getValue());
		req.addQuery("typeId", contentId);
		return perReturn(req);
	}

	public static RequestEntity checkAppVersion(int versionCode,
			String versionName) {
		RequestEntity req = newRequestEntity(RequestEntity.Method.GET,
				"/sys/checkAppVersion.intf");
		req.addQuery("versionCode", versionCode);
		req.addQuery("versionName", versionName);
		// The platform is sent as the literal "android" in the query, in addition to the
		// platformOS header that perReturn adds.
		req.addQuery("platform", "android");
		return perReturn(req);
	}

	public static WebPageActivity.WebPageDesc webpage(WebPage page) {
		// The info key is concatenated straight into the query string with no encoding. This works
		// because every WebPage value is made of lowercase letters and underscores only.
		String url = getBaseUrl() + "/sys/getSysInfoBykey.intf?infoKey="
				+ page.getValue();
		return new WebPageDescSysInfoImple(url);
	}

	/**
	 * Carries one URL and the parsing rule for its reply. Implementing Serializable with a fixed
	 * serialVersionUID keeps serialized instances readable across builds, as long as the fields
	 * stay the same.
	 */
	private static class WebPageDescSysInfoImple implements
			WebPageActivity.WebPageDesc, Serializable {
		private static final long serialVersionUID = -3431444046903761982L;

		private final String url;

		public WebPageDescSysInfoImple(String url) {
			this.url = url;
		}

		@Override
		public String getSourceUrl() {
			return url;
		}

		@Override
		public WebPageActivity.WebPageData convertToHtml(String resp) {
			WebPageActivity.WebPageData data = new WebPageActivity.WebPageData();
			// The result starts out as a failure, so any parse problem or missing field leaves
			// success false with no html or title set.
			data.setSuccess(false);

			SysInfoJsonResult result = Json.parse(resp,
					SysInfoJsonResult.class);
			// Only a non-null parse result that also has a non-null info turns into success.
			// info.content becomes the HTML and info.name becomes the page title.
			if (result != null) {
				SysInfoJsonResult.Info info = result.info;
				if (info != null) {
					data.setHtml(info.content);
					data.setTitle(info.name);
					data.setSuccess(true);
				}
			}
			return data;
		}

	}

	/**
	 * The wire value of each constant is its own name, sent as the "infoKey" query value by
	 * webpage.
	 */
	public static enum WebPage {
		about_us("about_us"), auth_rule("auth_rule"), integral_rule(
				"integral_rule"), business_cooperation("business_cooperation");

		private final String value;

		private WebPage(String v) {
			this.value = v;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The integer sent as "type" by notifyShare. The content id travels separately, as "typeId".
	 */
	public static enum ShareContentType {
		goods(1),
		post(2),
		subject(3)/* 专题 */;

		private final int value;

		private ShareContentType(int v) {
			this.value = v;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 意见反馈 or 售后客服 时的类型标记值
	 * 
	 */
	public static enum FeedbackType {
		/**
		 * The integer sent as "type" by feedback. The request also always includes the fixed
		 * client type.
		 */
		FEEDBACK(1)/* 意见反馈 */, CUSTOMER_SERVICE(2)/* 售后客服 */;

		private final int value;

		private FeedbackType(int v) {
			this.value = v;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * content_type 跳转内容类型：1 .富文本,2.商品,3.发现文章4.商品分类
	 */
	public static enum BannerContentType {
		/**
		 * An integer code for where a banner leads. None of the request builders in this class
		 * send it.
		 */
		RICH_TEXT(1),
		GOODS(2),
		ARTICLE(3),
		GOODS_GROUP(4)/* 商品分类 */;
		private final int value;

		private BannerContentType(int v) {
			this.value = v;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 广告分类
	 * 
	 */
	public static enum BannerCategroy {
		/**
		 * The string sent as "key" by getBanner, which picks which banner group is returned.
		 */
		WALLPAPER("wallpaper"), COMMUNITY("community"), GOODS("goods");

		private final String value;

		private BannerCategroy(String v) {
			this.value = v;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 购物车 商品操作
	 */
	public static enum CartOperatorType {
		/**
		 * The string sent as "operator" by editCartGoods. shopCartUpdate and shopCartRemove each
		 * choose one constant.
		 */
		UPDATE("update")/* 更新 */,
		DELETE("del")/* 删除 */;

		private final String value;

		private CartOperatorType(String v) {
			this.value = v;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 订阅或取消订阅
	 */
	public static enum SubscribeOperate {
		/**
		 * The string sent as "operate" by modifySubscribe. DELETE shares the "del" wire value with
		 * CartOperatorType.DELETE, but the two enums are separate types.
		 */
		ADD("add")/* 添加 */, DELETE("del")/* 删除 */;

		private final String value;

		private SubscribeOperate(String v) {
			this.value = v;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The string sent as "imageType" by uploadImage, which tells a post image apart from an
	 * avatar.
	 */
	public static enum FileType {
		community("posts")/* 社区 */, user_avarta("faceFile")/* 用户头像 */;

		private final String value;

		private FileType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 帖子来源
	 */
	public static enum PostSourceType {
		/**
		 * The string sent as "source" by getPost. getPost calls getValue on it without a null
		 * check, so a source is always required.
		 */
		CHOICENESS("choiceness")/* 精选 */,
		SUBSCRIBE("subscribe")/* 订阅 */, CIRCLE("circle")/* 社区 */;
		private final String value;

		private PostSourceType(String v) {
			this.value = v;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 获取关注列表 or 粉丝列表
	 */
	public static enum SubscribeType {
		/**
		 * The integer sent as "type" by getSubscribe, which picks between the following list and
		 * the follower list.
		 */
		SUBSCRIBED(1)/* 已关注 */, FOLLOWER(2)/* 粉丝 */;
		private final int value;

		private SubscribeType(int v) {
			this.value = v;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The string sent as "app" by every third-party login, bind and unbind builder.
	 */
	public static enum OpenAccountType {
		WeChat("wechat"), QQ("qq"), WeiBo("weibo");

		private final String value;

		OpenAccountType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** 客户端类型：ios - iOS, android - Android */
	public static enum DevicesType {
		/**
		 * The string sent as "terminal". Every builder in this class uses Android; the iOS
		 * constant is never used here.
		 */
		iOS("ios"), Android("android");
		private final String value;

		private DevicesType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The private constructor stops anyone creating an instance, because every member is static
	 * and the class works only as a namespace of request builders.
	 */
	private API() {
	};
}
