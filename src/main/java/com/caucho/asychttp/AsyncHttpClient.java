/*
 * Runs each HTTP request on a pooled background thread and reports the outcome through an
 * AsyncHttpResponseHandler. A status below 300 yields the body bytes, any other status yields an
 * HttpResponseException, and an IOException from the call is passed on as it is. A finish notice
 * follows each of these.
 */
package com.caucho.asychttp;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class AsyncHttpClient {
	
	private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	
	public void sendRequest(int responseFlag, final HttpUriRequest request, final AsyncHttpResponseHandler responseHandler) {
		// The flag lives on the handler, so one handler instance can serve only one request at a
		// time if its callbacks are to carry the right flag.
		responseHandler.responseFlag = responseFlag;
		threadPool.submit(new Runnable() {
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					StatusLine status = response.getStatusLine();
					byte[] responseBody = EntityUtils.toByteArray(response.getEntity());
					// For example, 200 and 204 count as success, while 301 and 404 become failures
					// carrying their status code and reason phrase.
					if (status.getStatusCode() < 300) {
						responseHandler.sendSuccessMessage(responseBody);
					} else {
						responseHandler.sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
					}
				} catch (IOException e) {
					responseHandler.sendFailureMessage(e);
				} finally {
					// Because this sits in finally, onResponsFinished follows a success and a
					// failure alike, and the test's wait loop relies on that.
					responseHandler.sendFinishMessage();
				}
			}
		});
	}
}
