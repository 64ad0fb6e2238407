package com.dordenia.framework.datasync.validate;

/**
 * check the user's authority.check the code.
 * 
 */
public class UserAuthority {

}
