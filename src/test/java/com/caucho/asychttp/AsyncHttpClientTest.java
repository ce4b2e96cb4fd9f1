/*
 * Robolectric tests that drive AsyncHttpClient and the Hessian and JSON handlers against
 * StubService. The test class is itself the IRemoteResponse context and records each callback in
 * callbacks, so each test checks the whole sequence with one assertion. Handler-only tests post
 * messages directly and then drain the main looper with idle. End-to-end tests go through send,
 * which polls the looper until the finish entry for its flag appears.
 */
package com.caucho.asychttp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.caucho.hessian.util.ClassReflex;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubService;

@RunWith(HessianTestRunner.class)
public class AsyncHttpClientTest implements IRemoteResponse {
	
	//src/test/res/xml/reflex.xml maps stubs.ServerUser to it
	public static class AppUser {
		String name;
		int length;
	}
	
	/**
	 * Callbacks in arrival order; a success adds two entries, a label and then the value, so the
	 * first success value sits at index 1.
	 */
	List<Object> callbacks = new ArrayList<Object>();
	/**
	 * Read by customManageResponsSuccess; when true, raw bodies go straight to onResponsSuccess.
	 */
	boolean customManage;
	AsyncHttpClient client = new AsyncHttpClient();
	String url;
	
	@Before
	public void setUp() throws Exception {
		//as an app does at start; ClassReflex reads it once
		ClassReflex.setClassReflexXML(RuntimeEnvironment.getApplication(), "reflex");
		// Each test starts its own server on a fresh port.
		url = StubService.start();
	}
	
	public void onResponsSuccess(int responseFlag, Object response) {
		callbacks.add("success " + responseFlag);
		callbacks.add(response);
	}
	
	public Boolean customManageResponsSuccess() {
		return customManage;
	}
	
	public void onResponsFailed(int responseFlag, String e) {
		callbacks.add("failed " + responseFlag + " " + e);
	}
	
	public void onResponsFinished(int responseFlag) {
		callbacks.add("finished " + responseFlag);
	}
	
	void call(int responseFlag, String path, String methodName, Object... methodParams) throws Exception {
		HessianRequestParams params = new HessianRequestParams(methodName);
		params.setMethodUrl(url + path);
		params.setMethodParams(methodParams);
		send(responseFlag, params.getRequestUri(), new HessianHttpResponseHandler(this, Object.class));
	}
	
	void send(int responseFlag, HttpUriRequest request, AsyncHttpResponseHandler handler) throws Exception {
		client.sendRequest(responseFlag, request, handler);
		// Runs queued main-looper messages every 10 ms until "finished" plus the flag is recorded
		// or 10 seconds pass, since the callbacks are only delivered when idle runs the looper.
		for (long end = System.currentTimeMillis() + 10000; !callbacks.contains("finished " + responseFlag)
				&& System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(getMainLooper()).idle();
	}
	
	@Test
	public void hessianHandlerDecodesHessian1ReplyOrFailsOnUnknownCode() {
		HessianHttpResponseHandler handler = new HessianHttpResponseHandler(this, Integer.class);
		// Set by hand because sendRequest, which normally sets it, is bypassed.
		handler.responseFlag = 4;
		handler.sendSuccessMessage(new byte[] { 'r', 1, 0, 'I', 0, 0, 0, 7, 'z' });
		handler.sendSuccessMessage(new byte[] { 'x', 1, 0 });
		shadowOf(getMainLooper()).idle();
		assertEquals("[success 4, 7, failed 4 'x' is an unknown code]", callbacks.toString());
	}
	
	@Test
	public void jsonHandlerHandsOnArraysBadTextAndCustomBodies() {
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(this);
		handler.responseFlag = 2;
		handler.sendSuccessMessage("[1, 2]".getBytes());
		handler.sendSuccessMessage("oops".getBytes());
		shadowOf(getMainLooper()).idle();
		// Switched only after the first idle, so just the third message sees true and skips
		// handleSuccessMessage.
		customManage = true;
		handler.sendSuccessMessage("oops".getBytes());
		shadowOf(getMainLooper()).idle();
		assertEquals("[success 2, [1,2], failed 2 Value oops of type java.lang.String cannot be converted to JSONObject, success 2, oops]",
				callbacks.toString());
	}
	
	@Test
	public void hessianCallReturnsTheComputedValue() throws Exception {
		// The stub's add computes 2 + 3 = 5.
		call(1, "/hessian", "add", 2, 3);
		assertEquals("[success 1, 5, finished 1]", callbacks.toString());
	}
	
	@Test
	public void serviceFaultAndWrongPathReachOnResponsFailed() throws Exception {
		// The empty name makes the stub throw, and its message becomes the failure text; /missing
		// has no context on the server, so it answers 404.
		call(1, "/hessian", "findUser", "");
		call(2, "/missing", "add", 2, 3);
		assertEquals("[failed 1 name is empty, finished 1, failed 2 status code: 404, reason phrase: Not Found, finished 2]",
				callbacks.toString());
	}
	
	@Test
	public void jsonCallDeliversTheQueryValues() throws Exception {
		// The stub echoes the query back as a one-entry JSON object.
		send(3, new HttpGet(url + "/json?city=Oslo"), new JsonHttpResponseHandler(this));
		assertEquals("[success 3, {\"city\":\"Oslo\"}, finished 3]", callbacks.toString());
	}
	
	@Test
	public void typedReplyComesBackAsTheMappedClass() throws Exception {
		call(5, "/hessian", "findUser", "ann");
		// Index 1 holds the value recorded after the "success 5" label.
		AppUser user = (AppUser) callbacks.get(1);
		assertEquals("ann 3", user.name + " " + user.length);
	}
}
