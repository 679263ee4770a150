/*
 * A title-less dialog that shows a title on a button and one or more white text lines.
 * showMessages inflates a fresh component_popup2 view, fills its title and body, and stores it in
 * popupView; onCreate then makes that view the dialog's content. titleButton and bodyLayout point
 * into the most recently inflated view.
 */
package com.com.isc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirix.ayandeh.R;

/**
 * Call showMessage or showMessages before the first show: onCreate sets popupView as the content
 * view only once. dismiss keeps the created dialog, so onCreate does not run again later.
 */
public class PopupDialog extends Dialog implements DialogInterface.OnClickListener {
	public Button titleButton;
	public Activity activity;
	public View popupView;
	public LinearLayout bodyLayout;

	/**
	 * When true, each line gets right gravity and a right margin of 10 pixels; otherwise left
	 * gravity and a left margin.
	 */
	private boolean alignRight = true;

	public PopupDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Removes the window; the dialog keeps its content view and views for the next show.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, since window features have to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(popupView);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	public void showMessage(String title, String text) {
		showMessages(title, new String[] { text });
	}

	public void showMessages(String title, String[] texts) {
		LayoutInflater inflater = (LayoutInflater) this.activity.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Each call replaces popupView with a newly inflated view, so lines from an earlier call
		// are not carried over.
		popupView = inflater.inflate(R.layout.component_popup2, null);

		titleButton = (Button) popupView.findViewById(R.id.imageView);
		titleButton.setText(title);
		titleButton.setTextColor(Color.WHITE);
		// setTextSize with a plain number uses scaled pixels, so 28 here and 18 for the body lines
		// follow the user's font scale.
		titleButton.setTextSize(28);

		bodyLayout = (LinearLayout) popupView.findViewById(R.id.linearBody);
		for (String text : texts) {
			TextView textView = new TextView(activity);
			textView.setText(text);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(18);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (alignRight) {
				layoutParams.rightMargin = 10;
				layoutParams.gravity = Gravity.RIGHT;
				textView.setGravity(Gravity.RIGHT);
			} else {
				layoutParams.leftMargin = 10;
				layoutParams.gravity = Gravity.LEFT;
				textView.setGravity(Gravity.LEFT);
			}
			textView.setLayoutParams(layoutParams);

			bodyLayout.addView(textView);
		}
	}
}
