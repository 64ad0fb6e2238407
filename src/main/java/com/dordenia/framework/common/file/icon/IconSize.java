package com.dordenia.framework.common.file.icon;

public class IconSize {
}
