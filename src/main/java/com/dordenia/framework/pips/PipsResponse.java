package com.dordenia.framework.pips;

public class PipsResponse {
}
