// Stand-in for the Easemob chat SDK class com.easemob.EMCallBack (the real SDK can't be had).
package com.easemob;

/**
 * Result of an asynchronous chat operation (login, send).
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
