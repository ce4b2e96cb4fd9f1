/*
 * Moves the results of a background HTTP call onto the main thread and turns them into
 * IRemoteResponse callbacks. The send methods post messages coded 0 for success, 1 for failure and
 * 2 for finish to a Handler on the main looper. handleMessage runs there and dispatches each
 * message. handleSuccessMessage is protected, so a subclass can turn the raw body into another
 * object before onSuccess.
 */
package com.caucho.asychttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AsyncHttpResponseHandler implements Handler.Callback {
	
	protected IRemoteResponse context;
	
	//the flag the caller gave with the request, carried back by every callback
	int responseFlag;
	
	/**
	 * Bound to the main looper with this object as callback, so messages sent from the worker
	 * thread are handled on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	
	public AsyncHttpResponseHandler(IRemoteResponse opContext) {
		this.context = opContext;
	}
	
	public void onSuccess(IRemoteResponse context, Object response) {
		context.onResponsSuccess(responseFlag, response);
	}
	
	public void onFailure(IRemoteResponse context, Throwable e) {
		// Only the message text reaches the caller; for example, a 404 gives "status code: 404,
		// reason phrase: Not Found".
		context.onResponsFailed(responseFlag, e.getMessage());
	}
	
	protected void sendSuccessMessage(Object responseBody){
		sendMessage(obtainMessage(0, responseBody));
	}
	
	protected void sendFailureMessage(Throwable e){
		sendMessage(obtainMessage(1, e));
	}
	
	protected void sendFinishMessage(){
		sendMessage(obtainMessage(2, null));
	}
	
	protected void handleSuccessMessage(Object responseBody){
		onSuccess(context, responseBody);
	}
	
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0: //success
			// When the context manages success itself, the raw body skips handleSuccessMessage and
			// any conversion a subclass does there.
			if (context.customManageResponsSuccess()) {
				context.onResponsSuccess(responseFlag, msg.obj);
			} else {
				handleSuccessMessage(msg.obj);
			}
			break;
		case 1: //failure
			onFailure(context, (Throwable) msg.obj);
			break;
		case 2: //finish
			context.onResponsFinished(responseFlag);
			break;
		}
		return true;
	}
	
	protected Message obtainMessage(int responseMessage, Object response) {
		return handler.obtainMessage(responseMessage, response);
	}
	
	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}
}
