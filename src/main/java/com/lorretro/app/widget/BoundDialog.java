/*
 * Shows a dialog from the dialog_bound layout in the ShareDialog style, with a label whose click
 * is forwarded to a caller-supplied listener and an image that dismisses the dialog.
 */
package com.lorretro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;

public class BoundDialog extends Dialog {

	private TextView bound_TV;
	private ImageView del_IMG;
	View.OnClickListener listener1;
	View.OnClickListener listener2;
	Context context;

	public BoundDialog(Context context) {

		super(context, R.style.ShareDialog);

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bound);

		bound_TV =  (TextView) findViewById(R.id.bound_TV);
		bound_TV.setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View v)
				{
					// listener1 is read at click time, so setOnClickListener1 must have been
					// called by then; it may be set before or after the dialog is shown.
					listener1.onClick(v);
				}
		});
		del_IMG=(ImageView) findViewById(R.id.del_IMG);
		del_IMG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	public  void setOnClickListener1(View.OnClickListener listener){
		this.listener1=listener;
	}

	public void setOnClickListener2(View.OnClickListener listener){
		this.listener2 = listener;
	}
}
