/*
 * Orders CountryBean objects by the strings getPinyin returns, compared with a Collator for
 * Locale.CHINA rather than by plain char codes.
 */
package com.valmefen.moodo.sort;

import com.valmefen.moodo.bean.CountryBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 国家名称排序
 */
public class CountryNameSortUtil implements Comparator<CountryBean>{

	@Override
	public int compare(CountryBean lhs, CountryBean rhs) {
		return compareByPinyin(lhs,rhs);
	}
	
	private int compareByPinyin(CountryBean lhs,CountryBean rhs){
		Collator cmp = Collator.getInstance(Locale.CHINA);
		return cmp.compare(lhs.getPinyin(), rhs.getPinyin());
	}

}
