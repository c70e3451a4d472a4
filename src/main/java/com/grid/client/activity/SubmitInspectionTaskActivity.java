/*
 * Runs an Android form for submitting an inspection record. The form holds a fixed place, a chosen
 * date, checklist boxes and an optional camera photo. Submitting first validates the form in
 * checkData, shows a waiting dialog and asks for a location. Submission continues only when
 * receiveLocation gets a usable fix; doSubmit then uploads the fields and photo as form data on a
 * worker thread. The result comes back through handler, which sets messageDialog.tag.
 * onMessageDialogClick reads that tag to decide whether to clean up the photo and finish. The
 * photo state (photoPath, photoFile, photoBitmap) is shared by the camera, delete, view and upload
 * paths.
 */
package com.grid.client.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.helper.TakePhotoHelper;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.log.FileLogger;
import com.grid.client.upload.DataUploader;
import com.grid.client.upload.FormData;
import com.grid.client.upload.UploadListener;
import com.grid.client.util.LocationUtil;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SubmitInspectionTaskActivity extends ParentActivity implements
		View.OnClickListener, BusinessRequestListener, WaitCancelListener,
		MessageDialogListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Passed to startActivityForResult for the camera and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;

	private Button btnBack;
	private Button btnSubmit;

	Spinner place_name;// 检查地点
	EditText inspection_time;// 检查时间

	/**
	 * cb1 to cb10 are the threat items, and cb10 works as an exclusive option. cb11 and cb12 are
	 * two rectification opinions, and at most one of them can be checked.
	 */
	CheckBox cb1;
	CheckBox cb2;
	CheckBox cb3;
	CheckBox cb4;
	CheckBox cb5;
	CheckBox cb6;
	CheckBox cb7;
	CheckBox cb8;
	CheckBox cb9;
	CheckBox cb10;
	CheckBox cb11;
	CheckBox cb12;

	ImageView take_photo; // 拍照
	ImageView delete_photo; // 删除照片按钮
	ImageView show_photo; // 照片缩略图
	/**
	 * A thumbnail decoded at reduced size. It is non-null only after a successful capture and
	 * before a delete or a successful submit.
	 */
	Bitmap photoBitmap; // 照片的Bitmap
	File photoFile;
	/**
	 * A bare file name resolved against the external storage root. It must stay unchanged between
	 * launching the camera and onActivityResult, because both build the path from it.
	 */
	String photoPath;

	/**
	 * Created in onCreate on the main thread so that upload results posted from the worker thread
	 * can touch the UI.
	 */
	private Handler handler;

	PopupWindow window;

	/**
	 * Replaced with a fresh instance on every submit attempt.
	 */
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();

	private BusinessRequest viewRequest = new BusinessRequest();
	private BusinessRequest deleteRequest = new BusinessRequest();
	private BusinessRequest submitRequest = new BusinessRequest();
	
	/**
	 * Both come from the launching intent's extras and are sent as form fields.
	 */
	int taskId;
	String unitName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.submit_task_inspection, "提交检查表任务");
		// Without extras or a place the activity finishes before initView, so no views are bound.
		Bundle b = getIntent().getExtras();
		if (b == null) {
			finish();
			return;
		}
		String place = b.getString("place");
		b.getString("time");
		taskId = b.getInt("taskId");
		unitName = b.getString("unitName");
		if (place == null) {
			finish();
			return;
		}
		initView();
		
		// A single-entry adapter with the spinner disabled keeps the inspection place fixed to the
		// passed value.
		ArrayAdapter<String> deptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,  new String[]{place});
		deptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		place_name.setAdapter(deptAdapter);
		place_name.setSelection(0);
		place_name.setEnabled(false);
		inspection_time = (EditText) findViewById(R.id.inspection_time);
		inspection_time.setOnClickListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 carries the HTTP response code and obj carries the response body, as set in
				// the upload listener.
				int responseCode = msg.arg1;
				String response = (String) msg.obj;
				WDLog.i("do submit: server responseCode:" + responseCode
						+ ", response:" + response);

				// Success needs HTTP 200 and a retcode of 0, and sets tag 0. A non-200 code, a
				// nonzero retcode or a body that fails JSON parsing (for example, one with no
				// retcode) sets tag -1 instead.
				try {
					waittingDialog.dismiss();
					if (responseCode == 200) {
						JSONObject jsonObj = new JSONObject(response);
						int retcode = jsonObj.getInt("retcode");
						if (retcode == 0) {
							messageDialog.tag = 0;
							messageDialog.showDialogOK(
									SubmitInspectionTaskActivity.this,
									"检查记录任务提交成功。",
									SubmitInspectionTaskActivity.this);
						} else {
							messageDialog.tag = -1;
							messageDialog.showDialogOK(
									SubmitInspectionTaskActivity.this, "检查记录任务提交失败。",
									SubmitInspectionTaskActivity.this);
						}
					} else {
						messageDialog.tag = -1;
						messageDialog.showDialogOK(
								SubmitInspectionTaskActivity.this, "检查记录任务提交失败。",
								SubmitInspectionTaskActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageDialog.tag = -1;
					messageDialog.showDialogOK(
							SubmitInspectionTaskActivity.this, "检查记录任务提交失败。",
							SubmitInspectionTaskActivity.this);
				}
			}
		};
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.title_rightButton);
		btnSubmit.setOnClickListener(this);

		btnSubmit.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.common_title_finish_button_n,
				R.drawable.common_title_finish_button_s, -1));
		btnSubmit.setVisibility(View.VISIBLE);

		place_name = (Spinner) findViewById(R.id.task_place_inspection);// 检查地点
		inspection_time = (EditText) findViewById(R.id.inspection_time);// 检查时间

		cb1 = (CheckBox) findViewById(R.id.checkbox_securitythreat_1);
		cb2 = (CheckBox) findViewById(R.id.checkbox_securitythreat_2);
		cb3 = (CheckBox) findViewById(R.id.checkbox_securitythreat_3);
		cb4 = (CheckBox) findViewById(R.id.checkbox_securitythreat_4);
		cb5 = (CheckBox) findViewById(R.id.checkbox_securitythreat_5);
		cb6 = (CheckBox) findViewById(R.id.checkbox_securitythreat_6);
		cb7 = (CheckBox) findViewById(R.id.checkbox_securitythreat_7);
		cb8 = (CheckBox) findViewById(R.id.checkbox_securitythreat_8);
		cb9 = (CheckBox) findViewById(R.id.checkbox_securitythreat_9);
		cb10 = (CheckBox) findViewById(R.id.checkbox_securitythreat_10);

		cb11 = (CheckBox) findViewById(R.id.checkbox_rectificationopinions_1);
		cb12 = (CheckBox) findViewById(R.id.checkbox_rectificationopinions_2);

		// Only these three boxes affect other boxes, so only they need the listener.
		cb10.setOnCheckedChangeListener(this);
		cb11.setOnCheckedChangeListener(this);
		cb12.setOnCheckedChangeListener(this);

		take_photo = (ImageView) findViewById(R.id.take_photo);// 拍照按钮
		take_photo.setOnClickListener(this);

		delete_photo = (ImageView) findViewById(R.id.btn_delte_photo);// 删除按钮
		// The delete button stays hidden until a photo has been captured.
		delete_photo.setVisibility(View.GONE);

		show_photo = (ImageView) findViewById(R.id.imageview_thumbnail);// 照片缩略图
		show_photo.setOnClickListener(this);
		delete_photo.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking cb10 clears and disables every other box. Unchecking it re-enables them but
		// does not restore their earlier checks. For cb11 and cb12, checking one unchecks the
		// other. That setChecked(false) fires this method again with isChecked false, which does
		// nothing, so the calls do not loop.
		int tmpId = buttonView.getId();
		if (tmpId == R.id.checkbox_securitythreat_10) {
			if (isChecked) {
				cb1.setChecked(false);
				cb1.setEnabled(false);
				cb2.setChecked(false);
				cb2.setEnabled(false);
				cb3.setChecked(false);
				cb3.setEnabled(false);
				cb4.setChecked(false);
				cb4.setEnabled(false);
				cb5.setChecked(false);
				cb5.setEnabled(false);
				cb6.setChecked(false);
				cb6.setEnabled(false);
				cb7.setChecked(false);
				cb7.setEnabled(false);
				cb8.setChecked(false);
				cb8.setEnabled(false);
				cb9.setChecked(false);
				cb9.setEnabled(false);
				cb11.setChecked(false);
				cb11.setEnabled(false);
				cb12.setChecked(false);
				cb12.setEnabled(false);
			} else {
				cb1.setEnabled(true);
				cb2.setEnabled(true);
				cb3.setEnabled(true);
				cb4.setEnabled(true);
				cb5.setEnabled(true);
				cb6.setEnabled(true);
				cb7.setEnabled(true);
				cb8.setEnabled(true);
				cb9.setEnabled(true);
				cb11.setEnabled(true);
				cb12.setEnabled(true);
			}
		} else if (tmpId == R.id.checkbox_rectificationopinions_1) {
			if (isChecked)
				cb12.setChecked(false);
		} else if (tmpId == R.id.checkbox_rectificationopinions_2) {
			if (isChecked)
				cb11.setChecked(false);
		}
	}

	@Override
	public void receiveLocation(LocationData locData) {
		// A fix is rejected when either coordinate is below 1. For example, a latitude of 0.5
		// fails, and so does any negative coordinate. Dismissing the dialog ends the attempt
		// without an upload.
		if (locData == null || locData.latitude < 1 || locData.longitude < 1) {
			Toast.makeText(getApplicationContext(), "位置获取失败， 请检查是否授予定位权限",
					Toast.LENGTH_SHORT).show();
			waittingDialog.dismiss();
		} else {
			Log.e("SubmitInspectionTaskActivity", locData.latitude
					+ "==========" + locData.longitude);
			// The fields are stored first because doSubmit reads them and adds coordinates only
			// when they differ from -1.
			latitude = locData.latitude;
			longitude = locData.longitude;
			doSubmit();
		}
	}

	@Override
	public void onClick(View v) {

		final int tmpId = v.getId();
		if (tmpId == R.id.title_leftButton) {
			finish();
		} else if (tmpId == R.id.title_rightButton) {
			if (checkData()) {
				waittingDialog = new WaittingDialog();
				waittingDialog.show(this, this, 1);
				// Nothing is uploaded here; the upload starts from receiveLocation.
				LocationUtil.requestForLocation(this);

			}
		} else if (tmpId == R.id.inspection_time) {

			Date d = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);

			// The picker opens on today. onDateSet adds 1 to the zero-based month and does not
			// pad, so monthOfYear 0 and day 7 give a month-day part of "1-7".
			DatePickerDialog dialog = new DatePickerDialog(this,

			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					inspection_time.setText(year + "-" + (monthOfYear + 1)
							+ "-" + dayOfMonth);
				}

			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE)) {

				// 不允许选择今天之后的日期
				@Override
				public void onDateChanged(DatePicker view, int year,
						int month, int day) {
					// A day after the current moment snaps the picker back to today.
					if (isDateAfter(view)) {
						Calendar mCalendar = Calendar.getInstance();
						view.init(mCalendar.get(Calendar.YEAR),
								mCalendar.get(Calendar.MONTH),
								mCalendar.get(Calendar.DATE), this);
					}
				}

				// Compares the picked day at midnight with the current instant. Today at midnight
				// is never after now, so today is allowed, but any later day is rejected.
				private boolean isDateAfter(DatePicker tempView) {
					Calendar mCalendar = Calendar.getInstance();
					Calendar tempCalendar = Calendar.getInstance();
					tempCalendar.set(tempView.getYear(), tempView.getMonth(),
							tempView.getDayOfMonth(), 0, 0, 0);
					if (tempCalendar.after(mCalendar)) {
						return true;
					}
					return false;
				}
			};
			dialog.show();
		} else if (tmpId == R.id.take_photo) {
			// The camera is told to write into external storage, so capture is refused when that
			// storage is not mounted.
			if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {

				FileLogger.getInstance().log("MEDIA not mounted, ignore take photo request");
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
			} else {

				// The current time in milliseconds names the file. EXTRA_OUTPUT asks the camera
				// app to write the full image to that path instead of returning it in the intent.
				photoPath = System.currentTimeMillis() + ".jpg";
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoPath));
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);

			}

		} else if (tmpId == R.id.btn_delte_photo)// 删除照片
		{
			// The negative button, labelled as confirm, does the delete; the positive button,
			// labelled cancel, has no handler.
			new AlertDialog.Builder(this)
					.setTitle("warning")
					.setMessage("是否删除？")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									show_photo.setImageBitmap(null);
									photoFile.delete();
									photoFile = null;
									if (photoBitmap != null) {
										photoBitmap.recycle();
										photoBitmap = null;
									}
									delete_photo.setEnabled(false);
									delete_photo.setVisibility(View.GONE);
								}

							}).setPositiveButton("取消", null).show();
		} else if (tmpId == R.id.imageview_thumbnail)// 查看照片
		{
			// Opens the full photo by absolute path, only while a thumbnail exists.
			if (photoBitmap != null) {
				Intent intent = new Intent(this,
						SmallInspectionPhotoShowActivity.class);
				intent.putExtra("photoUrl", Environment.getExternalStorageDirectory()+"/"+photoPath);
				intent.putExtra("isLocal", true);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled capture returns without RESULT_OK and leaves the previous photo state
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PHOTO:

				try {

					TakePhotoHelper.onActivityResult(photoPath, requestCode,
							resultCode, data);
					// The file is looked up again from photoPath because the camera writes to the
					// path given in EXTRA_OUTPUT.
					photoFile = new File(Environment.getExternalStorageDirectory(), photoPath);
					if (!photoFile.exists()) {
						Toast.makeText(this, "获取图像出错，请重试！", Toast.LENGTH_SHORT).show();
					} else {

						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 4 decodes at a quarter of the width and height, so a
						// 4000x3000 image becomes about 1000x750.
						options.inSampleSize = 4;

						photoBitmap = BitmapFactory.decodeFile(photoFile.getPath(), options);
						// Overwrites the captured file with the reduced bitmap at JPEG quality 50.
						// The uploaded photo is therefore this smaller image, and the same bitmap
						// serves as the thumbnail.
						FileOutputStream fos = new FileOutputStream(photoFile);
						try {
							photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
							fos.flush();
						} finally {
							fos.close();
						}
						show_photo.setImageBitmap(photoBitmap);
						show_photo.setVisibility(View.VISIBLE);
						show_photo.setEnabled(true);
						delete_photo.setEnabled(true);
						delete_photo.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					Toast.makeText(this, "获取图像出错，请重试！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Builds the popup once and caches it in window. Later calls return the cached window and
	 * ignore the photo argument, and the window is sized to the first photo's dimensions.
	 */
	private PopupWindow makePopupWindow(Context context, Bitmap photo) {

		if (window != null) {
			return window;
		} else {
			window = new PopupWindow(context);
			View content = View.inflate(context, R.layout.pop_photo, null);
			ImageView iv = (ImageView) content.findViewById(R.id.pop_photo);
			iv.setImageBitmap(photo);

			window.setContentView(content);

			window.setWidth(photo.getWidth());
			window.setHeight(photo.getHeight());
			window.setFocusable(true);
			window.setTouchable(false);
			window.setOutsideTouchable(true);
			return window;
		}

	}

	@Override
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID,
			String responseString) {

	}

	/**
	 * -1 means no fix has been stored; doSubmit then leaves out the coordinate fields.
	 */
	double latitude = -1;
	double longitude = -1;

	private void doSubmit() {
		try {
			// Each checkbox is sent as "1" when checked and as an empty string otherwise, so every
			// item key is always present.
			final Map<String, String> data = new HashMap<String, String>();
			// This line needs a logged-in user with a team. If one is missing, the exception is
			// caught below and shows the failure dialog.
			data.put("userId", GlobalConfig.LOGIN_USER.getId() + "");
			data.put("taskId", taskId + "");
			data.put("unitName", unitName);
			data.put("teamId", GlobalConfig.LOGIN_USER.getTeam().getId() + "");
			data.put("checkTime", inspection_time.getText().toString());
			// 调用地图数据
			if (latitude != -1 && longitude != -1) {
				data.put("latitude", latitude + "");
				data.put("longitude", longitude + "");
			}

			// The server item numbers do not follow the checkbox numbers. For example, cb6 maps to
			// item10, cb10 to item9, and cb11 and cb12 to item6 and item7. Keep this mapping when
			// changing the layout.
			data.put("item1", cb1.isChecked() ? "1" : "");
			data.put("item2", cb2.isChecked() ? "1" : "");
			data.put("item3", cb3.isChecked() ? "1" : "");
			data.put("item4", cb4.isChecked() ? "1" : "");
			data.put("item5", cb5.isChecked() ? "1" : "");
			data.put("item11", cb7.isChecked() ? "1" : "");
			data.put("item12", cb8.isChecked() ? "1" : "");
			data.put("item13", cb9.isChecked() ? "1" : "");
			data.put("item9", cb10.isChecked() ? "1" : "");
			data.put("item6", cb11.isChecked() ? "1" : "");
			data.put("item7", cb12.isChecked() ? "1" : "");
			data.put("item10", cb6.isChecked() ? "1" : "");

			// The upload runs off the main thread. photoFile is read when the thread runs, not
			// when the map is built.
			new Thread() {
				public void run() {
					String uploadUrl = Utily
							.getServerUrl("client/small_clientSubmitInspection.action");

					DataUploader uploader = new DataUploader(
							SubmitInspectionTaskActivity.this, uploadUrl);

					// HashMap iteration order is unspecified, so the order of the form fields is
					// not fixed.
					Set<String> keySet = data.keySet();
					for (String key : keySet) {
						FormData formData = FormData.createTextField(key,
								data.get(key));
						uploader.addFormData(formData);
					}

					if (photoFile != null) {
						FormData formData = FormData.createFileField("photo",
								photoFile);
						uploader.addFormData(formData);
					}
					uploader.setUploadListener(new UploadListener() {
						@Override
						public void onUploadFinished(int responseCode,
								String response) {
							// The upload listener posts the result to handler so the dialogs are
							// shown on the main thread.
							Message msg = handler.obtainMessage();
							msg.arg1 = responseCode;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					});
					uploader.upload();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			waittingDialog.dismiss();
			messageDialog.tag = -1;
			messageDialog.showDialogOK(SubmitInspectionTaskActivity.this,
					"消防安全检查记录提交失败。", SubmitInspectionTaskActivity.this);
		}
	}

	/**
	 * A date is required. Unless cb10 is checked, at least one of cb1 to cb9 and one of cb11 or
	 * cb12 must also be checked. For example, cb3 with cb11 passes, cb3 alone fails, and cb10
	 * alone passes.
	 */
	private boolean checkData() {
		if (TextUtils.isEmpty(inspection_time.getText())) {
			Toast.makeText(this, "请输入检查时间", Toast.LENGTH_LONG).show();
		} else if (!cb10.isChecked()
				&& ((!cb1.isChecked() && !cb2.isChecked() && !cb3.isChecked()
						&& !cb4.isChecked() && !cb5.isChecked()
						&& !cb6.isChecked() && !cb7.isChecked()
						&& !cb8.isChecked() && !cb9.isChecked())
				|| (!cb11.isChecked() && !cb12.isChecked()))) {
			Toast.makeText(this, "请输入检查结果", Toast.LENGTH_LONG).show();
		} else
			return true;

		return false;
	}

	@Override
	public void onWaittingCancel() {
		// Dismisses the dialog and cancels submitRequest.
		waittingDialog.dismiss();
		submitRequest.cancel();
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int clickIndex) {
		// Tag 0, set only on a successful submit, frees the bitmap, deletes the local photo,
		// returns result code 2 and closes the screen. Any other tag just closes the dialog so the
		// user can edit and retry.
		if (messageDialog.tag == 0) {
			if (photoBitmap != null && !photoBitmap.isRecycled()) {
				photoBitmap.recycle();
				photoBitmap = null;
			}
			if (photoFile != null && photoFile.exists()) {
				photoFile.delete();
				photoFile = null;
			}
			this.setResult(2);
			finish();
		} else {
			dialog.dismissMessageDialog();
		}
	}

}
