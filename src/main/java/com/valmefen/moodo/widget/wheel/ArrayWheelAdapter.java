/*
 * Wraps a string list for a wheel, where a null list reads as empty. getMaximumLength returns the
 * longest item length but never below 15, so items of length 4 and 20 give 20.
 */
package com.valmefen.moodo.widget.wheel;

import java.util.ArrayList;

public class ArrayWheelAdapter{
	private ArrayList<String> list;

    public ArrayWheelAdapter( ArrayList<String> list) {
		super();
		this.list = list;
	}

    public String getItem(int index) {
        if (list!=null&&index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    public int getItemsCount() {
        return list != null ? list.size() : 0;
    }

    public int getMaximumLength() {
        int maxLength = 15;
        for(String item:list){
        	if(maxLength<item.length())maxLength=item.length();
        }
        return maxLength;
    }

   
}
