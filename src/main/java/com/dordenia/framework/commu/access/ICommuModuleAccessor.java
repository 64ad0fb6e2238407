package com.dordenia.framework.commu.access;

import java.util.EventListener;

public interface ICommuModuleAccessor extends EventListener {
}
