package com.valmefen.moodo.widget.wheel.horizontal;

/**
 * Told each time a wheel's current item changes, with the old and the new item index.
 */
public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
