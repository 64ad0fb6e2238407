/*
 * Dispatcher thread for bus events. Send_Service queues messages from any thread, and run takes
 * them in arrival order and hands each one to the listener book of the channel found by service
 * name. SyncEvent bypasses the queue, dispatches on the caller's thread and logs calls that take
 * one second or more.
 */
package com.dordenia.platform.bus.kernel;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;

import org.apache.log4j.Logger;

///事件分发线程,用于事件消息分发
class MessageDispatcher extends Thread
{
  private Logger log=OriLog.getLogger(getClass());
  private ArrayList MessageQueue=new ArrayList();
  private String servicename;
  private String msgname;
  private Object msgParam;
  public MessageDispatcher()
  {
  }
  private int protocol=-1;

  //异步发送队列消息
  public void Send_Service(String _servicename,String _msgname,Object MsgInfo,int _protocol)
  {
	  synchronized(MessageQueue){
		  // Each entry is a list holding the service name, event name, event info and the protocol
		  // as text. For example, -1 is stored as "-1" and NextStep parses it back.
		  ArrayList info=new ArrayList();
		    info.add(_servicename);
		    info.add(_msgname);
		    info.add(MsgInfo);
		    info.add(""+_protocol);
	    	MessageQueue.add(info);
		    MessageQueue.notify();
	    }

  }

  ///事件分发
  private synchronized boolean NextStep(ArrayList MsgRequster)
  {
    if(MsgRequster!=null){
    	servicename=(String)MsgRequster.get(0);
	    msgname=(String)MsgRequster.get(1);
	    msgParam=MsgRequster.get(2);
	    protocol=Integer.parseInt((String)MsgRequster.get(3));
	    ServiceChannel serviceDomain = ServiceChannel.find(servicename);
	    // A message for a service that has no channel is dropped silently.
	    if(serviceDomain!=null){
	      serviceDomain.ServiceListenerBook.DispacherEvent(msgname, msgParam,protocol);//二级分发事件
	    }
    }
    return true;
  }

  //同步直接分发
  public void SyncEvent(ServiceChannel _inst,String _event_id,Object _eventinfo,int _protocol){
    long begintime = System.currentTimeMillis();
	_inst.ServiceListenerBook.DispacherEvent(_event_id, _eventinfo,_protocol);//二级分发事件
	long usetime = (System.currentTimeMillis() - begintime);
	if(usetime>=1000){
		log.info("===>call "+_inst.getServiceName()+"."+_event_id+" usetime : "+usetime+" ms") ;
	}
   }

  /**
   * 对分发消息队列进行二级事件分发
   */
  public void run()
  {
    while(true)
    {
      ArrayList MsgPack=null;
      synchronized (MessageQueue)
      {
        // The wait is guarded by an if rather than a loop, so an interrupt can leave the queue
        // empty. MsgPack then stays null, and the loop logs the event and waits again.
        if(MessageQueue.isEmpty())
        {
                try
                   {
                       MessageQueue.wait();
                   }
                   catch (InterruptedException ex)
                   {
                   }
        }
        if(!MessageQueue.isEmpty()){
          MsgPack=(ArrayList)MessageQueue.get(0);
          MessageQueue.remove(0);
        }
      }
	  if(MsgPack!=null)
        NextStep(MsgPack);
	  else
		  log.debug("信号中断");
    }

  }

}
