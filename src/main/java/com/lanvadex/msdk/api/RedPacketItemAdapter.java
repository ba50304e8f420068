/*
 * Binds red packet benefit tasks to list rows, showing each task's money and detail text and
 * styling its reward button from the task's activity state and status. Views are found by name
 * through OutilTool and cached in a ViewHolder on first inflation.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

import java.util.List;

public class RedPacketItemAdapter extends ArrayAdapter<RedPacketItem> {

	private int resourceId;

	/**
	 * The amber colour is used only in the one clickable case of the status switch below; the grey
	 * one is used in every other case.
	 */
	private int CLICKABLE_COLOR = Color.parseColor("#D69400");

	private int UNCLICKABLE_COLOR = Color.parseColor("#B4B4B4");

	public RedPacketItemAdapter(Context context, int resource, List<RedPacketItem> objects) {
		super(context, resource, objects);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		RedPacketItem redPacketItem = getItem(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.tvBenefitTaskMoney = (TextView) view.findViewById(
					OutilTool.getIdByName("tv_benefit_task_money", "id", getContext()));
			viewHolder.tvBenefitTaskDetail = (TextView) view.findViewById(
					OutilTool.getIdByName("tv_benefit_task_detail", "id", getContext()));
			viewHolder.btnGetReward = (TextView) view.findViewById(
					OutilTool.getIdByName("btn_get_reward", "id", getContext()));
			// The button's text from the layout, saved once per inflated view so that later binds
			// can restore it after status 2 or 3 has replaced it.
			viewHolder.rewardLabel = viewHolder.btnGetReward.getText();

			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Money, detail and the layout's button label are set on every bind so recycled rows don't
		// show stale values.
		viewHolder.tvBenefitTaskMoney.setText(redPacketItem.getBenefitTaskMoney());
		viewHolder.tvBenefitTaskDetail.setText(redPacketItem.getBenefitTaskDetail());
		viewHolder.btnGetReward.setText(viewHolder.rewardLabel);

		int itemStatus = redPacketItem.getItemStatus();
		// 当前是否在使用福利红包活动首页有进入活动的入口
		boolean isDuringBenefitActivity = redPacketItem.isDuringBenefitActivity();
		boolean isJoinBenefitActivity = redPacketItem.isJoinBenefitActivity();

		// Only one path gives the amber background: the activity is running, the user has joined,
		// and the status is 1. Example: running and joined with status 3 gives grey plus the
		// expired text, while not joined gives grey whatever the status.
		if (isDuringBenefitActivity) {
			if (isJoinBenefitActivity) {
				switch (itemStatus) {
					case 1:
						viewHolder.btnGetReward.setBackgroundColor(CLICKABLE_COLOR);
						break;
					case 2:
						// Only statuses 2 and 3 change the button text. Status 1 and the grey
						// fallbacks keep the layout's label.
						viewHolder.btnGetReward.setText("已领取");
						viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
						break;
					case 3:
						viewHolder.btnGetReward.setText("已过期");
						viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
						break;
					default:
						viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
				}
			} else {
				viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
			}
		} else {
			viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
		}
		return view;
	}

	static class ViewHolder {
		TextView tvBenefitTaskMoney;
		TextView tvBenefitTaskDetail;
		TextView btnGetReward;
		CharSequence rewardLabel;
	}
}
