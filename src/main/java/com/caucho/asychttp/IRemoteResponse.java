package com.caucho.asychttp;

/**
 * 获取远程调用回调处理
 */
public interface IRemoteResponse {
	
	/**
	 * 成功回调，解析成对象
	 
	 * @param response 为已解析成对象
	 */
	void onResponsSuccess(int responseFlag,Object response);
	
	/**
	 * 成功回调，是否自行解析
	 
	 * @return 是否自行处理
	 */
	Boolean customManageResponsSuccess();
	
	/**
	 * 失败回调

	 * @param e 错误message
	 */
	void onResponsFailed(int responseFlag,String e);
	
	/**
	 * 远程调用完成
	 
	 */
	void onResponsFinished(int responseFlag);
}
