package com.dordenia.framework.widget.basic.element;

import java.util.Comparator;

/**
 * Raw comparator. Any pair in which either object is not an AbstractBlock compares as equal (0).
 */
public abstract class AbstractBlockComparator implements Comparator{
	/*
	 * if <0 ,item1 will before item2;
	 * if =0 , item1 eq item2;
	 * if >0, item1 will after item2
	 */
	@Override
	public int compare(Object o1, Object o2) {
		if(o1 instanceof AbstractBlock && o2 instanceof AbstractBlock){
			AbstractBlock item1 = (AbstractBlock)o1;
			AbstractBlock item2 = (AbstractBlock)o2;
			return doCompare(item1,item2);
		}else{
			return 0;
		}
	}
	public abstract int doCompare(AbstractBlock item1,AbstractBlock item2);
}
