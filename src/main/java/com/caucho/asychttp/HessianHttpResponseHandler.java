/*
 * Turns a raw Hessian HTTP response body into an object of returnClass and reports it through
 * onSuccess, or reports onFailure. sendSuccessMessage wraps the byte array in a
 * ByteArrayInputStream. handleSuccessMessage casts its argument back to that stream and reads the
 * first byte to tell a Hessian 2 reply from a Hessian 1 reply, then decodes with the matching
 * reader. Class names found in the stream are resolved through ClassReflex, so a configured alias
 * table applies.
 */
package com.caucho.asychttp;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.util.ClassReflex;

import java.io.ByteArrayInputStream;

public class HessianHttpResponseHandler extends AsyncHttpResponseHandler {
	
	/**
	 * Expected type handed to the Hessian reader when the reply value is read.
	 */
	Class<?> returnClass;
	
	public HessianHttpResponseHandler(IRemoteResponse opContext,Class<?> returnClass) {
		super(opContext);
		this.returnClass = returnClass;
	}
	
	@Override
	public void onSuccess(IRemoteResponse context, Object response) {
		super.onSuccess(context, response);
	}
	
	@Override
	protected void sendSuccessMessage(Object responseBody){
		sendMessage(obtainMessage(0, new ByteArrayInputStream((byte[])responseBody)));
	}
	
	@Override
	protected void handleSuccessMessage(Object responseBody){
		try {
			HessianProxyFactory factory = new HessianProxyFactory();
			// Routes every class name the deserializer loads through ClassReflex, which may swap
			// it for a mapped name before loading with this factory's class loader.
			factory.setSerializerFactory(new SerializerFactory() {
				@Override
				public Class<?> loadSerializedClass(String className) throws ClassNotFoundException {
					return ClassReflex.Class(className, getClassLoader());
				}
			});
			ByteArrayInputStream bis = (ByteArrayInputStream)responseBody;
			AbstractHessianInput in = null;
			// An empty body reads -1 here and falls into the unknown-code branch.
			int code = bis.read();
			if (code == 'H') {
				// skip major and minor version bytes
				bis.read();
				bis.read();

				in = factory.getHessian2Input(bis);

				Object value = in.readReply(returnClass);

				onSuccess(context,value);
			}
			else if (code == 'r') {
				// skip major and minor version bytes
				bis.read();
				bis.read();

				in = factory.getHessianInput(bis);
				
				in.startReplyBody();
				
				Object value = in.readObject(returnClass);
				
				onSuccess(context,value);
			}else{
				onFailure(context,new HessianProtocolException("'" + (char) code + "' is an unknown code"));
			}
		}catch(Exception e){
			e.printStackTrace();
			onFailure(context,e);
		}catch(Throwable e){
			e.printStackTrace();
			onFailure(context,e);
		}
	}
}
