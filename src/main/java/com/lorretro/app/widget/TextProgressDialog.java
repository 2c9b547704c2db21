/*
 * An AlertDialog that shows a progress bar with a percentage and a "current KB/total KB" label.
 * Every constructor inflates layout_progress_dialog and installs it with setView, so the bar and
 * labels exist before any setter runs. setMax should come before setProgress, because both labels
 * read the maximum back from the bar.
 */
package com.lorretro.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretro.app.R;

public class TextProgressDialog extends AlertDialog {

	private Context mContext;
	private ProgressBar progressbar;
	private TextView tv_percent;
	private TextView tv_progress;

	public TextProgressDialog(Context context) {
		super(context);
		initViews(context);
	}

	public TextProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews(context);
	}

	public TextProgressDialog(Context context, int theme) {
		super(context, theme);
		initViews(context);
	}

	public void initViews(Context context) {
		this.mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_progress_dialog, null);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_percent = (TextView) view.findViewById(R.id.tv_percent);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		this.setView(view);
	}

	// 设置最大进度（总大小）
	public void setMax(int maxProgress) {
		progressbar.setMax(maxProgress);
	}

	// 取得最大进度（总大小）
	public int getMax() {
		return progressbar.getMax();
	}

	// 设置当前进度
	public void setProgress(int progress) {
		progressbar.setProgress(progress);
		if (progressbar.getMax() > 0) {
			// Integer division runs before the result becomes a double: progress 450 with max 1000
			// gives 45000/1000 = 45 and the text "45.0%". With max 0 the percentage text is left
			// unchanged.
			double percentNum = (progress * 100) / progressbar.getMax();
			tv_percent.setText(percentNum + "%");
		}
		tv_progress.setText(progress + "KB" + "/" + progressbar.getMax()
				+ "KB");
	}
}
