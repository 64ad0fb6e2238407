/*
 * An empty utility class with no fields or methods.
 */
package com.dordenia.tool.htmlquill;

public class HtmlQuillUtils {
}
