/*
 * Keeps one switchable host per service group and moves each group to a domain that passes its
 * check. checkHost reads the candidate domain list from DomainConfig and starts eight independent
 * checks, one per HOST_ field, each with its own retry index. A check whose JSON reply has a true
 * "status" stores the host its index points at: the base domain at -1, otherwise domains[index].
 * Any other outcome bumps the index and issues the check again. replaceHost later rewrites request
 * URLs by swapping the base domain for whichever host the URL's group currently holds.
 */
package com.lanvadex.msdk.api;

import android.util.Log;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host热切换管理类
 * <p>
 * 使用方式:HostChecker.INSTANCE
 * <pre>
 * 1. 为支持{@linkplain #replaceHost(String)}方法替换查找图层接口主机地址，要求图层接口服务的Host可以在{@link OutilString}
 *    中进行声明
 * 2. 如果需要添加新的主机，如新增支付主机，可以自定义一个HOST_xxx和CHECK_HOST_xxx
 * 3. 各个参数需要同步修改
 * </pre>
 */
public enum HostChecker {
	INSTANCE;

	/**
	 * Each group's current host, read by replaceHost. All start at the base domain and are
	 * overwritten only by that group's success callback, so until a check succeeds replaceHost
	 * leaves that group's URLs as they are.
	 */
	public String HOST_MANAGE = OutilString.BASE_DOMAIN;
	public String HOST_USER = OutilString.BASE_DOMAIN;
	public String HOST_API = OutilString.BASE_DOMAIN;
	public String HOST_MESSAGE = OutilString.BASE_DOMAIN;
	public String HOST_PAY = OutilString.BASE_DOMAIN;
	public String HOST_WEIXIN = OutilString.BASE_DOMAIN;
	public String HOST_UNION_USER = OutilString.BASE_DOMAIN;
	public String HOST_UNION_PAY = OutilString.BASE_DOMAIN;

	/**
	 * Per-group candidate position: -1 stands for the base domain and 0 upward for entries of the
	 * domain list. Each failed attempt adds one and nothing here resets them, so a later checkHost
	 * call starts each group from where its last check stopped.
	 */
	private int retryHostManageIndex = -1;
	private int retryHostUserIndex = -1;
	private int retryHostApiIndex = -1;
	private int retryHostMessageIndex = -1;
	private int retryHostPayIndex = -1;
	private int retryHostWeixinIndex = -1;
	private int retryHostUnionUserIndex = -1;
	private int retryHostUnionPayIndex = -1;

	/**
	 * 检查域名是否被劫持的从主机
	 */
	public void checkHost(RequestManager requestManager) {

		// If the list is null or empty, no check runs and every host keeps its current value.
		String[] domains = DomainConfig.INSTANCE.getDomains();

		if (domains != null) {
			if (domains.length > 0) {
				// The eight checks share only the domain list and the RequestManager. Each reads
				// and advances its own index and writes its own host, so one group's failures
				// never move another group's host.
				checkHostManage(requestManager, domains);
				checkHostUser(requestManager, domains);
				checkHostApi(requestManager, domains);
				checkHostMessage(requestManager, domains);
				checkHostPay(requestManager, domains);
				checkHostWeixin(requestManager, domains);
				checkHostUnionUser(requestManager, domains);
				checkHostUnionPay(requestManager, domains);
			}
		}
	}

	/**
	 * 替换域名
	 * <p>
	 * <strong>注意：</strong>
	 * <pre>
	 *     这里需要{@code url}对应有一个数据，否则不会修改对应的主机地址
	 *     需要手动添加判断条件
	 * </pre>
	 */
	public String replaceHost(String url) {
		// Markers are tested in this order and the first one found decides the group, so a URL
		// holding several markers takes the earliest group's host. A null url throws
		// NullPointerException here.
		if (url.contains(OutilString.HOST_MANAGE)) {
			// String.replace swaps every occurrence of the base domain, not just the first, with
			// this group's current host.
			return url.replace(OutilString.BASE_DOMAIN, HOST_MANAGE);
		} else if (url.contains(OutilString.HOST_USER)) {
			return url.replace(OutilString.BASE_DOMAIN, HOST_USER);
		} else if (url.contains(OutilString.HOST_API)) {
			return url.replace(OutilString.BASE_DOMAIN, HOST_API);
		} else if (url.contains(OutilString.HOST_MESSAGE)) {
			return url.replace(OutilString.BASE_DOMAIN, HOST_MESSAGE);
		} else if (url.contains(OutilString.HOST_PAY)) {
			// Example: after the pay check settles on domains[1], a URL containing the pay marker
			// comes back with the base domain replaced by domains[1]. If HOST_PAY is still the
			// base domain, the result equals the input.
			return url.replace(OutilString.BASE_DOMAIN, HOST_PAY);
		} else if (url.contains(OutilString.HOST_WEIXIN)) {
			return url.replace(OutilString.BASE_DOMAIN, HOST_WEIXIN);
		} else if (url.contains(OutilString.HOST_UNION_USER)) {
			return url.replace(OutilString.BASE_DOMAIN, HOST_UNION_USER);
		} else if (url.contains(OutilString.HOST_UNION_PAY)) {
			return url.replace(OutilString.BASE_DOMAIN, HOST_UNION_PAY);
		} else {
			// A URL with no group marker is returned as given. A new group needs its own branch
			// here as well as its own host field, index and check method.
			return url;
		}
	}

	/**
	 * 检查域名是否被劫持
	 */
	private void checkHostManage(final RequestManager requestManager, final String[] domains) {
		// Asks the RequestManager to run the manage-group check against the domain list with the
		// current index. The outcome arrives only through the callback below, which decides
		// whether to keep this candidate or move on.
		requestManager.checkHost(OutilString.CHECK_HOST_MANAGE_HIJACK, domains, retryHostManageIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					// optBoolean yields false when "status" is missing or not a boolean, so such a
					// reply counts as a failed check.
					boolean status = object.optBoolean("status");
					if (status) {
						// Example: the first attempt at -1 fails and the index becomes 0; the
						// second attempt succeeds, so HOST_MANAGE becomes domains[0]. A success on
						// the very first attempt keeps the base domain.
						HOST_MANAGE = retryHostManageIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostManageIndex];
						Log.i("gohsdk", "HOST_MANAGE[" + retryHostManageIndex + "] = " + HOST_MANAGE);
					} else {
						// A negative status moves to the next candidate and sends the check again
						// with the new index.
						++retryHostManageIndex;
						checkHostManage(requestManager, domains);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is treated like a negative status: it is
					// logged, then the next candidate is tried.
					Log.e("gohsdk", "CheckHostManageException: " + e.toString());
					++retryHostManageIndex;
					checkHostManage(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				// Request errors and timeouts also advance to the next candidate, so every outcome
				// except a true status leads to another attempt.
				++retryHostManageIndex;
				checkHostManage(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostManageIndex;
				checkHostManage(requestManager, domains);
			}
		});
	}

	/**
	 * Same flow as checkHostManage for the user group, driven by retryHostUserIndex and writing
	 * HOST_USER.
	 */
	private void checkHostUser(final RequestManager requestManager, final String[] domains) {
		requestManager.checkHost(OutilString.CHECK_HOST_USER_HIJACK, domains, retryHostUserIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					boolean status = object.optBoolean("status");
					if (status) {
						// Index -1 keeps the base domain; any other index selects that entry of
						// the same domain list that was passed to the check.
						HOST_USER = retryHostUserIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostUserIndex];
						Log.i("gohsdk", "HOST_USER[" + retryHostUserIndex + "] = " + HOST_USER);
					} else {
						++retryHostUserIndex;
						checkHostUser(requestManager, domains);
					}
				} catch (JSONException e) {
					Log.e("gohsdk", "CheckHostUserException: " + e.toString());
					++retryHostUserIndex;
					checkHostUser(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				++retryHostUserIndex;
				checkHostUser(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostUserIndex;
				checkHostUser(requestManager, domains);
			}
		});
	}

	/**
	 * Same flow for the API group, using retryHostApiIndex and writing HOST_API.
	 */
	private void checkHostApi(final RequestManager requestManager, final String[] domains) {
		requestManager.checkHost(OutilString.CHECK_HOST_API_HIJACK, domains, retryHostApiIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				Log.e("gohsdk", "onRequestSuccess");
				try {
					JSONObject object = new JSONObject(content);
					boolean status = object.optBoolean("status");
					if (status) {
						HOST_API = retryHostApiIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostApiIndex];
						Log.i("gohsdk", "HOST_API[" + retryHostApiIndex + "] = " + HOST_API);
					} else {
						++retryHostApiIndex;
						checkHostApi(requestManager, domains);
					}
				} catch (JSONException e) {
					Log.e("gohsdk", "CheckHostApiException: " + e.toString());
					++retryHostApiIndex;
					checkHostApi(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				++retryHostApiIndex;
				checkHostApi(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostApiIndex;
				checkHostApi(requestManager, domains);
			}
		});
	}

	/**
	 * Same flow for the message group, using retryHostMessageIndex and writing HOST_MESSAGE.
	 */
	private void checkHostMessage(final RequestManager requestManager, final String[] domains) {
		requestManager.checkHost(OutilString.CHECK_HOST_MESSAGE_HIJACK, domains, retryHostMessageIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					boolean status = object.optBoolean("status");
					if (status) {
						HOST_MESSAGE = retryHostMessageIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostMessageIndex];
						Log.i("gohsdk", "HOST_MESSAGE[" + retryHostMessageIndex + "] = " + HOST_MESSAGE);
					} else {
						++retryHostMessageIndex;
						checkHostMessage(requestManager, domains);
					}
				} catch (JSONException e) {
					Log.e("gohsdk", "CheckHostMessageException: " + e.toString());
					++retryHostMessageIndex;
					checkHostMessage(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				++retryHostMessageIndex;
				checkHostMessage(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostMessageIndex;
				checkHostMessage(requestManager, domains);
			}
		});
	}

	/**
	 * Same flow for the pay group, using retryHostPayIndex and writing HOST_PAY.
	 */
	private void checkHostPay(final RequestManager requestManager, final String[] domains) {
		requestManager.checkHost(OutilString.CHECK_HOST_PAY_HIJACK, domains, retryHostPayIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					boolean status = object.optBoolean("status");
					if (status) {
						HOST_PAY = retryHostPayIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostPayIndex];
						Log.i("gohsdk", "HOST_PAY[" + retryHostPayIndex + "] = " + HOST_PAY);
					} else {
						++retryHostPayIndex;
						checkHostPay(requestManager, domains);
					}
				} catch (JSONException e) {
					Log.e("gohsdk", "CheckHostPayException: " + e.toString());
					++retryHostPayIndex;
					checkHostPay(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				Log.e("gohsdk", "onRequestError");
				++retryHostPayIndex;
				checkHostPay(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostPayIndex;
				checkHostPay(requestManager, domains);
			}
		});
	}

	/**
	 * Same flow for HOST_WEIXIN, driven by retryHostWeixinIndex.
	 */
	private void checkHostWeixin(final RequestManager requestManager, final String[] domains) {
		requestManager.checkHost(OutilString.CHECK_HOST_WEIXIN_HIJACK, domains, retryHostWeixinIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					boolean status = object.optBoolean("status");
					if (status) {
						HOST_WEIXIN = retryHostWeixinIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostWeixinIndex];
						Log.i("gohsdk", "HOST_WEIXIN[" + retryHostWeixinIndex + "] = " + HOST_WEIXIN);
					} else {
						++retryHostWeixinIndex;
						checkHostWeixin(requestManager, domains);
					}
				} catch (JSONException e) {
					Log.e("gohsdk", "CheckHostWeixinException: " + e.toString());
					++retryHostWeixinIndex;
					checkHostWeixin(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				++retryHostWeixinIndex;
				checkHostWeixin(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostWeixinIndex;
				checkHostWeixin(requestManager, domains);
			}
		});
	}

	/**
	 * Same flow for HOST_UNION_USER, driven by retryHostUnionUserIndex.
	 */
	private void checkHostUnionUser(final RequestManager requestManager, final String[] domains) {
		requestManager.checkHost(OutilString.CHECK_HOST_UNION_USER_HIJACK, domains, retryHostUnionUserIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					boolean status = object.optBoolean("status");
					if (status) {
						HOST_UNION_USER = retryHostUnionUserIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostUnionUserIndex];
						Log.i("gohsdk", "HOST_UNION_USER[" + retryHostUnionUserIndex + "] = " + HOST_UNION_USER);
					} else {
						++retryHostUnionUserIndex;
						checkHostUnionUser(requestManager, domains);
					}
				} catch (JSONException e) {
					Log.e("gohsdk", "CheckHostUnionUserException: " + e.toString());
					++retryHostUnionUserIndex;
					checkHostUnionUser(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				++retryHostUnionUserIndex;
				checkHostUnionUser(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostUnionUserIndex;
				checkHostUnionUser(requestManager, domains);
			}
		});
	}

	/**
	 * Same flow for HOST_UNION_PAY, driven by retryHostUnionPayIndex.
	 */
	private void checkHostUnionPay(final RequestManager requestManager, final String[] domains) {
		requestManager.checkHost(OutilString.CHECK_HOST_UNION_PAY_HIJACK, domains, retryHostUnionPayIndex, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					boolean status = object.optBoolean("status");
					if (status) {
						HOST_UNION_PAY = retryHostUnionPayIndex == -1 ? OutilString.BASE_DOMAIN : domains[retryHostUnionPayIndex];
						Log.i("gohsdk", "HOST_UNION_PAY[" + retryHostUnionPayIndex + "] = " + HOST_UNION_PAY);
					} else {
						// Each retry passes the incremented index to RequestManager.checkHost
						// through the repeated call.
						++retryHostUnionPayIndex;
						checkHostUnionPay(requestManager, domains);
					}
				} catch (JSONException e) {
					Log.e("gohsdk", "CheckHostUnionPayException: " + e.toString());
					++retryHostUnionPayIndex;
					checkHostUnionPay(requestManager, domains);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				++retryHostUnionPayIndex;
				checkHostUnionPay(requestManager, domains);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				++retryHostUnionPayIndex;
				checkHostUnionPay(requestManager, domains);
			}
		});
	}
}
