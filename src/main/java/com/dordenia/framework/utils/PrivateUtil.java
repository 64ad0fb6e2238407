package com.dordenia.framework.utils;

public class PrivateUtil {
}
