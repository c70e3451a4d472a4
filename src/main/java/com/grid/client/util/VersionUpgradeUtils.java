/*
 * Shows an upgrade prompt for a newer app version, downloads the package when the user accepts,
 * and hands the downloaded file to the system installer. The caller fills a VersionUpgradeInfo,
 * builds this class with an Activity and an optional UpgradeListener, and calls upgrade(). The
 * prompt's buttons come back through onMessageDialogClick, which starts UpdateDownloader with this
 * object as its DownloadListener. Download progress then arrives in onDownloadStatusChanged. The
 * waiting dialog is created in upgrade() and reused by the download callbacks, so upgrade() must
 * run before any download. Under FORCE_UPGRADE, declining, pressing back or cancelling the wait
 * all end with quitApplication.
 */
package com.grid.client.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.download.DownloadListener;
import com.grid.client.download.UpdateDownloader;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;

import java.io.File;

public class VersionUpgradeUtils
implements MessageDialogListener, DownloadListener{

    /**
     * Set by the caller. With NOT_NEED_UPGRADE, upgrade() only validates its input and shows
     * nothing.
     */
    public enum UpgradeState {
	NOT_NEED_UPGRADE,	// 不需要升级
	SUGGEST_UPGRADE,	// 建议升级
	FORCE_UPGRADE		// 强制升级
    }

    /**
     * upgrade() requires upgradeState, versionCode and appDownloadUrl to be non-null. versionTitle
     * and upgradeInfo are optional and are only used in the prompt text.
     */
    public static final class VersionUpgradeInfo {
	private String versionTitle;	// 推荐显示版本名称
	private String versionCode;
	private UpgradeState upgradeState;
	private String upgradeInfo;
	private String appDownloadUrl;

	public String getUpgradeInfo() {
	    return upgradeInfo;
	}
	public void setUpgradeInfo(String upgradeInfo) {
	    this.upgradeInfo = upgradeInfo;
	}
	public UpgradeState getUpgradeState() {
	    return upgradeState;
	}
	public void setUpgradeState(UpgradeState upgradeState) {
	    this.upgradeState = upgradeState;
	}
	public String getAppDownloadUrl() {
	    return appDownloadUrl;
	}
	public void setAppDownloadUrl(String appDownloadUrl) {
	    this.appDownloadUrl = appDownloadUrl;
	}
	public String getVersionCode() {
	    return versionCode;
	}
	public void setVersionCode(String versionCode) {
	    this.versionCode = versionCode;
	}
	public String getVersionTitle() {
	    return versionTitle;
	}
	public void setVersionTitle(String versionTitle) {
	    this.versionTitle = versionTitle;
	}
    }

    /**
     * The listener may be null; every call site checks it before calling.
     */
    public static interface UpgradeListener {
	void onUpgradeCanceled();
	void onDownloadFinished(File appLocalFile);
    }

    private Activity context;
    private VersionUpgradeInfo versionUpgradeInfo;

    private WaittingDialog waittingDialog;
    private MessageDialog upgradeDialog;

    private UpgradeListener upgradeListener;

    public VersionUpgradeUtils(Activity context, VersionUpgradeInfo versionUpgradeInfo, UpgradeListener upgradeListener) {
	this.context = context;
	this.upgradeListener = upgradeListener;
	this.versionUpgradeInfo = versionUpgradeInfo;
    }

    /**
     * Throws a RuntimeException that names the first missing required field before any dialog is
     * created. The prompt is built only when an upgrade is suggested or forced.
     */
    public void upgrade() {
	if (versionUpgradeInfo == null) {
	    throw new RuntimeException("缺失参数VersionUpgradeInfo");
	}
	if (versionUpgradeInfo.getUpgradeState() == null) {
	    throw new RuntimeException("缺失参数VersionUpgradeInfo.upgradeState");
	}
	if (versionUpgradeInfo.getVersionCode() == null) {
	    throw new RuntimeException("缺失参数VersionUpgradeInfo.versionCode");
	}
	if (versionUpgradeInfo.getAppDownloadUrl() == null) {
	    throw new RuntimeException("缺失参数VersionUpgradeInfo.appDownloadUrl");
	}
	if (versionUpgradeInfo.getUpgradeState() != UpgradeState.NOT_NEED_UPGRADE) {
	    waittingDialog = new WaittingDialog();
	    upgradeDialog = new MessageDialog();
	    upgradeDialog.setCanTouchOutside(false);
	    // With a listener, back reports a cancel and is always consumed. Without a listener, back
	    // is consumed only under FORCE_UPGRADE. In suggest mode it returns false, so the dialog
	    // handles back itself.
	    upgradeDialog.setDialogOKCancelOnKeyListener(new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (upgradeListener != null) {
			    upgradeListener.onUpgradeCanceled();
			    if (versionUpgradeInfo.getUpgradeState() == UpgradeState.FORCE_UPGRADE) {
				Utily.quitApplication(context);
			    }
			    return true;
			} else if (versionUpgradeInfo.getUpgradeState() == UpgradeState.FORCE_UPGRADE) {
			    Utily.quitApplication(context);
			    return true;
			}
		    }
		    return false;
		}

	    });
	    StringBuilder sbInfo = new StringBuilder();
	    String version = versionUpgradeInfo.getVersionTitle();
	    // Falls back to the version code when the title is empty. For example, a null title and
	    // code "12" give the first line "发现新版本：12".
	    if (TextUtils.isEmpty(version)) {
		version = versionUpgradeInfo.getVersionCode();
	    }
	    sbInfo.append("发现新版本：" + version);
	    String upgradeInfo = versionUpgradeInfo.getUpgradeInfo();
	    if (!TextUtils.isEmpty(upgradeInfo)) {
		sbInfo.append("\n\n" + upgradeInfo);
	    }
	    sbInfo.append("\n\n升级到最新版本吗？");

	    String btn1 = "立即下载";
	    String btn2 = "下次再说";
	    // Under FORCE_UPGRADE the cancel button reads "退出应用" (quit the app) instead of "下次再说"
	    // (later), matching the quit in onMessageDialogClick.
	    if (versionUpgradeInfo.getUpgradeState() == UpgradeState.FORCE_UPGRADE) {
		btn2 = "退出应用";
	    }
	    upgradeDialog.setBtnOKTitle(btn1);
	    upgradeDialog.setBtnCancelTitle(btn2);
	    upgradeDialog.showDialogOKCancel(context, sbInfo.toString(), this);
	}
    }

    @Override
    public void onMessageDialogClick(MessageDialog dialog, int which) {
	// which == 1 is handled as declining; any other value starts the download.
	if (which == 1) {
	    if (upgradeListener != null) {
		upgradeListener.onUpgradeCanceled();
	    }
	    if (versionUpgradeInfo.getUpgradeState()
		    == UpgradeState.FORCE_UPGRADE) {
		Utily.quitApplication(context);
	    }
	} else {
	    // Every download is saved under the fixed name temp.apk in the SD path. The null passed as
	    // the tag comes back unchanged in onDownloadStatusChanged.
	    String savedName = Utily.getSDPath() + "temp.apk";

	    new UpdateDownloader().download(null, versionUpgradeInfo.getAppDownloadUrl(),
		    this, savedName);
	}
    }

    @Override
    public void onDownloadStatusChanged(Object tag, int index, int status,
	    int percent, String filePath) {
	// Status 10 opens the waiting dialog at progress 0. Its cancel callback quits only under
	// FORCE_UPGRADE and does nothing in suggest mode.
	if (status == 10) {
	    waittingDialog.show(context,
		    new WaitCancelListener() {

		@Override
		public void onWaittingCancel() {
		    if (versionUpgradeInfo.getUpgradeState()
			    == UpgradeState.FORCE_UPGRADE) {
			Utily.quitApplication(context);
		    }
		}
	    }, 0);
	    waittingDialog.setProgress(0);
	} else if (status == 3) {
	    waittingDialog.setProgress(percent);
	} else if (status == 5){// 下载成功
	    // The listener gets the file first. The package installer is then started with
	    // FLAG_ACTIVITY_NEW_TASK, and the app quits.
	    File appFile = new File(filePath);
	    if (upgradeListener != null) {
		upgradeListener.onDownloadFinished(appFile);
	    }
	    Intent apkintent = new Intent(Intent.ACTION_VIEW);
	    Uri puri = Uri.fromFile(appFile);
	    apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    apkintent.setDataAndType(puri,
		    "application/vnd.android.package-archive");
	    context.startActivity(apkintent);
	    Utily.quitApplication(context);
	} else if (status == 1
		|| status == 0
		|| status == 6) {// 下载失败
	    // On failure the progress dialog is closed and an OK-only dialog is shown. Its button
	    // quits the app, and back is swallowed, so the OK button is the only way out.
	    waittingDialog.dismiss();
	    MessageDialog msgDialog = new MessageDialog();
	    msgDialog.setCanTouchOutside(false);
	    msgDialog.showDialogOK(context, "下载失败，请确认是否安装SD卡或SD卡是否还有剩余存储空间", new MessageDialogListener() {

		@Override
		public void onMessageDialogClick(MessageDialog dialog, int which) {
		    Utily.quitApplication(context);
		}
	    });
	    msgDialog.setDialogOKOnKeyListener(new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		    }
		    return false;
		}
	    });
	}
    }

}
