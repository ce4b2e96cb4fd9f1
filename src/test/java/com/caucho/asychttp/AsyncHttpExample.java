/*
 * Plays a small app: sends a Hessian add call and a JSON query to StubService through one
 * AsyncHttpClient, prints every callback, and returns once both requests have reported finished.
 */
package com.caucho.asychttp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubService;

// Plays the app: a Hessian and a JSON call to the stub service, printing each callback
@RunWith(HessianTestRunner.class)
public class AsyncHttpExample implements IRemoteResponse {
	
	/**
	 * Incremented on the main thread by onResponsFinished; run keeps looping until it reaches 2.
	 */
	int finished;
	
	@Test
	public void run() throws Exception {
		String url = StubService.start();
		HessianRequestParams params = new HessianRequestParams("add");
		params.setMethodUrl(url + "/hessian");
		params.setMethodParams(new Object[] { 20, 22 });
		AsyncHttpClient client = new AsyncHttpClient();
		client.sendRequest(1, params.getRequestUri(), new HessianHttpResponseHandler(this, int.class));
		client.sendRequest(2, new HttpGet(url + "/json?city=Oslo"), new JsonHttpResponseHandler(this));
		// Both requests run at once on the pool, so their printed lines may come in either order;
		// idle delivers whatever callbacks are queued.
		for (; finished < 2; Thread.sleep(10))
			shadowOf(getMainLooper()).idle();
	}
	
	public void onResponsSuccess(int responseFlag, Object response) {
		System.out.println(responseFlag + " success: " + response);
	}
	
	public Boolean customManageResponsSuccess() {
		// False, so success bodies go through each handler's own handleSuccessMessage.
		return false;
	}
	
	public void onResponsFailed(int responseFlag, String e) {
		System.out.println(responseFlag + " failed: " + e);
	}
	
	public void onResponsFinished(int responseFlag) {
		System.out.println(responseFlag + " finished");
		finished++;
	}
}
