/*
 * Builds gray TableRow rows for sectioning a table: a labeled header row and a thin blank
 * separator row, each holding one TextView sized with LayoutUtil's wrap-content table-row
 * parameters.
 */
package com.taltevel.frame.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TableRow;
import android.widget.TextView;

public class TableLayoutUtil {

	 /**
	  * White label text at size 12 (scaled pixels) with 12-pixel padding on every side.
	  */
	 public static TableRow createGroupRow(String label, Context context) {
	        TableRow gTr = new TableRow(context);
	        gTr.setBackgroundColor(Color.GRAY);
	        TextView text_label = new TextView(context);
	        text_label.setText(label);

	        text_label.setPadding(12, 12, 12, 12);
	        text_label.setTextColor(Color.WHITE);
	        text_label.setTextSize(12);
	        
	        LayoutUtil.Layout.WidthWrap_HeightWrap.applyTableRowParams(text_label);
	        gTr.addView(text_label);
	        return gTr;
	    } 
	 
	 /**
	  * A blank label at size 1 with no padding keeps this gray row as thin as a TextView allows.
	  */
	 public static TableRow createSpaceRow(Context context){
		 TableRow spaceRow = new TableRow(context);
		 spaceRow.setBackgroundColor(Color.GRAY);
		 TextView text_label = new TextView(context);
		 text_label.setText(" ");
		 
		 text_label.setPadding(0, 0, 0, 0);
		 text_label.setTextColor(Color.WHITE);
		 text_label.setTextSize(1);
		 
		 LayoutUtil.Layout.WidthWrap_HeightWrap.applyTableRowParams(text_label);
		 spaceRow.addView(text_label);
		 
		 return spaceRow;
	 } 
}
