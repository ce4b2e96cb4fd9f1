/*
 * Builds the HTTP POST for one Hessian call. The method name and parameters are encoded as a
 * Hessian call into an in-memory buffer, which becomes the request body, and each entry of the
 * header map is added as a request header. The encoder and its buffer are created once in the
 * constructor and reused, so every getRequestUri call re-encodes the current method name and
 * parameters from scratch.
 */
package com.caucho.asychttp;

import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.io.SerializerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class HessianRequestParams {
	
	//the hessian method name
	String methodName;
	
	//the service url the request is posted to
	String methodUrl;
	
	Object[] methodParams;
	
	Map<String, String> httpRequestHeader;
	
	private HessianOutput hessianOutput;
	
	private ByteArrayOutputStream outputStream;

	public final String getMethodName() {
		return methodName;
	}

	public final void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public final String getMethodUrl() {
		return methodUrl;
	}

	public final void setMethodUrl(String methodUrl) {
		this.methodUrl = methodUrl;
	}

	public final Object[] getMethodParams() {
		return methodParams;
	}

	public final void setMethodParams(Object[] methodParams) {
		this.methodParams = methodParams;
	}

	public final Map<String, String> getHttpRequestHeader() {
		return httpRequestHeader;
	}

	public final void setHttpRequestHeader(Map<String, String> httpRequestHeader) {
		this.httpRequestHeader = httpRequestHeader;
	}
	public HessianRequestParams() {
		init();
	}
	public HessianRequestParams(String methodName) {
		init();
		this.methodName = methodName;
	}

	private void init(){
		// The encoder writes into outputStream, which getRequestEntity resets and reads back, so
		// the two must stay paired.
		hessianOutput = new HessianOutput(outputStream = new ByteArrayOutputStream());
		hessianOutput.setVersion(2);
		// Classes are resolved with the context class loader of the thread that constructs this
		// object, not of the thread that later sends the request.
		hessianOutput.setSerializerFactory(new SerializerFactory(Thread.currentThread().getContextClassLoader()));
	}
	
	private ByteArrayEntity getRequestEntity(){
		try {
			// Clearing the buffer and the back-reference table keeps output from an earlier call
			// out of this body.
			outputStream.reset();
			hessianOutput.resetReferences();
			hessianOutput.call(methodName, methodParams);
			hessianOutput.flush();
			return new ByteArrayEntity(outputStream.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an encoding failure the caller gets null, and getRequestUri then posts a request
		// without a body.
		return null;
		
	}
	
	public HttpUriRequest getRequestUri(){
		HttpPost httpRequest = new HttpPost(methodUrl);
		
		ByteArrayEntity requestEntity = getRequestEntity();
		if(requestEntity != null){
			httpRequest.setEntity(requestEntity);
		}
		
		if(httpRequestHeader!=null){
			for(String name:httpRequestHeader.keySet()){
				httpRequest.addHeader(name,httpRequestHeader.get(name));
			}
		}
		
		return httpRequest;
	}
}
