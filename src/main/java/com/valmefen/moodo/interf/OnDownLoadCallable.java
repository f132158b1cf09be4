package com.valmefen.moodo.interf;

/**
 * 下载过程中执行回调返回下载进度
 * 
 * 
 */
public interface OnDownLoadCallable {
	/**
	 * 返回下载进度的回调
	 * 
	 * @param result
	 *            进度
	 */
	public void resultProgress(int result);
}
