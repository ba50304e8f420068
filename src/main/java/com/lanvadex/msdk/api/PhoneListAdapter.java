/*
 * Binds a list of saved accounts to the rows of a popup list, each row showing the account's
 * phone. Tapping a row's phone hands that account's phone, token and temp flag to the result
 * listener as a Bundle and closes the popup window. The row layout and view ids are looked up by
 * name at runtime through OutilTool.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

/*****************************布局内部适配器***************************************/
public class PhoneListAdapter extends BaseAdapter {
	private final Context mContext;
	private final PopupWindow mWindow;
	private final LayoutInflater mInflater;
	/**
	 * May be null, in which case getCount reports no rows. setList swaps the list without
	 * notifying, so the caller must call notifyDataSetChanged to redraw.
	 */
	private List<UserInfoBean> mPhoneList = null;
	private final ZSResultListener mCallBack;

	public PhoneListAdapter(Context ctx, PopupWindow window,
			LayoutInflater inflater, List<UserInfoBean> list,
			ZSResultListener callBack) {

		this.mContext = ctx;
		this.mWindow = window;
		this.mInflater = inflater;
		this.mPhoneList = list;
		this.mCallBack = callBack;
	}

	public void setList(List<UserInfoBean> phoneList) {
		mPhoneList = phoneList;
	}

	@Override
	public int getCount() {
		if (mPhoneList != null) {
			return mPhoneList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mPhoneList != null) {
			return mPhoneList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated only when there is no view to recycle. Its child views are stored
		// in a ViewHolder tag so that recycled rows skip the by-name lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(OutilTool.getIdByName(
					"ry_select_account_item", "layout",
					mContext.getPackageName(), mContext), null);

			holder = new ViewHolder();

			holder.llAccount = convertView.findViewById(OutilTool
					.getIdByName("ll_account", "id", mContext.getPackageName(),
							mContext));
			holder.tvPhone = convertView.findViewById(OutilTool
					.getIdByName("tv_account_name", "id",
							mContext.getPackageName(), mContext));
			holder.ivDelete = convertView.findViewById(OutilTool.getIdByName(
					"iv_delete", "id", mContext.getPackageName(), mContext));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.llAccount.setFocusable(false);

		holder.tvPhone.setText(mPhoneList.get(position).getPhone());

		// The listener is set again on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mCallBack != null) {
					Bundle bundle = new Bundle();

					bundle.putString("phone", mPhoneList.get(position)
							.getPhone());
					bundle.putString("token", mPhoneList.get(position)
							.getToken());
					bundle.putBoolean("istemp", mPhoneList.get(position).getIstemp());

					mCallBack.onSuccess(bundle);

					// With a null listener the tap does nothing and the window stays open; with a
					// null window only the listener is called.
					if (mWindow != null) {
						mWindow.dismiss();
					}
				}
			}
		});

		// INVISIBLE hides the delete icon but keeps its space in the row layout.
		holder.ivDelete.setVisibility(View.INVISIBLE);

		return convertView;
	}

	public static class ViewHolder {
		View llAccount;
		TextView tvPhone;
		View ivDelete;
	}
}
