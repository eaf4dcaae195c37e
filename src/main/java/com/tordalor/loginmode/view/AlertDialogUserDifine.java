/*
 * Builds a message box in two steps. builder() inflates the layout, hides the title, message and
 * both buttons, and creates the Dialog. Each setter then shows only the part it fills and returns
 * this for chaining, as MoreActivity does. builder must run before any setter or show, because
 * they all use the views and the dialog it creates.
 */
package com.tordalor.loginmode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerel.suporairclear.R;

/**
 * A message box with an optional title and one or two buttons. Each button runs its listener,
 * then closes the box.
 */
public class AlertDialogUserDifine {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;

	public AlertDialogUserDifine(Context context) {
		this.context = context;
	}

	public AlertDialogUserDifine builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		// Because every part starts hidden, a part that is never set stays out of the box. For
		// example, setMsg plus setPositiveButton gives a message with one button.
		txt_title.setVisibility(View.GONE);
		txt_msg.setVisibility(View.GONE);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialogUserDifine setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialogUserDifine setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialogUserDifine setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialogUserDifine setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The box closes after the listener runs, and also when the listener is null, so a
				// null listener makes a plain close button.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
