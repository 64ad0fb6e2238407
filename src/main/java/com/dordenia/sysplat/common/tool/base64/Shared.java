/*
 * Holds the 64-character Base64 alphabet and '=' pad, package-visible.
 */
package com.dordenia.sysplat.common.tool.base64;

public class Shared
{
  // Shared variables:
  static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  static char pad = '=';
}
