/*
 * Read-only view of a publicity task. onCreate reads the flag bytes, the "other" text and the
 * photo path from the intent extras and closes at once if the extras or flags are missing.
 * initView reuses the submit layout with every input disabled or hidden, and tapping the thumbnail
 * opens SmallInspectionPhotoShowActivity with the photo path.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.SynchroImageView;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.listener.WaitCancelListener;

/**
 * 宣传任务详情
 * */
public class PublicityTaskDetailsActivity extends ParentActivity implements View.OnClickListener,WaitCancelListener{
	
	private WaittingDialog waittingDialog = new WaittingDialog();
	
	/**
	 * 摄像头拍摄
	 */
	private final static int REQUEST_CODE_TAKE_PHOTO = 2;

	private Button 	btnBack;
	
	/**拍照**/
	ImageView take_photo;
	SynchroImageView show_photo;
	//宣传拍摄的图片路径
	String photoPath;
	
	
	/**宣传任务复选框**/
	CheckBox cb1,cb2,cb3,cb4;
	/**宣传任务内容**/
	byte[] trainsContent;
	/**宣传任务内容--其它**/
	EditText input_other;
	String text_other;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setCustomContentView(R.layout.submit_task_publicity, "详情");
		
		//初始化数据
		Bundle bundle = this.getIntent().getExtras();
		// Closing before initView lets initView assume trainsContent is not null.
		if(bundle == null){
			this.finish();
			return;
		}
		// initView reads indices 0 to 3, so the array needs at least four entries; a value of 1
		// means checked and any other value unchecked.
		trainsContent = bundle.getByteArray("trainContent");
		if(trainsContent == null){
			this.finish();
			return;
		}
		
		text_other =  bundle.getString("text_other");
		// The relative photo path comes under the key "bitmap"; it is shown with
		// DOCUMENT_SERVER_DOMAIN in front and passed on to the photo screen without it.
		photoPath = bundle.getString("bitmap");
		
		//初始化视图
		initView();
	}
	
	private void initView(){
		// 返回键处理
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		
		//宣传任务内容--其它
		input_other = (EditText) findViewById(R.id.text_other);
		
		// Hidden by default; it is shown read-only, holding text_other, only when the fourth flag
		// is 1.
		input_other.setVisibility(View.GONE);
		
		//只读显示的宣传内容复选框
		cb1 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_1);
		cb2 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_2);
		cb3 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_3);
		cb4 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_4);
		cb1.setEnabled(false);
		cb2.setEnabled(false);
		cb3.setEnabled(false);
		cb4.setEnabled(false);
		
		
		//使按钮处于被选中状态
		cb1.setChecked(trainsContent[0] == 1);
		cb2.setChecked(trainsContent[1] == 1);
		cb3.setChecked(trainsContent[2] == 1);
		cb4.setChecked(trainsContent[3] == 1);
		
		//使其它内容可见
		if(trainsContent[3] == 1){
			input_other.setVisibility(View.VISIBLE);
			input_other.setEnabled(false);
			input_other.setText(text_other);
		}
		//拍照
		take_photo = (ImageView) findViewById(R.id.take_photo);
		// Taking and deleting photos are hidden because this screen only displays the task.
		take_photo.setVisibility(View.GONE);
		
		//删除拍照文件
		findViewById(R.id.btn_delte_photo).setVisibility(View.GONE);
		
		//处理显示照片
		show_photo = (SynchroImageView) findViewById(R.id.imageview_thumbnail);
		// A null path hides the whole photo section, and onClick also checks photoPath, so the
		// thumbnail then does nothing when tapped.
		if(photoPath != null){
			((TextView)findViewById(R.id.tips_take_photo)).setText("附件                        ");
			show_photo.setVisibility(View.VISIBLE);
			show_photo.setImageUrl(GlobalConfig.DOCUMENT_SERVER_DOMAIN + photoPath);
		}else{
			findViewById(R.id.publicity_task_photo).setVisibility(View.GONE);
		}
		
		show_photo.setOnClickListener(this);
		
	}
	
	@Override
	public void onWaittingCancel() {
		
		
	}

	@Override
	public void onClick(View v) {
		int tmpId = v.getId();
		if(tmpId == R.id.title_leftButton){
			this.finish();
		}else if (tmpId == R.id.imageview_thumbnail&&photoPath != null) {
			// Passes the relative path as "photoUrl", without the server domain used for the
			// thumbnail.
			Intent intent = new Intent(PublicityTaskDetailsActivity.this, SmallInspectionPhotoShowActivity.class);
			intent.putExtra("photoUrl", photoPath);
			startActivity(intent);
		}
	}

	
}
