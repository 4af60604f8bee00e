/*
 * Routes taps on an InnerBaseAdapter list of ArticalDetail rows to CommunityActionTools, keyed by
 * the action code the row holder attached to each view. It builds its own CommunityActionTools
 * with itself as the callback, so a subclass implements the CommunityCallback methods plus the
 * three-argument onItemClick for taps on the whole row. Host activities forward onPause and
 * onActivityResult through it for sharing.
 */
package com.calraria.myigreens.ui.community.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.dialog.DialogHelper;
import com.calraria.myigreens.model.community.ArticalDetail;
import com.calraria.myigreens.ui.community.item.CommunityHolders;

public abstract class CommunityItemClickListener implements InnerBaseAdapter.OnItemClickListener,
		CommunityActionTools.CommunityCallback {

	private CommunityActionTools mTools;

	public CommunityItemClickListener(Activity activity, DialogHelper helper, int requestCodeStart) {
		mTools = new CommunityActionTools(activity, helper, requestCodeStart, this);
	}

	@Override
	public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
		// The cast requires every item in the adapter to be an ArticalDetail.
		ArticalDetail artical = ((ArticalDetail) adapter.getItem(position));
		switch (action) {
		case CommunityHolders.ITEM_ACTION_ADMIRE:
			// The praise button toggles: an already praised post sends remove, otherwise add, and
			// the success toast is always requested.
			if (artical.isParised()) {
				mTools.admire(artical, CommunityActionTools.AdmireType.remove, true);
			} else {
				mTools.admire(artical, CommunityActionTools.AdmireType.add, true);
			}
			break;
		case CommunityHolders.ITEM_ACTION_COMMENT:
			mTools.comment(artical);
			break;
		case CommunityHolders.ITEM_ACTION_SHARE:
			mTools.share(artical);
			break;
		case CommunityHolders.ITEM_ACTION_REPORT:
			mTools.report(artical);
			break;
		// A tap on the row body goes to the subclass. Action codes not listed here are ignored.
		case CommunityHolders.ITEM_ACTION_ITEM:
			onItemClick(adapter, v, position);
			break;
		}
	}

	protected abstract void onItemClick(InnerBaseAdapter<?> adapter, View v, int position);

	public void onShareActivityPause(Activity activity) {
		mTools.onShareActivityPause(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTools.onActivityResult(requestCode, resultCode, data);
	}
}
