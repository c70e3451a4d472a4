/*
 * Shows a single photo, read either from a local file path or from the document server, and lets
 * the user drag it around inside its view. onCreate calls init, which binds the views and creates
 * a main-thread Handler, then calls loadPhoto. loadPhoto reads "photoUrl" and "isLocal" from the
 * intent, shows the wait dialog and decodes the bitmap on a background thread. That thread passes
 * the bitmap, or null, to the Handler, which dismisses the wait dialog and then either displays
 * the image or shows a failure dialog. Touch events scroll the ImageView's content by the distance
 * the finger moves.
 */
package com.grid.client.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.util.HttpHelper;

public class SmallInspectionPhotoShowActivity extends ParentActivity implements View.OnClickListener,WaitCancelListener, MessageDialogListener,View.OnTouchListener
{
	
	private Button btnBack ;
	private ImageView imgPhoto ; 
	//弹窗
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog  messageDialog = new MessageDialog();
	//是否是本地照片
	private boolean isLocal = false ;
	//图片路径
	private String photoUrl ;
	
	private Handler handler ; 
	//上次触摸位置
	private float mx , my;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.view_small_inspection_photo_show, "查看附件");
		// init must come first: the thread started in loadPhoto posts its result through handler,
		// and only init creates it.
		this.init(); 
		this.loadPhoto() ;
	}
	
   /**
	* 初始化控件
	*/
	private void init(){
		btnBack = (Button)this.findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		imgPhoto = (ImageView)this.findViewById(R.id.small_inspection_photo_img_show);
		imgPhoto.setOnTouchListener(this);
		//在主线程显示加载结果
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				waittingDialog.dismiss();
				// msg.obj is null when decoding or downloading fails, and null selects the
				// failure-dialog branch.
				Bitmap bitmap = (Bitmap) msg.obj ; 
				if(bitmap != null){
					imgPhoto.setImageBitmap(bitmap);
				}else{
					messageDialog.showDialogOK(SmallInspectionPhotoShowActivity.this, "加载照片失败",SmallInspectionPhotoShowActivity.this);
				}
			}
			
		};
	}

	private void loadPhoto(){
		photoUrl = this.getIntent().getStringExtra("photoUrl");
		// The default is false, so if the extra is missing photoUrl is treated as a path on the
		// document server.
		isLocal = this.getIntent().getBooleanExtra("isLocal",false);
		waittingDialog.show(this, this, 1);
		new Thread(){
			public void run() {
				// For remote photos photoUrl is appended to DOCUMENT_SERVER_DOMAIN, so it must be
				// a path relative to that domain; the url is built in both cases but used only in
				// the else branch.
				String url = GlobalConfig.DOCUMENT_SERVER_DOMAIN + photoUrl ;
				Bitmap bitmap = null ;
				if(isLocal){
					// BitmapFactory.decodeFile returns null when the file cannot be decoded, and
					// the handler turns that null into the failure dialog.
					bitmap = BitmapFactory.decodeFile(photoUrl) ;
				}else{
				   bitmap  = HttpHelper.getBitmap(url);	
				}
				// The result goes back through the handler because only the main thread may update
				// imgPhoto.
				Message msg = handler.obtainMessage();
				msg.obj = bitmap ; 
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	@Override
	public void onWaittingCancel() {
		// This only hides the dialog; the loading thread keeps running, and its result still
		// reaches the handler later.
		waittingDialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title_leftButton: //返回
			this.finish();
			break ;
		}		
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		dialog.dismissMessageDialog();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
				int event_type = event.getAction();
				switch (event_type) {
					// DOWN only records the start point; scrolling happens on MOVE and UP.
					case MotionEvent.ACTION_DOWN: // 按下
						mx = event.getX();
						my = event.getY();
						break;
					case MotionEvent.ACTION_UP: // 离开
						// 当用户放开时,通过当前位置与前一位置的差值,设置图片的位置
						float currentX = event.getX();
						float currentY = event.getY();
						// Scrolls by the distance from the last recorded point. For example, a
						// DOWN at x=100 and a MOVE to 90 scrolls by 10 and records 90, then an UP
						// at 85 scrolls by 5 more.
						imgPhoto.scrollBy((int) (mx - currentX), (int) (my - currentY));
						break;
					case MotionEvent.ACTION_MOVE: // 拖动
						currentX = event.getX();
						currentY = event.getY();
						imgPhoto.scrollBy((int) (mx - currentX), (int) (my - currentY));
						mx = currentX;
						my = currentY;
						break;
				}
				// Returning true consumes DOWN, so this view keeps receiving the MOVE and UP
				// events that follow.
				return true;
		}
	

	/**
	 * 按指定宽高缩放图片
	 */
	protected Bitmap scaleImg(Bitmap bm, int newWidth ,int newHeight) {
	     //获得图片的宽，高
	     int width = bm.getWidth();
	     int height = bm.getHeight();
	     //设置想要的大小
	     int  targetWidth = newWidth;
	     int targetHeight = newHeight;
	     //计算缩放比例
	     float scaleWidth = ((float)targetWidth) / width;
	     float scaleHeight = ((float)targetHeight) / height;
	     //取得想要缩放的matrix参数
	     Matrix matrix = new Matrix();
	     matrix.postScale(scaleWidth,scaleHeight);
	     //得到新的图片
	     Bitmap newbm = Bitmap.createBitmap(bm,0,0,width,height,matrix,true);
	     return newbm ;
	 }

}
