/*
 * Keeps preset width and height pairs as enum constants, the single one being wrap-content for
 * both, and applies a pair to a view as TableRow layout parameters, the kind used by children of a
 * TableRow.
 */
package com.taltevel.frame.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

/**
 * 布局参数工具
 */
public class LayoutUtil {

	public enum Layout {
		WidthWrap_HeightWrap(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		private final int width;
		private final int height;

		Layout(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public void applyTableRowParams(View view) {
			view.setLayoutParams(new TableRow.LayoutParams(width, height));
		}
	}
}
