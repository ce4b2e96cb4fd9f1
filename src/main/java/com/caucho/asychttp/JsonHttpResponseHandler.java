/*
 * Decodes a response body as JSON text and hands the parsed array or object to onSuccess, or the
 * parse error to onFailure.
 */
package com.caucho.asychttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
	
	public JsonHttpResponseHandler(IRemoteResponse opContext) {
		super(opContext);
	}
	
	public void onSuccess(IRemoteResponse context, JSONObject response) {
		super.onSuccess(context, response);
	}

	public void onSuccess(IRemoteResponse context, JSONArray response) {
		super.onSuccess(context, response);
	}

	@Override
	protected void sendSuccessMessage(Object responseBody){
		// new String(byte[]) decodes with the platform default charset.
		sendMessage(obtainMessage(0, new String((byte[])responseBody)));
	}
	
	@Override
	protected void handleSuccessMessage(Object responseBody){
		try {
			// Leading whitespace is ignored: "  [1,2]" becomes a JSONArray, and anything else is
			// parsed as a JSONObject.
			if (((String)responseBody).trim().startsWith("[")) {
				onSuccess(context,new JSONArray((String)responseBody));
			} else {
				onSuccess(context,new JSONObject((String)responseBody));
			}
		}catch(JSONException e){
			e.printStackTrace();
			onFailure(context,e);
		}
	}
	
	
}
