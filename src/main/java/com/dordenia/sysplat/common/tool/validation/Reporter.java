/*
 * Callback that receives the checked Cardinality and the matcher's error message.
 */
package com.dordenia.sysplat.common.tool.validation;

public interface Reporter
{
    void invalidate(Cardinality cardinality, String msg);
}
