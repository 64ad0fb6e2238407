/*
 * A generic base that implements Matcher without adding members of its own; StringMatcher narrows
 * it to String.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.sysplat.common.tool.validation.Matcher;

public abstract class BaseMatcher<T> implements Matcher<T>
{

}
