/*
 * Base activity that joins a comment list to a reply editor, for subclasses to finish.
 * initCommentView must run first: it sets mEdComment, which startComment, the key listener and
 * submission all use. The reply target lives in mReplayFor; choosing a comment sets it and turns
 * the hint into "@nickname", and deleting in an already empty field clears it. Submission checks
 * login, filters and checks the text, posts through API.postRevert and reports success to the
 * subclass via onCommentReplaySuccess. The report action opens a dialog that deletes the user's
 * own comment from mCommentsData, or reports anyone else's.
 */
package com.calraria.myigreens.ui.community.base;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.dialog.ConfirmReportDialog;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.community.CommunityComment;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.community.UserCommunityHomeActivity;
import com.calraria.myigreens.ui.community.adapter.ArticleCommentAdapter;
import com.calraria.myigreens.utils.StringUtils;
import com.calraria.myigreens.widget.CommentReplayEditor;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseCommentActivity extends BaseNavActivity {

	private EditText mEdComment;
	protected CommentReplayEditor mEditor;
	private ListView mListView;

	/**
	 * Backs mCommentAdapter and is shared with subclasses; any change must be followed by
	 * notifyDataSetChanged. It is declared before the adapter so it is already set when the
	 * adapter is built.
	 */
	protected final ArrayList<CommunityComment> mCommentsData = new ArrayList<CommunityComment>();
	protected final ArticleCommentAdapter mCommentAdapter = new ArticleCommentAdapter(mCommentsData);

	protected void initCommentView(ListView commentListView) {
		mListView = commentListView;
		mEditor = (CommentReplayEditor) findViewById(R.id.comment_replay_editor);
		mEdComment = mEditor.getCommentEditText();
		mEdComment.setOnKeyListener(mOnKeyListener);
		mEditor.getCommentSubmitButton().setOnClickListener(innerOnClickListener);

		mListView.setAdapter(mCommentAdapter);
		mCommentAdapter.setOnItemClickListener(commentItemClickListener);
	}

	protected void startComment() {
		startComment(mReplayFor);
	}

	protected void startComment(CommunityComment replayFor) {
		showInputMethod(mEdComment);
		updateReplayFor(replayFor);
	}

	protected void onCommentItemClick(CommunityComment comment) {
		startComment(comment);
	}

	/**
	 * commentId is the id of the comment replied to, sent as the request id, and is null for a
	 * top-level comment.
	 */
	protected abstract void onCommentReplaySuccess(Long postId, Long commentId);

	/**
	 * Receives null when the new comment replies to no one.
	 */
	protected abstract long getPostId(CommunityComment comment);

	private InnerBaseAdapter.OnItemClickListener commentItemClickListener = new InnerBaseAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
			CommunityComment comment = (CommunityComment) adapter.getData(position);
			switch (action) {
			// -1 is a tap on the row itself, routed through the overridable onCommentItemClick;
			// actions not listed here are ignored.
			case -1:
				BaseCommentActivity.this.onCommentItemClick(comment);
				break;
			case ArticleCommentAdapter.CLICK_ACTION_VIEW_USER_INFO:
				UserCommunityHomeActivity.start(getBaseActivity(), comment.getMemberId());
				break;
			case ArticleCommentAdapter.CLICK_ACTION_REPLAY:
				startComment(comment);
				break;
			case ArticleCommentAdapter.CLICK_ACTION_REPORT:
				reportComment(comment);
				break;
			}
		}

	};

	// Deleting in an empty field drops the reply target
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-down counts, so one press fires once. The field is tested before the key is
			// applied, so the target drops only when the field was already empty.
			if (((event.getKeyCode() == KeyEvent.KEYCODE_DEL) || (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (TextUtils.isEmpty(mEdComment.getText())) {
					updateReplayFor(null);
				}
				// Returning false lets the EditText still handle the delete key.
				return false;
			}
			return false;
		}
	};

	private View.OnClickListener innerOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_comment_submit:
				submitComment();
				break;
			}
		}
	};

	/**
	 * Null means the next submission is a top-level comment.
	 */
	private CommunityComment mReplayFor;

	private void updateReplayFor(CommunityComment replayFor) {
		mReplayFor = replayFor;
		Resources res = getResources();
		if (replayFor == null) {
			mEdComment.setHintTextColor(res.getColor(R.color.hint_edit_comment_default));
			mEdComment.setHint(R.string.hint_make_comment);
		} else {
			mEdComment.setHintTextColor(res.getColor(R.color.hint_edit_comment_at));
			mEdComment.setHint("@" + replayFor.getNickName());
		}
	}

	/**
	 * Hook run after the empty check; returning true cancels the post, and the default never does.
	 */
	protected boolean filterPostComment(String content, CommunityComment replayFor) {
		return false;
	}

	private void submitComment() {
		if (!UserSessionManager.checkIfNeedLogin(this)) {
			String content = mEdComment.getText().toString();
			// Emptiness is judged on the filtered text, and the filtered text is what is sent.
			content = StringUtils.filterComment(content);

			if (StringUtils.isEmptyComment(content)) {
				toast("内容不能为空");
				return;
			}
			if (filterPostComment(content, mReplayFor)) {
				return;
			}
			Long replayForId = mReplayFor == null ? null : mReplayFor.getPostCommentId();
			long postId = getPostId(mReplayFor);
			getDialogHelper().showProgressDialog();

			// replayForId is the request id, so it comes back as reqId in onResult;
			// onRequestFinish hides the progress dialog shown above.
			API.postRevert(getLoginUserId(), postId, replayForId, content).enqueue(replayForId, new ResultCallback<BaseResult>() {

				@Override
				protected void onRequestFinish(BaseResult result, Object reqId) {
					getDialogHelper().dismissProgressDialog();
				}

				@Override
				public void onResult(BaseResult baseResult, Object reqId) {
					if (baseResult != null && baseResult.isSuccess()) {
						toast("发送成功");
						Long commentId = (Long) reqId;

						onCommentReplaySuccess(getPostId(mReplayFor), commentId);
						// The text is cleared, but the reply target is left as it is.
						mEdComment.setText("");
						hideInputMethod(mEdComment);
					} else {
						toastInvalideResult(BaseCommentActivity.this);
					}
				}

				@Override
				public void onFailure(IOException e, Object reqId) {
					toastInvalideResult(BaseCommentActivity.this);
				}
			});
		}
	}

	// Own comments are deleted, others are reported
	public void reportComment(final CommunityComment comment) {
		if (!UserSessionManager.checkIfNeedLogin(this)) {
			ConfirmReportDialog dialog = new ConfirmReportDialog(this);
			// The same test in the listener picks deletion or reporting, so the relabelled button
			// matches what happens.
			if (comment.getMemberId() == getLoginUserId()) {
				dialog.getReportBtn().setText("删除");
			}

			dialog.setConfirmListener(new ConfirmReportDialog.ConfirmListener() {
				@Override
				public void onReportConfirm(boolean resport) {
					if (resport) {
						if (comment.getMemberId() == getLoginUserId()) {
							removeSelfCommentRequest(comment);
						} else {
							doReportCommentRequest(comment);
						}

					}
				}
			});
			dialog.show();
		}
	}

	private void doReportCommentRequest(CommunityComment comment) {
		ResultHandler.create(this, getDialogHelper()).requestEntity(API.postCommentInform(getLoginUserId(), comment.getPostCommentId())).doRequest(new ResultHandler.Callback() {

			@Override
			public boolean onResult(boolean success, Object reqId) {
				if (success)
					toast("举报成功");
				return false;
			}
		});
	}

	private void removeSelfCommentRequest(final CommunityComment comment) {

		// The comment id is sent as the request id and read back to find the row to remove.
		ResultHandler.create(this, getDialogHelper()).requestEntity(API.delPostComment(getLoginUserId(), comment.getPostCommentId())).doRequest(comment.getPostCommentId(), new ResultHandler.Callback() {

			@Override
			public boolean onResult(boolean success, Object reqId) {
				if (!success)
					return false;
				toast("删除成功");
				long id = (Long) reqId;
				int size = mCommentsData.size();
				// The loop skips null entries and removes only the first row whose id matches. It
				// stops at once, so removing does not move the index under the loop.
				for (int i = 0; i < size; i++) {
					CommunityComment c = mCommentsData.get(i);
					if (c == null)
						continue;
					if (c.getPostCommentId() == id) {
						mCommentsData.remove(i);
						mCommentAdapter.notifyDataSetChanged();
						break;
					}

				}
				return false;
			}
		});
	}

}
