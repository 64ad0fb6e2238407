/*
 * Declares one callback, processOutOfMemory, whose implementers return a boolean.
 */
package com.dordenia.tool.image;

public interface ImageToolAccessor {

    public boolean processOutOfMemory();

}
