package net.tsz.afinal.http;

/** Stand-in for afinal's AjaxCallBack: callbacks of FinalHttp, all run on the main thread. */
public class AjaxCallBack<T> {

	/** count = total bytes (Content-Length), current = bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo = the HTTP code, or 0 when there was none. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
