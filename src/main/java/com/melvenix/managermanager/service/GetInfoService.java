/*
 * Polls the server for pushes to the saved phone number, using a loop on a main-thread Handler
 * that starts in onCreate and stops in onDestroy. Each poll posts the number. A successful
 * response goes to parseDate, which compares the newest push id with the one kept in preferences
 * under "pi_id". It raises a notification only when the new id is larger. The notification channel
 * is created before the first poll because every notification is built on it.
 */
package com.melvenix.managermanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.contentview.MyMessage;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.domain.PushInfo;
import com.melvenix.managermanager.utils.PrefUtils;

/**
 * 登录期间每30秒查询一次本机号码的推送，有比上次看到的更新的推送时发通知，点击通知打开我的消息
 */
public class GetInfoService extends Service {

	/**
	 * 30 seconds between polls, in milliseconds.
	 */
	private static final long INTERVAL = 30 * 1000;
	private static final String CHANNEL_ID = "push";
	private final Handler handler = new Handler();
	/**
	 * The runnable reposts itself each time it runs, so a single post keeps the loop going until
	 * removeCallbacks is called.
	 */
	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			getDateFromServer();
			// The next poll is scheduled as soon as this request is sent, whatever its outcome, so
			// a failed request is simply tried again on the next turn.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The channel must exist before Notification.Builder uses CHANNEL_ID. Creating it again
		// with the same id does not add a second channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		// The first poll runs on the next turn of the Handler, not after one full interval.
		handler.post(task);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Removing the pending run stops the loop. Without this, the Handler would keep calling
		// into a destroyed service.
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	private void getDateFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// With no saved phone the request still goes out, with an empty phone value.
		params.addBodyParameter("phone", PrefUtils.getString(this, "phone", ""));
		utils.send(HttpMethod.POST,
				"https://api.example/nhpush/servlet/FindPushInfoByPhone",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failure is only logged. The saved pi_id is left untouched, and the
						// next poll tries again.
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseDate(arg0.result);
					}
				});
	}

	/**
	 * 服务器按时间先后返回，最后一条最新；它的pi_id比保存的大才通知
	 */
	protected void parseDate(String result) {
		InfoList infoList = new Gson().fromJson(result, InfoList.class);
		// An empty list gives nothing to compare, so nothing is stored or shown.
		if (infoList.pushInfos.isEmpty()) {
			return;
		}
		PushInfo newest = infoList.pushInfos.get(infoList.pushInfos.size() - 1);
		// Example: with 7 stored, a newest id of 9 raises a notification and stores 9, while an id
		// of 7 or lower is ignored. The default of 0 lets the first positive id through.
		if (newest.pi_id <= PrefUtils.getInt(this, "pi_id", 0)) {
			return;
		}
		// The id is stored before the notification is built, so the next poll will not announce
		// the same push again.
		PrefUtils.setInt(this, "pi_id", newest.pi_id);
		// The content is split at the first "@" only. "Title@Body@x" gives the title "Title" and
		// the text "Body@x". With no "@", the text is empty.
		String[] content = newest.pi_content.split("@", 2);
		Intent intent = new Intent(this, MyMessage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every push.
		// All of them open the same message screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(content[0])
				.setContentText(content.length > 1 ? content[1] : "")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Using the push id as the notification id keeps different pushes as separate
		// notifications.
		manager.notify(newest.pi_id, notification);
	}
}
