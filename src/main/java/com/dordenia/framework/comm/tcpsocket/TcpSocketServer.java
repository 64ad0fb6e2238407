/*
 * Server side of the same TCP protocol. startService opens a ServerSocket and runs an accept loop
 * on a thread. Each accepted socket gets its own reader thread, and that thread's id is the client
 * id used as the socketMap key by send, closeConn and the controller callbacks. A reader answers
 * @@ handshakes with its host name, records the sender as a device, and answers a tagged -0-0
 * probe. After a tagged -1-1 it hands each later -0-0 chunk to the controller. The controller
 * receives codes 0 started, 1 start failed, 2 error, 3 client connected and 4 close failed.
 */
package com.dordenia.framework.comm.tcpsocket;

import com.dordenia.framework.comm.tcpsocket.controller.TcpSocketController;
import com.dordenia.framework.comm.tcpsocket.model.TcpSocketModel;
import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * tcp-socket服务端类
 * 
 *
 */
public class TcpSocketServer {
	
	/**
	 * 日志
	 */
	private static Logger logger = OriLog.getLogger(TcpSocketServer.class);
	
	/**
	 * 属性类
	 */
	private TcpSocketModel model = null;
	
	/**
	 * 控制类
	 */
	private TcpSocketController controller = null;
	
	/**
	 * socket服务对象
	 */
	private ServerSocket socketServer = null;
	
	/**
	 * client列表
	 */
	private ConcurrentHashMap<Object, Socket> socketMap = null;
	
	/**
	 * 判断服务开关
	 */
	private volatile boolean isStart = true;
	
	/**
	 * 服务名称
	 */
	private String serverName;
	
	/**
	 * 连接序列号
	 */
	private int connectIndex;
	
	/**
	 * 构造方法
	 * @param model 属性类的实例
	 * @param controller 控制类的实例
	 */
	public TcpSocketServer(TcpSocketModel model, TcpSocketController controller) {
		this.model = model;
		this.controller = controller;
		// connectIndex is used only to number reader thread names.
		serverName = "DefaultServerName";
		connectIndex = 1;
	}
	
	/**
	 * 开始服务
	 * @param port 端口号
	 * @param serverName 服务实例名称
	 */
	protected void startService(int port, String serverName) {
		
		// A null or empty name keeps the current name, so a later call without a name reuses the
		// earlier one.
		if (serverName != null && !serverName.isEmpty()) {
			this.serverName = serverName;
		}
		
		try {
			//创建Socket服务
			socketServer = new ServerSocket(port);
		} catch (IOException ex) {
			//创建服务发生异常
			logger.error(OriLog.logStack(ex));
			
			//通知用户：服务启动失败
			controller.serverStateChangedNotify(1, 0);
			
			// A bind failure reports code 1 and returns before the thread or the map is created.
			return;
		}
		
		//设置服务开关
		isStart = true;
		
		//创建
		socketMap = new ConcurrentHashMap<Object, Socket>();
		
		//开启线程
		Thread startServer = new Thread(this.serverName) {
			
			public void run() {
				
				try {
					
					// The loop ends through an exception. closeServer closes the listening socket,
					// which makes the blocked accept throw, so shutdown also reports code 2 from
					// the catch below.
					while(isStart) {
						
						//监听客户端连接
						Socket socket = socketServer.accept();

						//开启接收
						read(socket);
					}

				} catch (Throwable e) {
					logger.error(OriLog.logStack(e));
					
					//通知用户：服务异常
					controller.serverStateChangedNotify(2, 0);
					
				}

			}
		};
		
		//启动线程
		startServer.start();
		
		//通知用户：服务已启动
		controller.serverStateChangedNotify(0, 0);
		
	}
	
	/**
	 * 读取客户端发送的数据
	 * @param socket socket
	 */
	private void read(final Socket socket) {

		// Inside run, getId returns this thread's own id, the same key stored in socketMap before
		// start. Replies and closing therefore reach this client's socket.
		Thread startRead = new Thread(serverName + "-read-" + connectIndex) {

			public void run() {
				
				try {
					
					//输入流
					DataInputStream in = new DataInputStream(socket.getInputStream());
					
					//保存读取流
					String readStream = null;
					//保存读取的数据
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					//保存读取的流的次数
					int readNum = 0;
					int rc;
					
					//通过指定的读取流读取
					while ((rc = in.read()) != -1) {//已读到流的末尾时，返回 -1
						
						//读取一个字节的数据
						byteArray.write(rc);
						readStream = byteArray.toString("UTF-8");
						
						if (readStream.contains("@@")) {//消息开始，当连接发生时，客户端机器名和IP地址会拼接在消息结尾发送过来
				            String[] handData = readStream.replace("@@", "").split("##");
				            if ("dordenia".equals(handData[0])) {//收到握手信息，向客户端发送确认后将客户端添加到列表中
				            	
				            	//发送回执
								send((socket.getLocalAddress().getHostName() + "@@").getBytes(), getId());//发送服务端主机名
								
								if (!model.getDevicelist().containsKey(handData[1])) {
									//设备添加到列表中
									model.addDevicelist(handData[1], handData[2]);

								    //设备扫描结束提示
								    controller.deviceScanEndNotice(model.getDevicelist());
								}
				            }
				            
				            //重置byteArray
							byteArray.reset();
				            
						} else if (readStream.contains("-0-0")) {//一次数据接收结束
							
							// readNum belongs to this connection alone. While it is 0, only a -0-0
							// message whose text before the marker is the tag gets an echo reply,
							// and other -0-0 text stays in the buffer.
							if (readNum == 0) {//第一次只返回设备信息不做握手确认
								
								if ("dordenia".equals(readStream.split("-0-0")[0])) {
							    	
					            	//发送回执
									send((socket.getLocalAddress().getHostName() + "-0-0").getBytes(), getId());//发送服务端主机名
									
							    	//重置byteArray
									byteArray.reset();
					            }
								
							} else {//第二次回传到给用户接口
								
								//保存Accept onto Buffer
				                model.setInputFromClientData(byteArray.toByteArray());
				                
				                //通知用户
				                controller.serverReadEndNotice(model.getInputFromClientData(), getId());
				                
				                //重置byteArray
				                byteArray.reset();
							}
							
		                } else if (readStream.contains("-1-1")) {//一次数据接收结束
		                	
		                	// A tagged -1-1 moves this connection into data mode; any other -1-1
		                	// text is left in the buffer.
		                	if (readNum == 0) {//第一次只返回设备信息不做握手确认
		                		
				                if ("dordenia".equals(readStream.split("-1-1")[0])) {
							    	
					            	//重置byteArray
							    	byteArray.reset();
					            	
					            	//第一次回传结束，增加一次计数
					            	readNum ++;
					            }

							}
			            }
						
					}
				} catch (Exception e) {
					logger.error(e);
					
					// The client id is recovered by scanning socketMap for this socket, and it
					// stays 0 if the entry is already gone.
					long id = 0;
					
					Iterator iter = socketMap.entrySet().iterator();	
					while (iter.hasNext()) {	
					     Map.Entry entry = (Map.Entry) iter.next();	
					     Socket val = (Socket)entry.getValue();	
					     if (val == socket) {
					    	 id = (Long) entry.getKey();
					     }
					}
					
					//通知用户：连接异常
					controller.serverStateChangedNotify(2, id);
				} finally {
					//关闭连接
					closeConn(getId());
				}
			}
		};
		
		//添加到列表中
		socketMap.put(startRead.getId(), socket);
		
		//启动线程
		startRead.start();
		
		//记录序号
		connectIndex ++;
		
		//通知用户：客户端已连接
		controller.serverStateChangedNotify(3, startRead.getId());
		
	}
	
	/**
	 * 发送数据给客户端
	 * @param buffer 需要发送的数据
	 * @param clientId 客户端所在的线程的id
	 * @return true or false
	 */
	protected boolean send(byte[] buffer, long clientId) {

		 try {
			 
			 // An id with no entry makes get return null, so the call throws into the catch,
			 // reports code 2 and returns false.
			 if (socketMap.get(clientId).getOutputStream() == null) {//输出流为空，返回false
				 return false;
			 }
			 
			//发送数据
			socketMap.get(clientId).getOutputStream().write(buffer);
			//刷新
			socketMap.get(clientId).getOutputStream().flush();
			
            return true;
            
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			
			//通知用户：发送失败
			controller.serverStateChangedNotify(2, clientId);
			
			return false;
		}
	}
	
	/**
	 * 关闭连接
	 * @param clientId 客户端所在的线程的id
	 */
	protected void closeConn(long clientId) {
		
		try {
			
			//关闭
			if (socketMap.get(clientId) != null) {
				// remove both detaches and returns the socket, so a closed client can no longer be
				// reached by its id.
				Socket socket = socketMap.remove(clientId);
				socket.close();
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			
			//通知用户
			controller.serverStateChangedNotify(2, clientId);
		}
	}
	
	/**
	 * 关闭服务
	 */
	protected void closeServer() {

		try {
			//关闭数据流和连接
			for (Map.Entry<Object, Socket> entry : socketMap.entrySet()) {
				
				//关闭
				if (entry.getValue() != null) {
					// Each client socket is closed with its streams, which ends its reader thread.
					// The entries are not removed here; each reader's finally calls closeConn to
					// remove its own.
					OutputStream out = entry.getValue().getOutputStream();
					InputStream in = entry.getValue().getInputStream();
					out.close();
					in.close();
					entry.getValue().close();
				}
			}
			
			//关闭服务
			if (socketServer != null) {
				socketServer.close();
			}
			
			//关闭开关
			isStart = false;
			
		} catch (Exception ex) {
			// Any failure skips the remaining steps, including clearing isStart, and then reports
			// code 4.
			logger.error(ex);
			
			//通知用户：关闭服务失败
			controller.serverStateChangedNotify(4, 0);
		}
	}

}
