/*
 * Declares an empty class with no fields or methods.
 */
package com.dordenia.tool.note;

public class HtmlQuillUtils {
}
