package com.dordenia.sysplat.common.paint;

/**
 * 处理原始对象 <br>
 * {@link OriObject}
 * 
 */
public abstract class OriObject {
	/**
	 * Subclasses supply the display text and whether the object is complex.
	 */
	public abstract String getDisplay();

	public abstract boolean isComplex();
}
