package com.valmefen.moodo.interf;

/**
 * 触摸字母表时的回调
 * 
 * 
 */
public interface OnTouchLetterIndex {
	/**
	 * touchLetterWitch reports the touched letter; touchFinish signals that touching has ended.
	 */
	public void touchLetterWitch(String letter);
	public void touchFinish();
}
