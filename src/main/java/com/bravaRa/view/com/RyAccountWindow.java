/*
 * Shows a popup under the login screen that lists saved accounts and reports which one the user
 * logged in with. The constructor inflates the layout, sizes the popup to the screen width, and
 * binds an AccountAdapter. The adapter's result callback re-measures the list and forwards the
 * outcome to the onPopListener. setOnChageListListener must therefore be called before the adapter
 * can report a result. setListViewHeightBasedOnChildren caps the visible list at three rows so
 * longer lists scroll.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.AccountAdapter;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;
import java.util.Properties;

public class RyAccountWindow extends PopupWindow {

	private View view;
	private View.OnClickListener listener;
	Context context;
	AccountAdapter accountAdapter;
	
	ListView lv;
	List<UserInfoBean> accountList;

	private onPopListener onpoplistener;

	/**
	 * Read only by the click handler that setClickDismiss installs, so it has no effect until that
	 * method is called.
	 */
	private boolean clickOutSideClose = true;

	public RyAccountWindow(Context mContext, List<UserInfoBean> accountList) {
		super(mContext);
		this.context = mContext;
		this.accountList = accountList;
		view = View.inflate(
				mContext,
				OutilTool.getIdByName("ry_select_account_popup_dialog", "layout",
						this.context.getPackageName(), this.context), null);
		// Width in pixels of the activity's default display; the cast assumes the context passed
		// in is an Activity.
		int w = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();

		Properties properties = OutilTool.readPropertites(context,OutilString.CONFIG_FILE);
		// The immersive flags are applied when the config value is "0", and also when the key is
		// absent, since the default is "0".
		if ("0".equals(properties.getProperty("isFullscreen", "0"))) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}

		setContentView(view);
		System.out.println(w);
		setWidth(w);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);// 设置焦点
		setOutsideTouchable(true);
		// Applies the size, focus and touch settings above to the popup.
		this.update();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style",
				this.context.getPackageName(), context));

		lv = view.findViewById(OutilTool.getIdByName("listaccuont",
				"id", this.context.getPackageName(), this.context));

		// The adapter gets this popup and a callback; both branches resize the list first, because
		// a login can change the account list.
		accountAdapter = new AccountAdapter(context, this,
				((Activity) context).getLayoutInflater(), accountList,
				new ZSResultListener() {

					@Override
					public void onFailture(String msg) {
						setListViewHeightBasedOnChildren(lv, accountAdapter);
						onpoplistener.onFailed();
					}

					@Override
					public void onSuccess(Bundle bundle) {

						String username = bundle
								.getString("account");
						String password = bundle.getString("upwd");
						// Bundle.getBoolean yields false when "istemp" is missing, so the round
						// trip through a string passes the same boolean on.
						String isTemp = bundle.getBoolean("istemp")+"";
						// 设置登录成功后 listview刷新
						setListViewHeightBasedOnChildren(lv, accountAdapter);
						onpoplistener.onSucess(username, password,Boolean.parseBoolean(isTemp));
					}
				});

		lv.setAdapter(accountAdapter);

		accountAdapter.notifyDataSetChanged();

		// Sizes the list once at construction; this must run after setAdapter, or the method below
		// returns without changing anything.
		setListViewHeightBasedOnChildren(lv, accountAdapter);
	}

	/**
	 * Only records the flag; the dismiss-on-click behaviour itself comes from setClickDismiss.
	 */
	public void clickOutSideClose(boolean clickOutSideClose) {
		this.clickOutSideClose = clickOutSideClose;
	}

	/**
	 * Clicks on the root view dismiss the popup, but only while clickOutSideClose is true.
	 */
	public void setClickDismiss() {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickOutSideClose)
					dismiss();
			}
		});
	}

	public View getView() {
		return view;
	}

	// 动态列表重新设置ListView的高度，超过的部分上下滑动
	public void setListViewHeightBasedOnChildren(ListView listView,
			AccountAdapter adapter) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		// The row count comes from the list's own adapter, while the rows are built from the
		// adapter argument, so both should be the same adapter.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			// Every row is inflated and measured, but only rows 0 to 2 are added: five 50px rows
			// with a 2px divider give 3 × (50 + 2 − 1) = 153, and two rows give 102.
			if (i < 3) {
				totalHeight += listItem.getMeasuredHeight()
						+ listView.getDividerHeight() - 1; // 只统计前三个子项的高度
            }
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		// listView.getDividerHeight()获取子项间分隔条的高度
		// params.height最多为前三个子项显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Must be set before any account result arrives, because both adapter callbacks call this
	 * listener without a null check.
	 */
	public void setOnChageListListener(onPopListener popListener) {
		this.onpoplistener = popListener;
	}

	public interface onPopListener {
		void onSucess(String username, String password,boolean isTemp);

		void onFailed();
	}
}
