/*
 * Runs a TAINDataLoader away from the GUI thread. run submits a Task to a single-thread executor
 * and waits for it. It then passes the loader's data to the model's doRealDataPreparing on this
 * same background thread. The caller must start the thread, since constructing it does nothing.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * 将数据加载行为封装起来，以避免冻结GUI线程
 *
 */
public class TAINDataLoaderWrapper extends Thread
{
    private Logger logger = Logger.getLogger(TAINDataLoaderWrapper.class);

	private TAINDataLoader loader;
	private Date dtSlideStart;
	private Date dtSlideEnd;
	private OTimeAreaContentPanelModel model;

	public  TAINDataLoaderWrapper(TAINDataLoader loader, Date dtSlideStart, Date dtSlideEnd, OTimeAreaContentPanelModel model)
	{
		this.loader=loader;
		this.dtSlideStart = dtSlideStart;
		this.dtSlideEnd = dtSlideEnd;
		this.model=model;
		// A daemon, so a pending load does not keep the JVM alive.
		setDaemon(true);
	}

	public  void run()
	{
		if (loader == null)
		{
			return;
		}
		//启动线程加载数据
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Task task = new Task(loader, dtSlideStart, dtSlideEnd);
		Future<String> future = executor.submit(task);		

		try
		{ 
			// Blocks this thread until the load finishes or throws.
			future.get();
		}
		catch (Exception e) {
    		logger.error(e);
			return;
		}

		finally
		{

			//和主进程同步数据
			executor.shutdownNow(); 
         	// The finally block runs even after the catch returns, so the model also receives
         	// whatever the loader holds after a failed load.
         	if (loader != null)
			{
				//获取数据加载线程检取的数据
				List<OTimeAreaINode> data = loader.getData();
   				//处理数据汇总等后续行为
				model.doRealDataPreparing(data);
			}
		}
	}

	class Task implements Callable<String>
	{
		private TAINDataLoader loader;
		private Date dtSlideStart;
		private Date dtSlideEnd;

	    public Task(TAINDataLoader loader, Date dtSlideStart, Date dtSlideEnd) 
	    {
		this.loader=loader;
		this.dtSlideStart=dtSlideStart;
		this.dtSlideEnd=dtSlideEnd;
	    }
	    /**
	     * The slide start and end are passed for both pairs of loadData's date arguments; the
	     * returned string only marks completion.
	     */
	    public String call() throws Exception 
	    {
		//加载数据
		loader.loadData(dtSlideStart,dtSlideEnd,dtSlideStart,dtSlideEnd);
		//加载完成返回，用于主进程判断线程是否已经完成
		return "loading data finished!";
	    }
	}

}
