/*
 * Builds a title-less Dialog by hand: a 200dp-tall image that Picasso loads from the server, with
 * up to two buttons stacked under it. The Builder only collects values and create assembles the
 * views, so every setter must run before create. A click reaches a CustomClickListener with the
 * dialog, the button constant and the label. The dialog stays open unless the listener closes it.
 */
package com.talnemex.travel.client.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.talnemex.travel.client.UrlConstant;

/**
 * 地图景点对话框：上方是景点图片（title 为图片路径），下方两个按钮
 */
public class CustomDialog {

	/**
	 * Like DialogInterface.OnClickListener, but it also receives the clicked button's text, so one
	 * listener can serve both buttons.
	 */
	public interface CustomClickListener {
		void onClick(DialogInterface dialog, int which, String text);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private CustomClickListener positiveListener;
		private CustomClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/** 图片路径，相对 SERVER_URL */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, CustomClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, CustomClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Dialog create() {
			final Dialog dialog = new Dialog(context);
			// Has to run before setContentView, which comes last in create; requesting a window
			// feature after content is set throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Converts 200dp to pixels, so a density of 1.5 gives 300.
			int height = (int) (200 * context.getResources().getDisplayMetrics().density);
			layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			// Picasso loads in the background, so the image can appear after the dialog is already
			// showing.
			Picasso.with(context).load(UrlConstant.SERVER_URL + "/" + title).into(image);
			addButton(layout, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(layout, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(LinearLayout layout, final Dialog dialog, final String text,
				final CustomClickListener listener, final int which) {
			// A button whose text was never set is left out, so setting only the positive button
			// gives a one-button dialog.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which, text);
					}
				}
			});
			layout.addView(button);
		}
	}
}
