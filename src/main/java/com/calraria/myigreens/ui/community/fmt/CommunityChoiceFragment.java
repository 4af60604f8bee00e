/*
 * Fragment that shows the choiceness feed of community posts in a pull-to-refresh list, with a
 * looping banner as the list header. DataLoadControler drives loading: it asks makeLoadReqeust for
 * each request and handlerParseData to fill the rows, while mPageLoadRecord tracks the page for
 * each request type. A refresh also reloads the banner. CommunityItemClickImpl handles item
 * actions: it opens article detail, and after an action it redraws or refreshes the list.
 * onActivityResult and onPause are passed on to it, and a CommunitPostEvent on the main thread
 * forces a refresh.
 */
package com.calraria.myigreens.ui.community.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.user.CommunitPostEvent;
import com.calraria.myigreens.helper.BannerLoadHelper;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.PostJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.community.ArticalDetail;
import com.calraria.myigreens.ui.base.BaseFragment;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.community.helper.CommunityActionTools;
import com.calraria.myigreens.ui.community.helper.CommunityItemClickListener;
import com.calraria.myigreens.ui.community.item.CommunityHolders;
import com.calraria.myigreens.widget.LoopShowBannerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EventBus
public class CommunityChoiceFragment extends BaseFragment implements DataLoadControler.ControlerHolder<ArticalDetail> {

	@Override
	protected void onContentView(Bundle savedInstanceState) {
		setContentView(R.layout.fmt_common_refresh_listview);

		mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
		mPullToRefreshView = (PullToRefreshBase<ListView>) findViewById(R.id.listview_pull_to_refresh);
		mListView = mPullToRefreshView.getRefreshableView();

		// Inflated with the list as parent but not attached, so it gets ListView layout params. As
		// a header view it scrolls with the rows.
		View hv = LayoutInflater.from(getContext()).inflate(R.layout.header_community_choice, mListView, false);
		mLoopBannerView = (LoopShowBannerView) hv.findViewById(R.id.loop_show_banner);
		mLoopBannerView.setPageIndecator(getResources().getDimensionPixelSize(R.dimen.banner_indecator_space), R.drawable.banner_dot_nor, R.drawable.banner_dot_sel);
		mListView.addHeaderView(hv);

		mBannerHelper = new BannerLoadHelper(mLoopBannerView, BannerLoadHelper.BannerType.COMMUNITY);
		mBannerHelper.loadBanner();

		// Passing this fragment as controler holder is what makes the controller call
		// makeLoadReqeust and handlerParseData.
		mDataLoadControler = new DataLoadControler.Builder<ArticalDetail, ListView>(CommunityHolders.Choice.class).refreshView(mPullToRefreshView).stateView(mDataStateBox).controlerHolder(this).build();

		// The listener receives the start of its request codes, and its results return through the
		// onActivityResult forwarding below.
		mCommunityClickListener = new CommunityItemClickImpl(req_code_item_start);
		((InnerBaseAdapter<ArticalDetail>) mDataLoadControler.getAdapter()).setOnItemClickListener(mCommunityClickListener);

		// Loading starts only after the click listener is set on the adapter.
		mDataLoadControler.startLoadData();
	}

	private DataStateBox mDataStateBox;
	private PullToRefreshBase<ListView> mPullToRefreshView;
	private ListView mListView;
	private LoopShowBannerView mLoopBannerView;
	private DataLoadControler<ArticalDetail, ListView> mDataLoadControler;
	private BannerLoadHelper mBannerHelper;
	private final int req_code_item_start = 10086;
	private CommunityItemClickListener mCommunityClickListener;

	@Override
	public void onPause() {
		super.onPause();
		// The listener exists only once onContentView has run, hence the null check.
		if (mCommunityClickListener != null) {
			mCommunityClickListener.onShareActivityPause(getActivity());
		}
	}

	/**
	 * Shared by makeLoadReqeust and handlerParseData, so each response settles the page that its
	 * request asked for.
	 */
	private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CommunitPostEvent event) {
		if (mDataLoadControler != null) {
			mDataLoadControler.startRefresh(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mCommunityClickListener != null) {
			mCommunityClickListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		// The banner is reloaded on a refresh only, never on load-more.
		if (DataLoadControler.RequestType.request_refresh == type) {
			mBannerHelper.loadBanner();
		}
		return API.getPost(optLoginUserId(), API.PostSourceType.CHOICENESS, null, mPageLoadRecord.getPageByRequestType(type));
	}

	@Override
	public Object handlerParseData(List<ArticalDetail> out, String rawResp, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
		PostJsonResult result = Json.parse(rawResp, PostJsonResult.class);
		// A failed or unparsable response adds no rows. onLoadFinish still gets the result,
		// possibly null, and its return value goes back to the controller.
		if (result != null && result.isSuccess()) {
			List<ArticalDetail> list = result.getList();
			if (list != null && !list.isEmpty()) {
				out.addAll(list);
			}
		}
		return mPageLoadRecord.onLoadFinish(result, type);
	}

	private class CommunityItemClickImpl extends CommunityItemClickListener {

		public CommunityItemClickImpl(int requestCodeStart) {
			super(CommunityChoiceFragment.this.getActivity(), CommunityChoiceFragment.this.getDialogHelper(), requestCodeStart);
		}

		@Override
		protected void onItemClick(InnerBaseAdapter<?> adapter, View v, int position) {
			ArticalDetailActivity.start(getActivity(), (ArticalDetail) adapter.getData(position));
		}

		@Override
		public void onDeleteArticalFinish(boolean success, ArticalDetail artical) {

		}

		@Override
		public void onAdmireFinish(boolean success, CommunityActionTools.AdmireType type, ArticalDetail artical) {
			if (success) {
				// A successful admire only redraws the rows already loaded; nothing is refetched.
				mDataLoadControler.getAdapter().notifyDataSetChanged();
			}
		}

		@Override
		public void onCommentFinish(boolean success, ArticalDetail artical) {
			if (success) {
				// A successful comment reloads the feed from the start.
				mDataLoadControler.startRefresh();
			}
		}

	};
}
