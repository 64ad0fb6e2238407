package com.dordenia.framework.utils;

public class WidgetUtils {
}
