/*
 * Hooks into the host Application's lifecycle through IApplicationListener. Only the
 * attachBaseContext stage does work: it starts NewAdManager and copies the OAID it reports into
 * DeviceUtil.sOAID, so GetOAID can return a value even if InitOAID never ran.
 */
package com.android.me.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lanrinex.nanobox.base.IApplicationListener;
import com.vxinyou.newad.NewAdInitListener;
import com.vxinyou.newad.NewAdManager;

/**
 * 通用的 Application 代理类
 * 
 */
public class MyProxyApplication implements IApplicationListener {

	/**
	 * Application 的 attachBaseContext 阶段的执行
	 */
	@Override
	public void onProxyAttachBaseContext(Context context) {
		Log.e("NaNoSDK", "On Application onProxyAttachBaseContext");
		// The listener only writes the shared field and does not notify Unity.
		NewAdManager.getInstance().init(context, "jingyou", true, new NewAdInitListener() {
			public void onGetOaid(String oaid) {
				Log.e("NaNoSDK","获取到oaid"+oaid);
				DeviceUtil.sOAID = oaid;
			}
		});
	}

	/**
	 * Application 的 onConfigutationChanged 阶段的执行
	 */
	@Override
	public void onProxyConfigutationChanged(Configuration configuration) {
	}

	/**
	 * Application 的 onCreate 阶段的执行
	 */
	@Override
	public void onProxyCreate() {
		Log.d("MyProxy", "On Application Create");
	}

	/**
	 * Application 的 onTerminate 阶段的执行
	 */
	@Override
	public void onProxyTerminate() {
	}

}
