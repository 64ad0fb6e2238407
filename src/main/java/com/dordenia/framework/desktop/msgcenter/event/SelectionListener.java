package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
}
