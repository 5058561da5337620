package com.MIRIVO.sph.listener;

public interface OnNetResultListener {
	/** 网络请求的返回结果，在后台线程中调用 */
	void onNetResult(String jsonResult, int flag);

	/** 网络请求结束，在 UI 线程中调用 */
	void onNetComplete(int flag);
}
