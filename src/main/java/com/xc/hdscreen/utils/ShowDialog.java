/*
 * Creates a themed Dialog whose content is the given inflated layout, sized to wrap its content.
 * The caller shows it.
 */
package com.xc.hdscreen.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShowDialog {
	public static Dialog getDialog(Context context, int theme, int layout) {

		Dialog dialog = new Dialog(context, theme);
		// With a null parent the root's XML layout params are dropped, so lp below supplies the
		// size.
		View view = LayoutInflater.from(context).inflate(layout, null);// 得到加载view

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.setContentView(view, lp);// 设置布局

		return dialog;
	}
}
