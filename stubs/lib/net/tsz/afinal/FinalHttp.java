package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Stand-in for afinal's FinalHttp: downloads a URL into a file on a background thread,
 * reporting progress and the outcome on the main thread.
 */
public class FinalHttp {

	private static final int TIMEOUT = 15000;
	private static final int CHUNK = 8192;

	public FinalHttp() {
	}

	/** GETs url into the file target (created or overwritten). */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				int code = 0;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					code = conn.getResponseCode();
					if (code >= 300) {
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					}
					long length = conn.getContentLength();
					final File file = new File(target);
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long current = 0;
					long lastPosted = 0;
					try {
						byte[] buf = new byte[CHUNK];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							// at most one progress post per CHUNK bytes
							if (current - lastPosted >= CHUNK) {
								postLoading(callBack, length, current);
								lastPosted = current;
							}
						}
					} finally {
						in.close();
						out.close();
					}
					// the last progress, unless already posted (none for an empty body)
					if (current > lastPosted) {
						postLoading(callBack, length, current);
					}
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code >= 300 ? code : 0;
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, String.valueOf(e.getMessage()));
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** Posts onLoading; an unknown length (-1) is reported as the bytes so far. */
	private static void postLoading(final AjaxCallBack<File> callBack, long length, final long current) {
		final long count = length >= 0 ? length : current;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
