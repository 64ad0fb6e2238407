/*
 * Binds BaseMatcher to String and requires each string check to supply a test, a name and its last
 * error message.
 */
package com.dordenia.sysplat.common.tool.validation.core;

public abstract class StringMatcher extends BaseMatcher<String>
{
    public abstract boolean matches(String item);

    public abstract String getName();

    public abstract String getErrorMsg();
}
