package com.dordenia.framework.pips.access;

public class PipsResponse {
}
