/*
 * Fixes the matcher contract for String items as a match test, a name and an error message.
 */
package com.dordenia.sysplat.common.tool.validation.core;

public abstract class StringMatcher extends BaseMatcher<String>  {
	public abstract boolean matches(String item);
	
	public abstract String getName();

	public abstract String getErrorMsg();
}
