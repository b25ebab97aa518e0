/*
 * Runs the launch checks: on creation it reads the installed version code, then, if the network is
 * up, sends an app-check request and registers for push messages, and otherwise shows only a
 * message dialog. The reply arrives in onResponse, which parses optional update and notice alerts
 * into AlertVo fields, saves several server values in Prefs, and opens either the update dialog or
 * the notice dialog. Each dialog button either finishes the activity or calls handleNextAction,
 * which calls goToPage("main").
 */
package kr.co.selreren.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;

import kr.branotor.cc3mom.R;
import kr.co.selreren.gcm.GCMReceiver;
import kr.co.selreren.listener.DialogActionListener;
import kr.co.selreren.listener.FileDownloadListener;
import kr.co.selreren.net.DownloadTask;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonNet;
import kr.co.selreren.net.TransferItem;
import kr.co.selreren.util.CommonUtil;
import kr.co.selreren.util.DeviceUtil;
import kr.co.selreren.util.Prefs;
import kr.co.selreren.vo.AlertVo;

public class IntroBaseActivity extends AppActivity {
	/**
	 * Parsed from the response's "update" value; stays null when that value is empty, and then
	 * showUpdateDialog moves straight to the next action.
	 */
	AlertVo updateAlert;
	/**
	 * Parsed from the response's "alert" value; stays null when that value is empty, and then
	 * showNoticeDialog moves straight to the next action.
	 */
	AlertVo noticeAlert;
	/**
	 * Installed version code, compared in onResponse with the server's "last" value; for example,
	 * last 12 against 11 allows the update dialog, while last 11 does not.
	 */
	int currentVersion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the request goes out so that onResponse has a version to compare against.
		currentVersion = DeviceUtil.getVersionCode();

		checkNetworkAndStart();
	}

	protected void checkNetworkAndStart() {
		// No request is sent while offline; only the network message dialog is shown.
		if (!DeviceUtil.isNetworkAvailable()) {
			showDialogFinish(getString(R.string.msg_net),
					getString(R.string.str_ok), null);
		} else {
			requestAppCheck();

			AppLog.log("registrationId",
					Prefs.getString("registrationId", ""));

			// GCM등록 요청
			GCMReceiver.register(this, "YOUR_GCM_SENDER_ID");

		}
	}

	private void requestAppCheck() {
		Prefs.getString("registrationId", "");

		// The reply to this request comes back through onResponse, matched there by its APP_CHECK
		// path.
		HttpRequest req = ApiRequestFactory.getInstance().appCheckRequest();
		httpRequest.sendRequestWithState(false, req);
	}

	/**
	 * Runs when a dialog is closed without finishing, or when there is no alert to show; both
	 * "noti" and "update" lead to the main page, and any other value does nothing.
	 */
	private void handleNextAction(final String nextAction) {
		AppLog.log("actionNext", nextAction);

		if (nextAction.equals("noti") || nextAction.equals("update")) {
			goToPage("main");
		}
	}

	public void goToPage(String page) {

	};

	/**
	 * Each button looks up its own AlertVo field: the value "finish" closes the activity, and any
	 * other value continues to the main page.
	 */
	private void showNoticeDialog() {
		if (noticeAlert == null) {
			handleNextAction("noti");
		} else {
			DialogActionListener listener = new DialogActionListener() {

				@Override
				public void action(DialogInterface dialog, String which,
						String params) {

					if (which.equals("positive")) {
						String link = noticeAlert.getUrl();
						// The positive button first opens the notice URL, and only then decides
						// from the ok field whether to finish or continue.
						link(link);

						if (noticeAlert.getOk().equals("finish"))
							finish();
						else
							handleNextAction("noti");

					} else if (which.equals("negative")) {
						if (noticeAlert.getClose().equals("finish"))
							finish();
						else
							handleNextAction("noti");

					} else if (which.equals("cancel")) {
						if (noticeAlert.getCancel().equals("finish"))
							finish();
						else
							handleNextAction("noti");
					}
				}
			};

			// The ok and close labels are null when the matching AlertVo field is an empty string,
			// so the server decides which buttons get a label.
			showDialog(noticeAlert.getType(), noticeAlert.getTitle(),
					noticeAlert.getMessage(),
					(noticeAlert.getOk().equals("") ? null
							: getString(R.string.str_ok)), null,
					(noticeAlert.getClose().equals("") ? null
							: getString(R.string.str_close)), false, listener);
		}
	}

	/**
	 * Works like the notice dialog, except that the positive button never continues: it opens the
	 * update URL or downloads the package.
	 */
	private void showUpdateDialog() {
		if (updateAlert == null) {
			handleNextAction("update");
		} else {
			DialogActionListener listener = new DialogActionListener() {
				@Override
				public void action(DialogInterface dialog, String which,
						String params) {
					if (which.equals("positive")) {
						openUrlOrDownload(updateAlert.getUrl(),
								updateAlert.getFmd5());

					} else if (which.equals("negative")) {
						if (updateAlert.getClose().equals("finish"))
							finish();
						else
							handleNextAction("update");

					} else if (which.equals("cancel")) {
						if (updateAlert.getCancel().equals("finish"))
							finish();
						else
							handleNextAction("update");
					}
				}
			};

			showDialog(updateAlert.getType(), updateAlert.getTitle(),
					updateAlert.getMessage(),
							(updateAlert.getOk().equals("") ? null
									: getString(R.string.str_ok)), null,
									(updateAlert.getClose().equals("") ? null
											: getString(R.string.str_close)), false,
											listener);
		}
	}

	/**
	 * A market: URI goes straight to a view intent; a URL whose text after the last dot is "apk",
	 * such as one ending in app.apk, is downloaded; anything else goes to link.
	 */
	private void openUrlOrDownload(String url, String md5) {
		if (url.startsWith("market:")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			if (url.substring(url.lastIndexOf(".") + 1).equals("apk")) {
				downloadApk(url, md5);
			} else
				link(url);
		}
	}

	public void downloadApk(String url, final String md5) {

		// The download goes to the external storage root, and the saved file's path is read back
		// from item when the task ends.
		final TransferItem item = new TransferItem(url, Environment
				.getExternalStorageDirectory() + "");
		item.setAction("");

		DownloadTask task = new DownloadTask(IntroBaseActivity.this);
		task.setListener(new FileDownloadListener() {

			@Override
			public void start() {
			}

			@Override
			public void end(String result) {
				// Only an "ok" result with an existing file reaches the installer; an empty md5
				// skips the checksum test, and otherwise the file must match it.
				if (result.equals("ok")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File apkFile = new File(item.getFilePath());
					if (apkFile.exists()) {
						if (md5.equals("")) {
							// md5 체크해지 앱실행
							intent.setDataAndType(Uri.fromFile(apkFile),
									"application/vnd.android.package-archive");
							startActivity(intent);
							finish();

						} else {
							if (CommonUtil.isMd5Match(md5, apkFile)) {
								// md5 일치 앱실행
								intent.setDataAndType(Uri.fromFile(apkFile),
										"application/vnd.android.package-archive");
								startActivity(intent);
								finish();

							} else {
								// On a checksum mismatch only a toast is shown and the activity
								// stays open, unlike the failure and cancel branches, which finish
								// it.
								toast(getString(R.string.msg_not_download));
							}
						}
					}
				} else {
					toast(getString(R.string.msg_not_download));
					finish();
				}
			}

			@Override
			public void onCancelled() {
				toast(getString(R.string.msg_not_download));
				finish();
			}
		});
		task.execute(item);
	}

	@Override
	protected void onResponse(HttpRequest httpRequest) {
		AppLog.log(httpRequest);

		JsonNet netJson = new JsonNet(httpRequest.getResponse());
		if (httpRequest.getPath().equals(
				ApiRequestFactory.Endpoint.APP_CHECK.toString())) {

			String update = netJson.getValue("update");
			String alert = netJson.getValue("alert");

			// An empty string means the server sent no such alert, so the field keeps its previous
			// value, null on first launch.
			if (!update.equals(""))
				updateAlert = new Gson().fromJson(update, AlertVo.class);
			if (!alert.equals(""))
				noticeAlert = new Gson().fromJson(alert, AlertVo.class);

			// These server values are stored as strings so that other screens can read them from
			// Prefs later.
			Prefs.putString("fake", netJson.getValue("fake"));
			Prefs.putString("last_ver_name", netJson.getValue("ver_name"));
			Prefs.putString("hub", netJson.getValue("hub"));
			Prefs.putString("myad", netJson.getValue("myad"));
			Prefs.putString("islog", netJson.getValue("islog"));
			Prefs.putString("brimetor", netJson.getValue("brimetor"));
			Prefs.putString("finead", netJson.getValue("finead"));
			Prefs.putString("infoc", netJson.getValue("infoc"));
			// The update dialog needs both a newer version number and an update alert; in every
			// other case the notice dialog runs, and it falls through to the next action if no
			// notice was sent.
			if (netJson.getValueInt("last") > currentVersion && !update.equals("")) {
				showUpdateDialog();

			} else { // update 필요없음
				showNoticeDialog();
			}

		}
	}
}
