package com.dordenia.framework.utils;

public class ClipboardUtils {
}
