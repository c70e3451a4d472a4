/*
 * Collects a fire-publicity task report: up to four activity checkboxes, free text when the fourth
 * is ticked, and one camera photo. Tapping submit runs checkData, shows a waiting dialog and
 * requests a location; receiveLocation stores the coordinates and calls doSubmit, which builds
 * form fields and uploads them on a background thread. The upload result comes back through
 * handler to the UI thread, which shows a success or failure dialog tagged 0 or -1. The fields
 * photoPath, photoFile and photoBitmap are set by the camera result and cleared by the delete
 * button. On success, onMessageDialogClick deletes the photo, sets result 3 and finishes.
 */
package com.grid.client.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SubmitPublicityTaskActivity extends ParentActivity implements
        View.OnClickListener, BusinessRequestListener, WaitCancelListener,
        MessageDialogListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code passed to the camera intent and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;

    private Button btnBack;
    private Button btnSubmit;
    CheckBox cb1, cb2, cb3, cb4;
    EditText input_other;
    ImageView take_photo;
    ImageView delete_photo;
    ImageView show_photo;
    /**
     * Downsampled image decoded from photoFile; shown as the thumbnail and recycled after a
     * successful submit.
     */
    Bitmap photoBitmap;
    /**
     * File on external storage holding the captured photo; checkData refuses to submit while it is
     * null, and doSubmit uploads it as the "photo" field.
     */
    File photoFile;
    /**
     * -1 means no location yet; doSubmit sends coordinates only when neither value is -1.
     */
    double longitude = -1;
    double latitude = -1;
    /**
     * Cached by makePopupWindow so later calls reuse the first window.
     */
    PopupWindow window;
    private int taskId;
    /**
     * Bare file name relative to the external storage directory, generated anew for each capture.
     */
    String photoPath;

    private Handler handler;

    /**
     * Replaced by a new instance on every submit tap, so dismiss calls act on the latest dialog.
     */
    private WaittingDialog waittingDialog = new WaittingDialog();

    /**
     * The tag decides the button action: 0 means success and closes the activity, -1 means failure
     * and only closes the dialog.
     */
    private MessageDialog messageDialog = new MessageDialog();

    // 任务查看请求
    private BusinessRequest viewRequest = new BusinessRequest();
    // 单位列表请求
    private BusinessRequest unitListRequest = new BusinessRequest();
    // 任务提交请求
    private BusinessRequest submitRequest = new BusinessRequest();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.submit_task_publicity, "提交宣传任务");
        Bundle extras = getIntent().getExtras();
        // Without extras there is no task id, so the activity closes before any view is set up.
        if (extras == null) {
            finish();
            return;
        }
        String time = extras.getString("time");
        taskId = extras.getInt("taskId");
        // finish() here does not return, so initView and the handler are still set up.
        if (time == null) {
            finish();
        }
        initView();

        // Created on the UI thread in onCreate, so messages sent from the upload thread are
        // handled on the main thread, where dialogs can be shown.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // arg1 carries the HTTP status and obj the response body; doSubmit sends 404 with
                // a null body when the upload throws.
                int responseCode = msg.arg1;
                String response = (String) msg.obj;

                WDLog.i("do submit: server responseCode:" + responseCode
                        + ", response:" + response);

                FileLogger.getInstance().log(
                        "do submit: server responseCode:" + responseCode
                                + ", response:" + response);

                try {
                    // The waiting dialog is closed first, whatever the outcome, before the result
                    // dialog opens.
                    waittingDialog.dismiss();
                    // 解析result
                    if (responseCode == 200) {
                        // Only status 200 with a JSON body whose retcode is 0 counts as success;
                        // any other status or retcode shows the failure dialog.
                        JSONObject jsonResult = new JSONObject(response);
                        int retcode = jsonResult.getInt("retcode");
                        if (retcode == 0) {
                            // 成功
                            messageDialog.tag = 0;
                            messageDialog.showDialogOK(
                                    SubmitPublicityTaskActivity.this,
                                    "消防宣传任务提交成功。",
                                    SubmitPublicityTaskActivity.this);
                        } else {
                            messageDialog.tag = -1;
                            messageDialog.showDialogOK(
                                    SubmitPublicityTaskActivity.this, "消防宣传任务提交失败。",
                                    SubmitPublicityTaskActivity.this);
                        }
                    } else {
                        messageDialog.tag = -1;
                        messageDialog.showDialogOK(
                                SubmitPublicityTaskActivity.this, "消防宣传任务提交失败。",
                                SubmitPublicityTaskActivity.this);
                    }
                } catch (Exception e) {
                    // A body that is not JSON or has no retcode lands here and is reported as a
                    // failed submit.
                    FileLogger.getInstance().log(e);
                    e.printStackTrace();
                    // 返回结果解析错误
                    messageDialog.tag = -1;
                    messageDialog.showDialogOK(
                            SubmitPublicityTaskActivity.this, "消防宣传任务提交失败。",
                            SubmitPublicityTaskActivity.this);
                }
            }
        };
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.title_leftButton);
        btnBack.setOnClickListener(this);

        btnSubmit = (Button) findViewById(R.id.title_rightButton);
        btnSubmit.setOnClickListener(this);
        // The submit button uses a two-state drawable: normal and selected images.
        btnSubmit.setBackgroundDrawable(Utily.getStateDrawable(
                R.drawable.common_title_finish_button_n,
                R.drawable.common_title_finish_button_s, -1));
        btnSubmit.setVisibility(View.VISIBLE);

        input_other = (EditText) findViewById(R.id.text_other);
        // The free-text field stays hidden until the fourth checkbox is ticked.
        input_other.setVisibility(View.GONE);
        cb1 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_1);
        cb2 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_2);
        cb3 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_3);
        cb4 = (CheckBox) findViewById(R.id.checkbox_publicitycontent_4);
        // Only the fourth checkbox has a listener; it toggles the other three and the text field
        // in onCheckedChanged.
        cb4.setOnCheckedChangeListener(this);

        take_photo = (ImageView) findViewById(R.id.take_photo);
        take_photo.setOnClickListener(this);
        delete_photo = (ImageView) findViewById(R.id.btn_delte_photo);
        // The delete button stays hidden until a photo has been decoded in onActivityResult.
        delete_photo.setVisibility(View.GONE);
        delete_photo.setOnClickListener(this);
        show_photo = (ImageView) findViewById(R.id.imageview_thumbnail);
        show_photo.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /************************* 消息弹出框回调 ******************************************/

    @Override
    public void onMessageDialogClick(MessageDialog dialog, int which) {

        // 如果回调函数执行退出，则在关闭消息框后退出activity
        if (messageDialog.tag == 0) {
            // After a successful submit the uploaded photo is removed from storage and the bitmap
            // memory released before returning result code 3 to the caller.
            if (photoFile != null && photoFile.exists()) {
                photoFile.delete();
                photoFile = null;
            }
            if (photoBitmap != null && !photoBitmap.isRecycled()) {
                photoBitmap.recycle();
                photoBitmap = null;
            }
            setResult(3);
            finish();
        } else {
            // On failure the activity stays open with its data, so the user can submit again.
            dialog.dismissMessageDialog();
        }
    }

    @Override
    public void onWaittingCancel() {
        waittingDialog.dismiss();
        submitRequest.cancel();
    }

    @Override
    public void businessRequestDidFinish(int errorCode,
            BusinessRequestCode listenerID, String responseString) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // All clickable views share this listener and are told apart by view id.
        final int tmpId = v.getId();

        if (tmpId == R.id.title_leftButton) {
            finish();
        } else if (tmpId == R.id.title_rightButton) {

            FileLogger.getInstance().log("submit publicity task");
            // 提交按钮
            boolean success = checkData();

            // Submission does not start here: it waits for receiveLocation, and if no location
            // arrives nothing is sent.
            if (success) {
                waittingDialog = new WaittingDialog();
                waittingDialog.show(this, this, 1);
                LocationUtil.requestForLocation(this);
            }
        } else if (tmpId == R.id.take_photo) {

            // The camera writes its output to external storage, so capture is refused when that
            // storage is not mounted.
            if (!Environment.MEDIA_MOUNTED
                    .equalsIgnoreCase(Environment.getExternalStorageState())) {
                FileLogger
                        .getInstance()
                        .log("MEDIA not mounted, ignore take photo request");
                Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                return;
            }

            // The name is the current time in milliseconds plus ".jpg", e.g. "12345.jpg", so each
            // capture gets its own file.
            photoPath = System.currentTimeMillis() + ".jpg";
            Uri imageUri = Uri.fromFile(new File(
                    Environment.getExternalStorageDirectory(), photoPath));
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to this file; onActivityResult
            // reads it back from the same path.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
        } else if (tmpId == R.id.btn_delte_photo) {

            new AlertDialog.Builder(this).setTitle("warning")
                    .setMessage("是否删除？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Clearing photoFile makes checkData reject submission until a new
                            // photo is taken.
                            show_photo.setImageBitmap(null);
                            photoFile = null;
                            photoBitmap = null;
                            delete_photo.setEnabled(false);
                            delete_photo.setVisibility(View.GONE);

                        }
                    }).setPositiveButton("取消", null).show();
        } else if (tmpId == R.id.imageview_thumbnail) {

            // The viewer opens only when a photo exists; it gets the absolute path built from the
            // storage directory and photoPath.
            if (photoBitmap != null) {
                Intent intent = new Intent(this,
                        SmallInspectionPhotoShowActivity.class);
                intent.putExtra("photoUrl", Environment
                        .getExternalStorageDirectory() + "/" + photoPath);
                intent.putExtra("isLocal", true);// 直接显示
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture is ignored, leaving any earlier photo state as it was.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:

                try {
                    TakePhotoHelper.onActivityResult(photoPath, requestCode,
                            resultCode, data);
                    // The file is rebuilt from photoPath because the camera result intent is not
                    // used to locate the image.
                    photoFile = new File(Environment
                            .getExternalStorageDirectory(), photoPath);

                    if (!photoFile.exists()) {
                        Toast.makeText(this, "获取图像出错，请重试！", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 decodes at a quarter of each dimension, one sixteenth
                        // of the pixels: a 4000x3000 capture becomes 1000x750.
                        options.inSampleSize = 4;
                        photoBitmap = BitmapFactory.decodeFile(
                                photoFile.getPath(), options);

                        // The original file is overwritten with the reduced image at JPEG quality
                        // 50, so the upload sends this smaller version; finally closes the stream
                        // even if compress throws.
                        FileOutputStream fos = new FileOutputStream(photoFile);
                        try {
                            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                                    fos);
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
                    // A decode that returns null makes compress throw, so an unreadable image also
                    // ends here with the retry toast.
                    FileLogger.getInstance().log("failed to picture");
                    FileLogger.getInstance().log(e);
                    Toast.makeText(this, "获取图像出错，请重试！", Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 创建popupwindow
     */
    private PopupWindow makePopupWindow(Context context, Bitmap photo) {
        // The first window is kept and returned on later calls, along with the photo it was built
        // with.
        if (window != null) {
            return window;
        } else {
            window = new PopupWindow(context);
        }

        View view = View.inflate(context, R.layout.pop_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.pop_photo);
        iv.setImageBitmap(photo);
        window.setContentView(view);

        // W, H
        window.setWidth(photo.getWidth());
        // The window is sized to the bitmap's pixel dimensions.
        window.setHeight(photo.getHeight());

        // set effects
        window.setFocusable(true);
        window.setTouchable(false); // disable all touches
        window.setOutsideTouchable(true);
        return window;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.checkbox_publicitycontent_4:

            // "Other" excludes the three fixed options: ticking it unchecks and disables them and
            // shows the text field; unticking re-enables them without restoring earlier ticks.
            if (isChecked) {
                cb1.setEnabled(false);
                cb1.setChecked(false);
                cb2.setEnabled(false);
                cb2.setChecked(false);
                cb3.setEnabled(false);
                cb3.setChecked(false);
                input_other.setEnabled(true);
                input_other.setVisibility(View.VISIBLE);
            } else {
                cb1.setEnabled(true);
                cb2.setEnabled(true);
                cb3.setEnabled(true);
                input_other.setEnabled(false);
                input_other.setVisibility(View.GONE);

            }
            break;

        default:
            break;
        }

    }

    /**
     * <pre>
     *  =====================================================================================
     *  提交数据到后台服务器
     *  =====================================================================================
     * </pre>
     */
    private void doSubmit() {

        // The form map is built here on the UI thread because it reads view state; only the
        // network work runs on the new thread.
        FileLogger.getInstance().log("start doSubmit");
        try {
            final Map<String, String> data = new HashMap<String, String>();
            data.put("userId", "" + GlobalConfig.LOGIN_USER.getId());
            data.put("taskId", taskId + "");
            // receiveLocation sets both coordinates before calling this, so they are normally
            // present.
            if (latitude != -1 && longitude != -1) {
                data.put("latitude", latitude + "");
                data.put("longitude", longitude + "");
            }

            // Every flag key is always sent, as "1" when ticked and an empty string otherwise.
            data.put("verbalRemind", cb1.isChecked() ? "1" : "");
            data.put("giveMaterial", cb2.isChecked() ? "1" : "");
            data.put("takeTrain", cb3.isChecked() ? "1" : "");
            data.put("other", cb4.isChecked() ? "1" : "");

            // The text is sent even when the fourth box is unticked, and may then hold text typed
            // before it was unticked.
            data.put("otherInfo", input_other.getText().toString());

            FileLogger.getInstance().log("start doSumit thread");
            // 启动单独线程提交
            new Thread() {
                @Override
                public void run() {
                    try {
                        String uploadUrl = Utily
                                .getServerUrl("client/publicity_clientSubmit.action");
                        DataUploader uploader = new DataUploader(
                                SubmitPublicityTaskActivity.this, uploadUrl);

                        // Each map entry becomes one text field; HashMap gives no fixed field
                        // order.
                        Set<String> keySet = data.keySet();
                        for (String key : keySet) {
                            FormData formData = FormData
                                    .createTextField(key, data.get(key));
                            uploader.addFormData(formData);
                        }

                        // photoFile is read when the thread runs, not when the map was built.
                        if (photoFile != null) {
                            FormData formData = FormData.createFileField(
                                    "photo", photoFile);
                            uploader.addFormData(formData);
                        }

                        uploader.setUploadListener(new UploadListener() {

                            @Override
                            public void onUploadFinished(int responseCode,
                                    String response) {

                                // The result is handed to handler so the dialogs are shown on the
                                // UI thread.
                                Message msg = handler.obtainMessage();
                                msg.arg1 = responseCode;
                                msg.obj = response;
                                handler.sendMessage(msg);

                            }
                        });
                        FileLogger.getInstance().log("start uploading");
                        uploader.upload();
                    } catch (Exception e) {
                        FileLogger
                                .getInstance()
                                .log("exception on submit publicity task");
                        FileLogger.getInstance().log(e);
                        // 异常，通知通知结果
                        FileLogger.getInstance().log("notify submit exception");
                        // Any exception in the thread is reported as status 404 with no body,
                        // which the handler shows as a failed submit.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 404;
                        msg.obj = null;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            FileLogger.getInstance().log(e);
            e.printStackTrace();
            // Errors while building the form are reported here directly, and a 404 message is also
            // posted to the handler.
            messageDialog.tag = -1;
            messageDialog.showDialogOK(this, "消防宣传任务提交失败。", this);

            // 异常，通知通知结果
            FileLogger.getInstance().log("notify submit exception");
            Message msg = handler.obtainMessage();
            msg.arg1 = 404;
            msg.obj = null;
            handler.sendMessage(msg);
        }
    }

    private boolean checkData() {

        // Rules are checked in order, and the first one broken shows its toast and returns false:
        // at least one activity ticked, text entered when "other" is ticked, then a photo present.
        if (!cb1.isChecked() && !cb2.isChecked() && !cb3.isChecked() && !cb4.isChecked()) {
            Toast.makeText(this, "请选择开展的消防宣传活动", Toast.LENGTH_LONG).show();
        } else if (cb4.isChecked() && TextUtils.isEmpty(input_other.getText().toString())) {
            Toast.makeText(this, "请输入其他信息", Toast.LENGTH_LONG).show();
        } else if (photoFile == null) {
            Toast.makeText(this, "照片附件不能为空！", Toast.LENGTH_LONG).show();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void receiveLocation(LocationData locData) {

        // A null fix, or a latitude or longitude below 1 (for example 0.0 or any negative value),
        // counts as a failed lookup; the waiting dialog closes and nothing is submitted.
        if (locData == null || locData.latitude < 1 || locData.longitude < 1) {
            Toast.makeText(getApplicationContext(), "位置获取失败，" + " 请检查是否授予定位权限", Toast.LENGTH_SHORT)
                    .show();

            waittingDialog.dismiss();
        } else {
            FileLogger.getInstance().log(
                    "receiveLocation with" + " latitude = " + locData.latitude
                            + " , longitude = " + locData.longitude);
            Log.e("SubmitPublicityTaskActivity", locData.latitude
                    + "==========" + locData.longitude);
            // The waiting dialog stays open from here until the handler receives the upload
            // result.
            latitude = locData.latitude;
            longitude = locData.longitude;
            doSubmit();
        }
    }
}
