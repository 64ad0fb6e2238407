package com.dordenia.framework.internalframe;

/**
 * Adds nothing to OBaseFrame; serves only as a distinct frame type.
 */
public class OToolFrame extends OBaseFrame
{

}
