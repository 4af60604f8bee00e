/*
 * Base activity for lists of community users with a subscribe toggle. A subclass passes its
 * AddSubscribeAdapter to bindAdapterClick. After that, a tap on a row opens the user's home and
 * the toggle action sends an add or delete request, picked from the user's current state. On
 * success the flag on that same CommunityUser object is flipped, the subclass hears of it through
 * onSubscribeStatusChanged, and a UserSubscribeEvent is posted.
 */
package com.calraria.myigreens.ui.community.base;

import android.view.View;

import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.user.UserSubscribeEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.CommunityUser;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.community.UserCommunityHomeActivity;
import com.calraria.myigreens.ui.community.adapter.AddSubscribeAdapter;

import java.io.IOException;

public abstract class BaseSubscribeListActivity extends BaseNavActivity {

	protected void bindAdapterClick(AddSubscribeAdapter adapter) {
		adapter.setOnItemClickListener(mOnItemClickListener);
	}

	protected final InnerBaseAdapter.OnItemClickListener mOnItemClickListener = new InnerBaseAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
			Object obj = adapter.getData(position);
			// Rows whose data is not a CommunityUser are ignored.
			if (obj instanceof CommunityUser) {
				CommunityUser user = (CommunityUser) obj;
				switch (action) {
				case -1:
					onOpenUserHome(user);
					break;
				case AddSubscribeAdapter.CLICK_ACTION_CHANGE_SUBSCRIBE_STATUS:
					handlerChangedSubscribeStatus(user);
					break;
				}
			}

		}
	};

	protected abstract void onSubscribeStatusChanged(CommunityUser user);

	// Toggles the subscription; the user is passed as request id
	protected void handlerChangedSubscribeStatus(final CommunityUser data) {
		// A null user sends no request and shows no dialog.
		if (data != null) {
			getDialogHelper().showProgressDialog();
			API.SubscribeOperate operate;
			if (data.isSubscribed()) {
				operate = API.SubscribeOperate.DELETE;
			} else {
				operate = API.SubscribeOperate.ADD;
			}
			RequestEntity req = API.modifySubscribe(getLoginUserId(), operate, data.getMemberId());
			// The user object itself is the request id, so the callback changes that same
			// instance.
			req.enqueue(data, new ResultCallback<BaseResult>() {

				@Override
				protected void onRequestFinish(BaseResult result, Object reqId) {
					getDialogHelper().dismissProgressDialog();
				}

				@Override
				public void onResult(BaseResult result, Object reqId) {
					if (result != null && result.isSuccess()) {
						CommunityUser user = (CommunityUser) reqId;
						// The message reflects the state before the flip: a user who was
						// subscribed just had a DELETE succeed.
						if (user.isSubscribed()) {
							toast("取消成功");
						} else {
							toast("订阅成功");
						}
						// Flipped only after the message is chosen. For example, subscribed true
						// sends DELETE, shows "取消成功", sets the flag to false, then posts the event
						// with (memberId, false).
						user.setSubscribed(!user.isSubscribed());
						onSubscribeStatusChanged(user);
						new UserSubscribeEvent(user.getMemberId(), user.isSubscribed()).post();

					} else {
						toastInvalideResult(BaseSubscribeListActivity.this);
					}

				}

				@Override
				public void onFailure(IOException e, Object reqId) {
					toastInvalideResult(BaseSubscribeListActivity.this);
				}
			});
		}
	}

	protected void onOpenUserHome(CommunityUser user) {
		UserCommunityHomeActivity.start(BaseSubscribeListActivity.this, user.getMemberId());
	}

}
