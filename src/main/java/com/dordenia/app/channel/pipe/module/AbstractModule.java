/*
 * Base pipeline module that keeps the context given to init and then runs the subclass hook
 * distrillData. Subclasses read that context through getContext. Destroy does nothing.
 */
package com.dordenia.app.channel.pipe.module;

import com.dordenia.app.channel.pipe.ChnlPipeException;
import com.dordenia.app.channel.pipe.core.ChnlPipeContext;
import com.dordenia.app.channel.pipe.core.ChnlPipeModule;

/**
 * 管道阶段任务基础实现抽象类
 * 
 *
 */
public abstract class AbstractModule implements ChnlPipeModule {
	
	/** 管道上下文 */
	private ChnlPipeContext context;

	@Override
	public void init(ChnlPipeContext context) throws ChnlPipeException {
		// Stored before the hook runs, because distrillData reads the context through getContext.
		this.context = context;
		distrillData();
	}

	@Override
	public void destroy() throws ChnlPipeException {

	}
	
	protected ChnlPipeContext getContext() {
		return context;
	}

	/** 根据模块不同，执行不同的模块初始化工作 */
	public abstract void distrillData();
}
