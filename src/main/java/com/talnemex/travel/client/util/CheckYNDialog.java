/*
 * Chainable wrapper over the support AlertDialog.Builder. Each setter forwards to it and returns
 * this, and create builds the dialog without showing it, so the caller still calls show().
 */
package com.talnemex.travel.client.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 确定/取消对话框，按钮点击由调用者关闭
 */
public class CheckYNDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		/**
		 * The listener receives the dialog and DialogInterface.BUTTON_POSITIVE as which, exactly
		 * as AlertDialog passes them.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public AlertDialog create() {
			return builder.create();
		}
	}
}
