/*
 * Shows one community post above its paged comments in a pull-to-refresh list. The post fields sit
 * in a list header, and the comments are loaded by a DataLoadControler. The post arrives either as
 * a serialized ArticalDetail or as a bare id, and in both cases it is fetched again from the
 * server. Every comment page request also fetches the post again, so its counts stay current.
 * Praise, share, report and delete go through CommunityActionTools, whose callbacks update the
 * header or close the screen.
 */
package com.calraria.myigreens.ui.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.PostCommentsJsonResult;
import com.calraria.myigreens.json.community.PostSingleJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.ImageUrl;
import com.calraria.myigreens.model.community.ArticalDetail;
import com.calraria.myigreens.model.community.CommunityComment;
import com.calraria.myigreens.model.user.AuthorInfo;
import com.calraria.myigreens.ui.common.ImagesPreviewActivity;
import com.calraria.myigreens.ui.community.adapter.ArticleImageGridAdapter;
import com.calraria.myigreens.ui.community.base.BaseCommentActivity;
import com.calraria.myigreens.ui.community.helper.CommunityActionTools;
import com.calraria.myigreens.utils.ArrayUtils;
import com.calraria.myigreens.widget.DynamicColumnGridLayout;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.UserIconView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticalDetailActivity extends BaseCommentActivity implements View.OnClickListener, CommunityActionTools.CommunityCallback{

	/**
	 * Only the id is passed here, so the header stays empty until the post fetch succeeds.
	 */
	public static void start(Context c , long postId){
		Intent intent = new Intent(c, ArticalDetailActivity.class) ;
		intent.putExtra(EXTRA_POST_ENTITY_ID, postId) ;
		c.startActivity(intent);
	}

	/**
	 * The entity is passed as a Serializable extra, and onCreate takes the post id from it.
	 */
	public static void start(Context c , ArticalDetail entity){
		Intent intent = new Intent(c, ArticalDetailActivity.class) ;
		intent.putExtra(EXTRA_POST_ENTITY, entity) ;
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The entity extra takes precedence; without it the id extra is read, defaulting to -1
		// when absent.
		Serializable obj = getIntent().getSerializableExtra(EXTRA_POST_ENTITY) ;
		if(obj instanceof ArticalDetail){
			mArticalDetail = (ArticalDetail) obj ;
			mPostId = mArticalDetail.getPostId() ;
		}else{
			mPostId = getIntent().getLongExtra(EXTRA_POST_ENTITY_ID, -1 ) ;
		}
		// The layout must be set before initView, which looks up views in it.
		setContentView(R.layout.activity_community_artical_detail);
		initView() ;

		mCommentAdapter.addHideItemPlaceHolder(true) ;
		// This hides the header even when an entity was passed in. It becomes visible again only
		// when fillPostInfo runs with a non-null post.
		mHeaderView.setVisibility(View.INVISIBLE);
		initCommentView(mListView) ;
		// Comments start loading only after the post detail request succeeds, or fails on the
		// network, so that the list shows its error state and a tap retries both.
		loadArticalDetail(true);
	}

	private CommunityActionTools mTools ;
	private PullToRefreshListView mPullRefreshView ;
	private ListView mListView ;
	private View mHeaderView ;
	private UserIconView mImgUserIcon ;
	private TextView mTvUserNickname ;
	private TextView mTvUserMood ;
	private TextView mTvPublishTime ;
	private TextView mTvContent ;
	private DynamicColumnGridLayout mGvContentImgs ;
	private TextView mTvPariseCount ;
	private TextView mTvCommentCount ;
	private TextView mTvShare ;
	private DataStateBox mDataStateBox ;
	private DataLoadControler<CommunityComment, ListView> mDataLoadControler ;

	private void initView() {
		// requestCodeStart is the base request code for the tools, and onActivityResult forwards
		// every result to them.
		mTools = new CommunityActionTools(this, getDialogHelper(), requestCodeStart, this) ;

		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
		mListView = mPullRefreshView.getRefreshableView() ;
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_community_artical_detail_header, mListView, false) ;
		mImgUserIcon = (UserIconView) mHeaderView.findViewById(R.id.img_user_icon) ;
		mTvUserNickname = (TextView) mHeaderView.findViewById(R.id.tv_user_nickname) ;
		mTvUserMood = (TextView) mHeaderView.findViewById(R.id.tv_user_mood) ;
		mTvPublishTime = (TextView) mHeaderView.findViewById(R.id.tv_publish_time) ;
		mTvContent = (TextView) mHeaderView.findViewById(R.id.tv_content) ;
		mGvContentImgs = (DynamicColumnGridLayout) mHeaderView.findViewById(R.id.gl_content_imgs) ;
		mGvContentImgs.setSpaceFromRes(R.dimen.community_artical_img_space);
		mGvContentImgs.setOnItemClickListener(mOnItemClickListener);
		mTvPariseCount = findAndSetClick(mHeaderView, R.id.tv_parise_count, this);
		mTvCommentCount = findAndSetClick(mHeaderView, R.id.tv_comment_count, this);
		mTvShare = findAndSetClick(mHeaderView, R.id.tv_share, this);

		// This runs once the header views are found, so a passed-in entity fills them; with only
		// an id, mArticalDetail is still null and the fields are blanked.
		fillPostInfo(mArticalDetail);

		mDataStateBox = new DataStateBox(this) ;

		// The order of the addHeaderView calls sets the display order: post header first, then the
		// state box, then the comments.
		mListView.addHeaderView(mHeaderView) ;
		mListView.addHeaderView(mDataStateBox) ;

		mDataStateBox.setMsgEmptyDataResult("没有评论,点击刷新");

		// The controller fills mCommentsData and mCommentAdapter from the base class, and builds
		// its requests through controlerHolder.
		mDataLoadControler = new DataLoadControler.Builder<CommunityComment, ListView>(mCommentAdapter, mCommentsData)
				.refreshView(mPullRefreshView)
				.stateView(mDataStateBox)
				.controlerHolder(controlerHolder )
				.build() ;
	}

	private void loadArticalDetail(final boolean loadComments){

		// Comments start only on a success result or an IOException; a null or unsuccessful result
		// leaves both the header and the comment list untouched.
		API.getPostInfo(getLoginUserId() ,mPostId).enqueue(new ResultCallback<PostSingleJsonResult>() {

			@Override
			protected void onRequestFinish(PostSingleJsonResult result, Object reqId) {
			}

			@Override
			public void onResult(PostSingleJsonResult result, Object reqId) {
				if(result != null && result.isSuccess()){
					fillPostInfo(result.getData());
					// Only the first load starts the comments; a re-fetch from a comment request
					// must not restart them at the first page.
					if(loadComments)
						mDataLoadControler.startLoadData();
				}
			}

			@Override
			public void onFailure(IOException e, Object reqId) {
				if(loadComments)
					mDataLoadControler.startLoadData();
			}
		}) ;
	}

	private ArticalDetail mArticalDetail ;
	private long mPostId ;
	/**
	 * The method accepts null: it blanks every field and hides the header. It also stores post as
	 * mArticalDetail, so a null clears the entity that the click handlers check.
	 */
	private void fillPostInfo(ArticalDetail post){
		//如果没有帖子,则隐藏整个帖子信息
		mHeaderView.setVisibility(post == null ? View.INVISIBLE : View.VISIBLE);
		mArticalDetail = post ;

		final AuthorInfo memeber = post == null ? null : post.getMember() ;
		mImgUserIcon.setUserData(memeber);
		mTvUserNickname.setText(memeber == null ? "" : memeber.getNickName()) ;
		mTvUserMood.setText(memeber == null ? "" : memeber.getSignature()) ;
		mTvPublishTime.setText(post == null ? "" : post.getReleaseTime());
		mTvContent.setText(post == null ? "" : post.getContent());
		fillImgs(post == null ? null : post.getUrl());
		// This reads mArticalDetail, so it must run after the assignment above.
		refreshPariseCountUI() ;
		mTvCommentCount.setText(String.valueOf( post == null ? "" : post.getCommentCount()));
	}

	/**
	 * The method sets the count and picks the green icon when the post is praised; it does nothing
	 * while no post is loaded.
	 */
	private void refreshPariseCountUI(){
		if(mArticalDetail != null){
			mTvPariseCount.setText(String.valueOf(mArticalDetail == null ? "" : mArticalDetail.getPraiseCount()));
			//点赞状态
			if(mArticalDetail.isParised()){//已点赞
				Drawable drawable = getResources().getDrawable(R.drawable.icon_details_praise_green);
				// setCompoundDrawables draws using the drawable's own bounds, so the bounds are
				// set to its intrinsic size first.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				mTvPariseCount.setCompoundDrawables(null, drawable, null, null);
			}else{//未点赞
				Drawable drawable = getResources().getDrawable(R.drawable.icon_details_praise);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				mTvPariseCount.setCompoundDrawables(null, drawable, null, null);
			}

		}
	}

	//图片
	private final List<ImageUrl> mImageData = new ArrayList<ImageUrl>() ;
	/**
	 * fillImgs clears and refills this same list object, the one given to the adapter at
	 * construction, then has the grid refill its items from the adapter.
	 */
	private final ArticleImageGridAdapter mImageContentAdapter = new ArticleImageGridAdapter(mImageData) ;
	private void fillImgs(ArrayList<ImageUrl> imgs){
		mImageData.clear();
		ArrayUtils.appendData(mImageData, imgs) ;
		mGvContentImgs.fillItem(mImageContentAdapter) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A praised post gets a remove request and any other post gets an add request. With no
		// post loaded, the tap refreshes the page instead, which also fetches the post again.
		case R.id.tv_parise_count://点赞(异步)
			if(mArticalDetail == null){
				//所有操作(异步)都依赖于帖子详单对象,不存在提示错误起到再尝试连网的作用
				reloadPageData();
			}else if(mArticalDetail != null && mArticalDetail.isParised()){
				mTools.admire(mArticalDetail, CommunityActionTools.AdmireType.remove, true);
			}else{
				mTools.admire(mArticalDetail, CommunityActionTools.AdmireType.add, true);
			}
			break;
		case R.id.tv_comment_count://弹出评论框
			startComment();
			break ;
		case R.id.tv_share://直接分享
			mTools.share(mArticalDetail);
			break ;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTools.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTools.onShareActivityPause(this) ;
	}

	@Override
	protected long getPostId(CommunityComment replayFor) {
		return mPostId;
	}

	@Override
	protected void onCommentReplaySuccess(Long responseDataPostId,
			Long replayForCommentId) {
		// A refresh reloads the comments from the first page and, through makeLoadReqeust, the
		// post as well, so the comment count updates.
		mDataLoadControler.startRefresh();
	}

	private void reloadPageData(){
		mDataLoadControler.startRefresh() ;
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
		nav.setTitle("帖子详情");
		nav.addFromRight(NavItems.report) ;
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if(item.getId() == NavItems.back.getId()){
			finish();
		}else if(item.getId() == NavItems.report.getId()){
			mTools.report(mArticalDetail);
		}
	}

	@Override
	public void onAdmireFinish(boolean success, CommunityActionTools.AdmireType admireType,
			ArticalDetail artical) {
		// The artical argument is not used; the count and icon are read again from mArticalDetail.
		if(success && mArticalDetail != null){//只判断是否有帖子,不考虑帖子ID
			refreshPariseCountUI() ;
		}
	}

	@Override
	public void onCommentFinish(boolean success, ArticalDetail artical) {
		//评论后不需要做处理(已经统一在评论回调中做处理)
	}

	@Override
	public void onDeleteArticalFinish(boolean success, ArticalDetail artical) {
		// A deleted post closes the screen.
		if(success)
			finish();
	}

	private final DynamicColumnGridLayout.OnItemClickListener mOnItemClickListener = new DynamicColumnGridLayout.OnItemClickListener() {

		@Override
		public void onItemClick(DynamicColumnGridLayout vGroup, int position) {
			// The tap is bounds-checked against the current image list. The preview receives every
			// image URL and opens at the tapped index.
			if(mImageData != null && position > -1 && position < mImageData.size()){
				ArrayList<String> imgs = new ArrayList<String>() ;
				for (ImageUrl imageUrl : mImageData) {
					imgs.add(imageUrl.getNormalUrl()) ;
				}
				ImagesPreviewActivity.start(getBaseActivity(), imgs, position);
			}
		}
	};

	/**
	 * The record turns each request type into a page number and updates its paging state from each
	 * parsed result.
	 */
	private PageLoadRecord mPageLoadRecord = new PageLoadRecord() ;
	private DataLoadControler.ControlerHolder<CommunityComment> controlerHolder = new DataLoadControler.ControlerHolder<CommunityComment>() {

		@Override
		public RequestEntity makeLoadReqeust(Object tag, int reqLength,
				DataLoadControler.RequestType type) {
			// Every comment request, whether a refresh or the next page, also fetches the post
			// again. false is passed so the post response does not start another comment load,
			// which would otherwise repeat endlessly.
			loadArticalDetail(false);//话题
			return API.getPostInfoComment(mPostId , mPageLoadRecord.getPageByRequestType(type));//评论列表
		}

		@Override
		public Object handlerParseData(List<CommunityComment> out,
				String rawResp, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
			// A null or unsuccessful result adds no comments but is still handed to onLoadFinish,
			// whose return value is given back to the controller.
			final PostCommentsJsonResult result = Json.parse(rawResp, PostCommentsJsonResult.class) ;
			if(result != null && result.isSuccess()){
				final List<CommunityComment> list = result.getList() ;
				if(list != null && !list.isEmpty())
					out.addAll(list) ;
			}
			return mPageLoadRecord.onLoadFinish(result, type);
		}
	};

	public final static String EXTRA_POST_ENTITY = "EXTRA_POST_ENTITY" ;
	public final static String EXTRA_POST_ENTITY_ID = "EXTRA_POST_ENTITY_ID" ;
	/**
	 * This is the base request code passed to CommunityActionTools.
	 */
	private final int requestCodeStart = 10086 ;
}
