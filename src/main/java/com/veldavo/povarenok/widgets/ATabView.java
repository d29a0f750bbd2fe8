/*
 * A tab indicator view holding an icon and a title from the inflated tab layout.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.povarenok.R;

public class ATabView extends LinearLayout{

	private ImageView ivIcon;
	private TextView tvText;
	
	public ATabView(Context context) {
		super(context);
		inti();
	}
	
	private void inti(){
		View.inflate(getContext(), R.layout.yellow_tab_indicator_holo, this);
		ivIcon = (ImageView)findViewById(R.id.icon);
		tvText = (TextView)findViewById(R.id.title);
	}
	
	public void show(int strId, int icId){
		ivIcon.setImageResource(icId);
		tvText.setText(strId);
	}
	
	/**
	 * Creates a tab and sets its title string resource and icon drawable resource in one step.
	 */
	public static ATabView generate(Context context, int strId, int icId) {
		ATabView v = new ATabView(context);
		v.show(strId, icId);
		return v;
	}

}
