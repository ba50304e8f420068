/*
 * Supplies the rows of a popup list of saved accounts. Each row shows one account name. A tap on
 * the name packs the account, its password and its temp flag into a Bundle under "account", "upwd"
 * and "istemp", hands the Bundle to the callback, then dismisses the popup. The list is kept by
 * reference as it was passed in.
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

/**
 * Rows of saved accounts in RyAccountWindow; a tap on an account hands {account, upwd, istemp} to
 * the callback and closes the popup.
 */
public class AccountAdapter extends BaseAdapter {
    private final Context mContext;
    private final PopupWindow mWindow;
    private final LayoutInflater mInflater;
    private final List<UserInfoBean> mAccountList;
    private final ZSResultListener mCallBack;

    public AccountAdapter(Context ctx, PopupWindow window, LayoutInflater inflater, List<UserInfoBean> list,
                          ZSResultListener callBack) {
        this.mContext = ctx;
        this.mWindow = window;
        this.mInflater = inflater;
        this.mAccountList = list;
        this.mCallBack = callBack;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing and never asks getItem
        // or getView for a position.
        return mAccountList == null ? 0 : mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; a new row is inflated, with no parent, only when none is
        // offered.
        if (convertView == null) {
            convertView = mInflater.inflate(OutilTool.getIdByName("ry_select_account_item", "layout",
                    mContext.getPackageName(), mContext), null);
        }
        // The listener is set again on every call and captures this position's bean, so a recycled
        // row always acts for the account it now shows.
        final UserInfoBean bean = mAccountList.get(position);
        TextView tvAccount = convertView.findViewById(OutilTool.getIdByName("tv_account_name", "id",
                mContext.getPackageName(), mContext));
        tvAccount.setText(bean.getAccount());
        // Only the name text reacts to taps, not the whole row.
        tvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("account", bean.getAccount());
                bundle.putString("upwd", bean.getPassword());
                bundle.putBoolean("istemp", bean.getIstemp());
                // The callback runs before the popup is dismissed, so the receiver gets the picked
                // values while the popup is still on screen.
                mCallBack.onSuccess(bundle);
                mWindow.dismiss();
            }
        });
        // INVISIBLE, not GONE, so the delete icon still takes up its space and the row layout does
        // not shift.
        convertView.findViewById(OutilTool.getIdByName("iv_delete", "id", mContext.getPackageName(), mContext))
                .setVisibility(View.INVISIBLE);
        return convertView;
    }
}
