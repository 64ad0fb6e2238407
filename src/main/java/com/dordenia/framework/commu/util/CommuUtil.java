/*
 * Declares an empty utility class for the communication package, with no members.
 */
package com.dordenia.framework.commu.util;

public class CommuUtil {
}
