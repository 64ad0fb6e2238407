/*
 * Client side of a TCP protocol with two independent paths that share a model and a controller.
 * searchDeviceList starts a background loop that reads the ARP table, connects to each host on the
 * given port and sends a handshake ending in @@. It records each reply as a device name with its
 * IP and repeats every two minutes until closeSearchThread. connection opens one socket and starts
 * a reader thread that hands each chunk ending in -0-0 to the controller. send and closeConn work
 * on that socket's streams, so connection must succeed first.
 */
package com.dordenia.framework.comm.tcpsocket;

import com.dordenia.framework.comm.tcpsocket.controller.TcpSocketController;
import com.dordenia.framework.comm.tcpsocket.model.TcpSocketModel;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * tcp-socket客户端类
 * 
 *
 */
public class TcpSocketClient {
	
	/**
	 * 日志
	 */
	private static Logger logger = OriLog.getLogger(TcpSocketClient.class);
	
	/**
	 * 属性类
	 */
	private TcpSocketModel model = null;
	
	/**
	 * 控制类
	 */
	private TcpSocketController controller = null;
	
	/**
	 * 输出流
	 */
	private DataOutputStream out = null;
	
	/**
	 * 输入流
	 */
	private DataInputStream in = null;
	
	/**
	 * socket
	 */
	private Socket socket = null;
	
	/**
	 * 判断搜索开关
	 */
	private volatile boolean isSearch = true;
	
	/**
	 * 开启搜索线程
	 */
	private Thread startSearchThread = null;
	
	/**
	 * 构造方法
	 * @param model 属性类的实例
	 * @param controller 控制类的实例
	 */
	public TcpSocketClient(TcpSocketModel model, TcpSocketController controller) {
		this.model = model;
		this.controller = controller;
	}
	
	/**
	 * 本机扫描出的Socket服务设备的地址。将发送握手包发送进去，当回复确认时将设备的机器名和IP地址组合到设备列表中
	 * @param port 端口号
	 */
	protected void searchDeviceList(final int port) {
		// Each call creates a new thread and overwrites this field, so closeSearchThread reaches
		// only the latest one.
		startSearchThread = new Thread() {//开启线程

			public void run() {
				
				//重置设备列表
				model.getDevicelist().clear();
				
				//开启搜索
				isSearch = true;
				
				//创建列表
				List<String> list = new ArrayList<String>();
				
				Runtime r = Runtime.getRuntime();
				
				int count = 0;//计数器
				
				try {
					
					//轮询搜索
					while (isSearch) {
			            
						//清空缓存
						list.clear();
						// The IP list and the line counter are reset each round, so every scan
						// starts again from the first header line.
						count = 0;
						//执行CMD命令
			            Process p = r.exec("arp -a");
			             
			            //得到命令执行输出的字符串流
			            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			             
			            String inline;
			            while((inline = br.readLine())!=null){
			                count++;
			                if(count>3){//前三行无用的字符串直接跳过，不作解析
			                    // Trimming first keeps the leading indentation from producing an
			                    // empty first token.
			                    String[] str = inline.trim().split(" ");
			                    //取出内网ip地址并放入集合
			                    list.add(str[0]);
			                }
			            }
			            br.close();
			             
			            //遍历扫描获得的各设备ip并进行Socket握手测试
			            for (int i = 0; i < list.size(); i++) {
			            	Socket socketHandshake = null;
			                try {
			            		
			                	//建立Scoket连接
			                	socketHandshake = new Socket();
			                	// An unreachable host fails within three seconds on connect, and a
			                	// silent peer within three seconds per read. Either case is logged
			                	// in the catch, and the scan moves on to the next IP.
			                	socketHandshake.connect(new InetSocketAddress(list.get(i), port), 3 * 1000);
			                	socketHandshake.setSoTimeout(3 * 1000);
								DataInputStream inHandshake = new DataInputStream(socketHandshake.getInputStream());
								// The handshake is a fixed tag, the local host name and the local
								// IP joined by ## and ended by @@. The server answers with its
								// host name followed by @@.
								DataOutputStream outHandshake = new DataOutputStream(socketHandshake.getOutputStream());
								
								//发送握手信息
								outHandshake.write("dordenia##".concat(socketHandshake.getLocalAddress().getHostName() + "##" + socketHandshake.getLocalAddress().getHostAddress() + "@@").getBytes());
								outHandshake.flush();
								
								// 保存读取流
								String readStream = null;
								//保存读取的数据
								ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
								
								//读取数据，流结束时关闭连接，再处理下一个设备
								read:
								for (int rc; (rc = inHandshake.read()) != -1;) {//已读到流的末尾时，返回 -1
									
									//读取一个字节的数据
									byteArray.write(rc);
									// The whole buffer is decoded again after every byte, so the
									// @@ check sees the reply as soon as its last marker byte
									// arrives.
									readStream = byteArray.toString("UTF-8");
						            
						            if (readStream.contains("@@")) {//消息开始，获取完整的消息结构
						            	
						            	//设备添加到列表中
										model.addDevicelist(readStream.replace("@@", ""), list.get(i));

									    //设备扫描结束提示
									    controller.deviceScanEndNotice(model.getDevicelist());
						            	
										//关闭客户端
										inHandshake.close();
										outHandshake.close();
										socketHandshake.close();
						            	
						            	break read;
						            }
								}
			                } catch (Exception e) {
			                	logger.error(OriLog.logStack(e));
			                } finally {
			                	if (socketHandshake != null) {
			                		try {
			                			socketHandshake.close();
			                		} catch (IOException e) {
			                			logger.error(e);
			                		}
			                	}
			                }
			            }

						//搜索线程睡眠2分钟
						try {
							// An interrupt cuts this sleep short, and the exception is only
							// logged. The loop then re-checks isSearch, which closeSearchThread
							// clears before interrupting.
							Thread.sleep(2 * 60 * 1000L);
						} catch (InterruptedException e1) {
							logger.error(e1);
						}
						
					}
					
				} catch (IOException e) {
					// An IOException from running arp or reading its output ends the whole search
					// loop.
					logger.error(e);
				}
			}
		};

		//启动线程
		startSearchThread.start();

	}
	
	/**
	 * 客户端连接服务端
	 * @param host 服务端主机名
	 * @param port 服务端端口号
	 * @return 0.成功;1.无法连接到指定的主机;2.无法对这 Socket 创建输入流
	 */
	protected String connection(String host, int port) {

		try {
			// 连接服务端
			socket = new Socket(host, port);
			// 获取输入、输出流
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (UnknownHostException e) {
			// An unresolvable host maps to 1; any other IO failure, such as a refused connection,
			// maps to 2.
			return "1";
		} catch (IOException e) {
			return "2"; 
		}

		//开启读取监听
		read();
		
		// The reader is started only after both streams exist, because it reads the in field.
		return "0";
	}

	/**
	 * 读取服务端发送的数据
	 * 
	 */
	private void read() {

		Thread startRead = new Thread() {

			public void run() {
				try {
					// 保存读取流
					String readStream = null;
					//保存读取的数据
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					int rc;
					// Bytes accumulate until the decoded text contains -0-0. The stored chunk
					// keeps the marker, and the reset starts the next message empty. The loop ends
					// when the server closes the stream.
					while ((rc = in.read()) != -1) {//已读到流的末尾时，返回 -1
						
						//读取一个字节的数据
						byteArray.write(rc);
		                readStream = byteArray.toString("UTF-8");
						
						if (readStream.contains("-0-0")) {//一次数据接收结束
		                	
							//保存Accept onto Buffer
			                model.setInputFromServerData(byteArray.toByteArray());
			                
			                //通知用户
			                controller.clientReadEndNotice(model.getInputFromServerData());
			                //重置byteArray
			                byteArray.reset();
		                }
					}
					
				} catch (IOException e) {
					logger.error(OriLog.logStack(e));
				}
				
			}
			
		};

		//启动线程
		startRead.start();
		
	}
	
	/**
	 * 客户端发送数据给服务端
	 * @param buffer 需要发送的数据
	 * @return true or false
	 */
	protected boolean send(byte[] buffer) {
		
		 try {
			 
			//发送数据
			out.write(buffer);
			//刷新
            out.flush();
            
            // Returns false only when write or flush throws an IOException.
            return true;
            
		} catch (IOException e) {
			logger.error(e);
			
			return false;
		}
	}
	
	/**
	 * 关闭搜索线程
	 */
	protected void closeSearchThread() {

		//关闭搜索
		isSearch = false;
		//关闭线程
		if (startSearchThread != null) {
			// The interrupt wakes the two-minute sleep, so the cleared flag is seen without
			// waiting a full round.
			startSearchThread.interrupt();
		}
	}
	
	/**
	 * 关闭连接
	 */
	protected void closeConn() {
		
		try {
			//关闭
			if (socket != null) {
				// Closing the socket also makes the reader thread's blocked read throw, and that
				// exception is logged.
				socket.close();
			}
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			
		} catch (IOException ex) {
			logger.error(ex);
		}
	}

}
