/*
 * Performs the per-post community actions for a host Activity: praising or un-praising, opening
 * comments, sharing, and reporting or deleting a post. Results go back through the
 * CommunityCallback given to the constructor. Each action that needs a signed-in user first calls
 * UserSessionManager.checkIfNeedLogin and returns early when it answers true. Network actions
 * build a request with ResultHandler and the shared DialogHelper; their callbacks dismiss the
 * progress dialog, update the ArticalDetail that was passed as the request tag, and then notify
 * the callback. Sharing goes through the ShareHelper singleton, so the host must forward its
 * onPause and onActivityResult here.
 */
package com.calraria.myigreens.ui.community.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calraria.myigreens.dialog.ConfirmReportDialog;
import com.calraria.myigreens.dialog.DialogHelper;
import com.calraria.myigreens.event.user.CommunitPostEvent;
import com.calraria.myigreens.helper.ShareHelper;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.community.ArticalDetail;
import com.calraria.myigreens.model.user.AuthorInfo;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.utils.Utils;

public class CommunityActionTools {
	private final Activity mActivity;
	private final DialogHelper mDialogHelper;
	private final CommunityCallback mCommunityCallback;
	private final int mReqeustCodeStart;

	public CommunityActionTools(Activity activity, DialogHelper dialogHelper, int reqeustCodeStart, CommunityCallback cb) {
		mActivity = activity;
		mDialogHelper = dialogHelper;
		this.mReqeustCodeStart = reqeustCodeStart;
		this.mCommunityCallback = cb;
	}

	/**
	 * Picks the praise request when type is add and the un-praise request for any other type. The
	 * local post is changed only when the request succeeds, but onAdmireFinish is called either
	 * way, so on failure the listener gets the unchanged post. toastResult only decides whether
	 * the success toast is shown.
	 */
	public void admire(final ArticalDetail artical, AdmireType type, final boolean toastResult) {
		if (UserSessionManager.checkIfNeedLogin(mActivity)) {
			return;
		}
		if (artical == null) {
			return;
		}
		// The user id is read from AppProfileManager on every call rather than cached, so it
		// always matches the current session.
		final Long id = AppProfileManager.getInstance(mActivity).getUserID();
		if (type == AdmireType.add) {
			ResultHandler.create(mActivity, mDialogHelper).requestEntity(API.postPraise(id, artical.getPostId()))
					.doRequest(artical, new ResultHandler.Callback() {
						@Override
						public boolean onResult(boolean success, Object reqId) {
							mDialogHelper.dismissProgressDialog();
							ArticalDetail post = (ArticalDetail) reqId;
							if (success) {
								post.setParised(true);
								// For example, a count of 4 becomes 5 and the praised flag turns
								// true, so the next bind shows 5 with the green icon.
								post.setPraiseCount(post.getPraiseCount() + 1);
								if (toastResult) {
									Utils.toast(mActivity, "赞+1");
								}
							}
							mCommunityCallback.onAdmireFinish(success, AdmireType.add, post);
							return false;
						}
					});
		} else {
			ResultHandler.create(mActivity, mDialogHelper).requestEntity(API.delPostPraise(id, artical.getPostId()))
					.doRequest(artical, new ResultHandler.Callback() {
						@Override
						public boolean onResult(boolean success, Object reqId) {
							mDialogHelper.dismissProgressDialog();
							ArticalDetail post = (ArticalDetail) reqId;
							if (success) {
								post.setParised(false);
								// Reverses the add branch: the flag is cleared and a count of 5
								// drops to 4.
								post.setPraiseCount(post.getPraiseCount() - 1);
								if (toastResult) {
									Utils.toast(mActivity, "取消赞");
								}
							}
							mCommunityCallback.onAdmireFinish(success, AdmireType.remove, post);
							return false;
						}
					});
		}
	}

	/**
	 * Only opens the detail screen once the login check passes; no request is sent and no callback
	 * is made here.
	 */
	public void comment(ArticalDetail artical) {
		if (UserSessionManager.checkIfNeedLogin(mActivity)) {
			return;
		}

		ArticalDetailActivity.start(mActivity, artical);
	}

	/**
	 * Runs without a login check. A null or empty detail URL shows a toast instead of opening the
	 * share flow.
	 */
	public void share(ArticalDetail artical) {

		String url = artical.getPostDetailUrl();
		if (TextUtils.isEmpty(url)) {
			Utils.toast(mActivity, "分享地址无效");
		} else {
			ShareHelper.getInstance().shareUrl(mActivity, url, artical.getShareTitle(), artical.getShareDescribe(),
					API.ShareContentType.post, artical.getPostId());
		}
	}

	public void report(final ArticalDetail artical) {
		if (UserSessionManager.checkIfNeedLogin(mActivity)) {
			return;
		}

		// The same dialog serves both report and delete; only its button label and the branch
		// taken on confirm differ.
		ConfirmReportDialog dialog = new ConfirmReportDialog(mActivity);
		AuthorInfo author = artical.getMember();
		Long id = AppProfileManager.getInstance(mActivity).getUserID();
		// the author of the post gets a delete action instead of a report
		if (author != null && author.getMemberId() == id) {
			dialog.getReportBtn().setText("删除");
		}

		dialog.setConfirmListener(new ConfirmReportDialog.ConfirmListener() {
			@Override
			public void onReportConfirm(boolean resport) {
				if (resport) {
					// The author and user id are read again when the user confirms, and the branch
					// uses the same test as the label above: no author or another member's post is
					// reported, the user's own post is deleted.
					AuthorInfo author = artical.getMember();
					Long id = AppProfileManager.getInstance(mActivity).getUserID();

					if (author == null || author.getMemberId() != id) {
						doReportRequest(artical);
					} else {
						deletePostRequest(artical);
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Login is checked again when the request is built. Success shows only a toast; neither
	 * outcome reaches the callback.
	 */
	private void doReportRequest(ArticalDetail artical) {
		if (UserSessionManager.checkIfNeedLogin(mActivity)) {
			return;
		}
		Long id = AppProfileManager.getInstance(mActivity).getUserID();

		ResultHandler.create(mActivity, mDialogHelper).requestEntity(API.postInform(id, artical.getPostId()))
				.doRequest(new ResultHandler.Callback() {
					@Override
					public boolean onResult(boolean success, Object reqId) {
						mDialogHelper.dismissProgressDialog();
						if (success)
							Utils.toast(mActivity, "举报成功");
						return false;
					}
				});
	}

	/**
	 * On success, posts a CommunitPostEvent with the author id, post id and COMMAND_POST_DELETED
	 * so other listeners can drop the post. Then, if a callback is set, it gets the result whether
	 * or not the request succeeded.
	 */
	private void deletePostRequest(final ArticalDetail artical) {
		if (UserSessionManager.checkIfNeedLogin(mActivity)) {
			return;
		}
		Long id = AppProfileManager.getInstance(mActivity).getUserID();

		ResultHandler.create(mActivity, mDialogHelper).requestEntity(API.delPost(id, artical.getPostId()))
				.doRequest(artical, new ResultHandler.Callback() {
					@Override
					public boolean onResult(boolean success, Object reqId) {
						mDialogHelper.dismissProgressDialog();
						ArticalDetail post = ((ArticalDetail) reqId);
						if (success) {
							Utils.toast(mActivity, "删除成功");

							CommunitPostEvent.post(post.getMember().getMemberId(), post.getPostId(), CommunitPostEvent.COMMAND_POST_DELETED);
						}
						
						if (mCommunityCallback != null) {
							mCommunityCallback.onDeleteArticalFinish(success,post);
						}
						return false;
					}
				});
	}

	/**
	 * Both lifecycle hooks only forward to the ShareHelper singleton, which handles the share
	 * flow's pause and result.
	 */
	public void onShareActivityPause(Activity activity) {
		ShareHelper.getInstance().onShareActivityPause(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static enum AdmireType {
		add, remove
	}

	public interface CommunityCallback {
		void onDeleteArticalFinish(boolean success, ArticalDetail data);

		void onAdmireFinish(boolean success, AdmireType type, ArticalDetail artical);

		void onCommentFinish(boolean success, ArticalDetail artical);
	}
}
