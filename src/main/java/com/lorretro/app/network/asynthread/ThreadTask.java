/*
 * Runs a RequestCallBack on AsyncTask: execute params go to callInThread in the background, and
 * its result reaches callInMain on the main thread.
 */
package com.lorretro.app.network.asynthread;

import android.os.AsyncTask;

public class ThreadTask extends AsyncTask<Object, Object, Object> {
	private RequestCallBack call;

	public ThreadTask(RequestCallBack call) {
		this.call = call;
	}

	@Override
	protected Object doInBackground(Object... params) {

		return call.callInThread(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		call.callInMain(result);
	}

	/**
	 * Interrupts a running background step, and AsyncTask then skips onPostExecute, so callInMain
	 * is not called.
	 */
	public void cancel() {
		super.cancel(true);
	}
}
