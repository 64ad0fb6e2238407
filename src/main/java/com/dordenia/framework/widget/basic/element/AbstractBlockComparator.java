/*
 * Sorts AbstractBlock objects by handing each pair to the subclass's doCompare. A pair where
 * either object is not an AbstractBlock counts as equal.
 */
package com.dordenia.framework.widget.basic.element;

import java.util.Comparator;

/**
 * 类功能描述：块比较抽象类<br>
				重写doCompare方法实现不同的比较逻辑
 */

public  abstract class AbstractBlockComparator  implements Comparator{

	@Override
	public int compare(Object o1, Object o2) {
		if(o1 instanceof AbstractBlock && o2 instanceof AbstractBlock){
			AbstractBlock item1 = (AbstractBlock)o1;
			AbstractBlock item2 = (AbstractBlock)o2;
			return doCompare(item1,item2);
		}
		// A null or non-block argument lands here, so mixed collections keep their original order.
		return 0;
	}

	public abstract int doCompare(AbstractBlock item1,AbstractBlock item2);

}
