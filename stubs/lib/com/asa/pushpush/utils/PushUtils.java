package com.asa.pushpush.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/** Stand-in for the push library's PushUtils: posts a push to the push server. */
public class PushUtils {

	/** Posts push_user_id, this_user_id and content to url; the reply is only logged. */
	public static void pushInfom(Context context, String url, String push_user_id,
			String this_user_id, String content) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("push_user_id", push_user_id);
		params.addBodyParameter("this_user_id", this_user_id);
		params.addBodyParameter("content", content);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("push: " + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				System.out.println("push failed: " + msg);
			}
		});
	}
}
