package com.valmefen.moodo.interf;

/**
 * 触摸字母表时的回调
 * 
 * 
 */
public interface OnTouchLetterIndex {
	/**
	 * touchLetterWhich reports the touched letter; touchFinish signals that touching has ended.
	 */
	public void touchLetterWhich(String letter);
	public void touchFinish();
}
