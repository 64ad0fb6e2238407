package com.dordenia.framework.common.date;

public class LunarTools {
}
