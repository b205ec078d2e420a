/*
 * Inflates the head entry's layout into itself and fills in its icon and title; the content line
 * is left as the layout has it. ResideMenu.addMenuBigItem adds it to a side.
 */
package com.obronia.ybk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obronia.ybk.R;

/**
 * The side menu's head entry: a large icon, a title and a line of content (tv_content) under it.
 */
public class ResideMenuBigItem extends LinearLayout {

	public ResideMenuBigItem(Context context, int icon, String title) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu_bigitem, this);
		((ImageView) findViewById(R.id.iv_icon)).setImageResource(icon);
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}
}
