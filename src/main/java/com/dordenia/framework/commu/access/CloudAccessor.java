package com.dordenia.framework.commu.access;

public class CloudAccessor {
}
