/*
 * Two-step callback: callInThread's return value is handed to callInMain by ThreadTask.
 */
package com.lorretro.app.network.asynthread;

public interface RequestCallBack {

	Object callInThread(Object... params);

	void callInMain(Object result);
}
