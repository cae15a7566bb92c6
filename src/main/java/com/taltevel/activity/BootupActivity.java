/*
 * Runs first-launch setup behind a progress dialog, then finishes with result code 1. onCreate
 * derives prefrenceKey from the asset package name before starting a worker thread, because
 * initData reads that key. The worker does the setup at most once per key: it parses
 * versions/WebVersion.xml, stores one web version row and one plugin row per checking-list entry,
 * copies the assets to external storage or the device path, and then clears the first-access flag.
 * On every run it posts a message, and the main-thread handler dismisses the dialog and finishes
 * the activity.
 */
package com.taltevel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.alratec.anl.R;
import com.taltevel.frame.data.ProjDbAdapter;
import com.taltevel.frame.data.SharedPreferenceSetting;
import com.taltevel.frame.data.mo.FileVo;
import com.taltevel.frame.data.mo.WebVersionVo;
import com.taltevel.frame.util.AssetsUtil;
import com.taltevel.frame.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BootupActivity extends Activity {
	private static final int INITIALIZE_DIALOG = 1;
	private static final int COPY_ASSETS_COMPLETED_HANDLE = 1;
	private ProgressDialog progressDialog;
	/**
	 * Kept when no file under "web" ends in "-all.zip"; it has no "-", so appId and prefrenceKey
	 * stay unset.
	 */
	String accessFileName = "m.zip";
	private int appId;
	private String prefrenceKey;

	/**
	 * 获取资源包的名字
	 */
	private void getAppVersion() {
		try {
			String[] arrFiles = getAssets().list("web");
			if (arrFiles.length > 0)
				for (String file : arrFiles) {
					// If several files match, the last one listed wins.
					if (file.indexOf("-all.zip") > -1) {
						accessFileName = "web/" + file;
					}
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Expects a name like "web/12-Android-3-all.zip". substring(4, first "-") gives appId 12.
		// The text between "Android-" and the last "-" gives prefrenceKey "3". The default name
		// holds neither, and leaves both unset.
		if (accessFileName.indexOf("-") > -1) {
			// Throws NumberFormatException if the text between "web/" and the first "-" is not an
			// integer, and that aborts onCreate.
			appId = Integer.parseInt(accessFileName.substring(4, accessFileName
					.indexOf("-")));
			prefrenceKey = accessFileName.substring(
					accessFileName.indexOf("Android-") + 8, accessFileName
							.lastIndexOf("-"));
		}
		System.out.println("packVersion:" + prefrenceKey);
	}

	/**
	 * Runs on a worker thread. It does work only while the first-access flag for prefrenceKey is
	 * still set, and finishes the activity either way.
	 */
	private void initData() {

		// Sets up the shared preferences holder before the static getters below read it.
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, Context.MODE_PRIVATE));

		if (SharedPreferenceSetting.getPhoneFirstAccess(BootupActivity.this,
				prefrenceKey)) {
			WebVersionVo webVo = parse(AssetsUtil.getAssetsStream(
					BootupActivity.this, "versions/", "WebVersion.xml"));
			ProjDbAdapter projDbAdapter = ProjDbAdapter
					.getInstance(BootupActivity.this);
			// The web version row is written before the plugin rows.
			projDbAdapter.addWebVersion(webVo.getProductVersion(), webVo
					.getAppId(), webVo.getServer());

			int listSize = webVo.getCheckingList().size();
			for (int i = 0; i < listSize; i++) {
				FileVo fileStorageSet = webVo.getCheckingList().get(i);
				// Each plugin starts with an empty URL and status "download"; a key that is
				// already stored is not inserted again, because of the table's unique key.
				projDbAdapter.addPlugins(fileStorageSet.getKey(), fileStorageSet
						.getVersion(), "");
			}
			// 拷贝文件到SD中
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				FileUtil.CopyAssets(BootupActivity.this, "", FileUtil.APP_PATH
						+ "/");
			} else {
				FileUtil.CopyAssets(BootupActivity.this, "",
						FileUtil.DEVICE_PATH + "/");
			}
			// The flags change only after the copy finishes, so a run cut off earlier repeats the
			// whole setup on the next launch.
			SharedPreferenceSetting.setPhoneFirstAccess(BootupActivity.this,
					false, prefrenceKey);
			SharedPreferenceSetting.setPhoneCompleteCopy(BootupActivity.this,
					true, prefrenceKey);
		}
		// Sent whether or not setup ran, so the activity always closes once the worker finishes
		// normally.
		handler.sendEmptyMessage(COPY_ASSETS_COMPLETED_HANDLE);

	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch the dialog and the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COPY_ASSETS_COMPLETED_HANDLE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The caller receives COPY_ASSETS_COMPLETED_HANDLE (1) as the result code.
				setResult(COPY_ASSETS_COMPLETED_HANDLE);
				finish();
				break;
			}

		}

	};

	final DialogInterface.OnKeyListener dialogListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return false;
			}
			return false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores ANDROID_ID in the shared static field for other code to read.
		CommonUtilities.DeviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// 取消手机标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置程序全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature and flag requests above have to come before setContentView, which
		// Android enforces.
		setContentView(R.layout.bootup);

		// Triggers onCreateDialog with INITIALIZE_DIALOG on the first call.
		showDialog(INITIALIZE_DIALOG);

		getAppVersion();

		new Thread() {
			public void run() {
				try {
					// Waits 200 ms before doing the work; an interruption is only logged, and
					// initData still runs.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				initData();
			};
		}.start();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case INITIALIZE_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Any earlier dialog is dismissed, and the new one replaces it in progressDialog,
			// which the handler dismisses later.
			progressDialog = new ProgressDialog(BootupActivity.this);
			String msg = getResources().getString(R.string.initialize);
			progressDialog.setMessage(msg);
			progressDialog.setOnKeyListener(dialogListener);
			dialog = progressDialog;

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;

	}

	/**
	 * Reads the first ProductVersion, AppId and Server text values, then turns each child of every
	 * CheckingList element into a FileVo. The key and version come from grandchildren named "key"
	 * and "version", matched without regard to case. For example,
	 * <CheckingList><File><key>a</key><version>2</version></File></CheckingList> yields one FileVo
	 * with key "a" and version 2. The stream is closed after a successful parse, and any failure,
	 * including a missing tag or a non-numeric value, is rethrown as a RuntimeException.
	 */
	public WebVersionVo parse(InputStream inStream) {
		WebVersionVo fileSetVo = new WebVersionVo();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		List<FileVo> fileStorageList = new ArrayList<FileVo>();
		FileVo fileStorageSet;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inStream);
			inStream.close();
			Element root = document.getDocumentElement();
			String strTmp;
			strTmp = root.getElementsByTagName("ProductVersion")
					.item(0).getFirstChild().getNodeValue();
			fileSetVo.setProductVersion(Integer.parseInt(strTmp));
			strTmp = root.getElementsByTagName("AppId").item(0)
					.getFirstChild().getNodeValue();
			fileSetVo.setAppId(Integer.parseInt(strTmp));
			fileSetVo.setServer(root.getElementsByTagName("Server")
					.item(0).getFirstChild().getNodeValue());

			NodeList spots = root.getElementsByTagName("CheckingList");
			for (int i = 0; i < spots.getLength(); i++) {
				Node node = spots.item(i);
				NodeList children = node.getChildNodes();
				fileStorageSet = null;
				for (int j = 0; j < children.getLength(); j++) {
					Node fileStorageSetChild = children.item(j);
					NodeList fileStorageSetChild1 = fileStorageSetChild
							.getChildNodes();
					fileStorageSet = new FileVo();
					for (int k = 0; k < fileStorageSetChild1.getLength(); k++) {
						Node storageInfo = fileStorageSetChild1.item(k);
						String nodeName = storageInfo.getNodeName();
						if (nodeName.equalsIgnoreCase("key")) {
							fileStorageSet.setKey(storageInfo.getFirstChild()
									.getNodeValue());
						}
						if (nodeName.equalsIgnoreCase("version")) {
							fileStorageSet.setVersion(Integer
									.parseInt(storageInfo.getFirstChild()
											.getNodeValue()));
						}
					}
					// Text nodes such as the whitespace between elements have no children, so they
					// are dropped here instead of becoming empty FileVo entries.
					if (fileStorageSetChild1.getLength() > 0)
						fileStorageList.add(fileStorageSet);
				}

			}
			fileSetVo.setCheckingList(fileStorageList);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return fileSetVo;
	}

}
