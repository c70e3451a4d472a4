/*
 * Base activity that sets a shared title bar for its subclasses: the left back button is shown
 * with a state drawable, the right button is hidden, and the title comes from the caller or from a
 * non-empty "name" intent extra.
 */
package com.grid.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.LocationData;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.util.Utily;

/**
 * 活动类的父类
 * 
 * */
public class ParentActivity extends Activity {

	/**
	 * 自定义窗体，带标题栏，带返回按钮
	 */
	public void setCustomContentView(int layoutResID, String title) {
		// The layout is set first so the lookups below find the title-bar views; each one is
		// null-checked, so layouts without a title bar still work.
		setContentView(layoutResID);
		// 初始化页头
		Button leftButton = (Button) findViewById(R.id.title_leftButton);
		if (leftButton != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundDrawable(Utily.getStateDrawable(
					R.drawable.back_n, R.drawable.back_a, -1));
		}
		Button rightButton = (Button) findViewById(R.id.title_rightButton);
		if (rightButton != null) {
			rightButton.setVisibility(View.GONE);
		}
		TextView titleText = (TextView) findViewById(R.id.title_center_txt);
		if (titleText != null) {
			titleText.setText(title);
		}

		// 传入的名称优先作为标题
		Intent intent = this.getIntent();
		if (intent != null) {
			String name = intent.getStringExtra("name");
			// A non-empty "name" extra takes the place of the title argument; null or "" keeps the
			// argument.
			if (titleText != null && name != null && name.length() > 0) {
				titleText.setText(name);
			}

		}
	}

	private MessageDialog mNoticeDialog = new MessageDialog();
	private View.OnClickListener mBottomNoticeClickListener = new View.OnClickListener() {
		public void onClick(View view) {
		}
	};
	
	/**
	 * Does nothing here.
	 */
	public void receiveLocation(LocationData locData) {
		
	}
}
