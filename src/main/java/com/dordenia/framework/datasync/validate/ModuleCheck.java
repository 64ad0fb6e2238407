package com.dordenia.framework.datasync.validate;

/**
 * to check the installed module and time of valid.
 * 
 */
public class ModuleCheck {

}
