/*
 * No-op base for channel controllers: execute returns null, done ignores its result, and
 * isAsynchronous reports false, so subclasses override only what they need.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.support.listener.ChnlController;
import com.dordenia.app.channel.support.listener.ExecutionContext;
import com.dordenia.app.channel.support.listener.Result;

import java.util.EventObject;

/**
 * 消息控制器适配器
 */
public class ChnlControllerAdapter implements ChnlController<EventObject, Object> {

	@Override
	public Object execute(EventObject eventObject, ExecutionContext executionContext) {
		return null;
	}

	@Override
	public void done(Result result) {

	}

	@Override
	public boolean isAsynchronous() {
		return false;
	}

}
