/*
 * Keeps one shared MongoDB client for the process, configured from the Poolsize, User, Passwd and
 * Host settings. The constructor turns the host setting into server addresses. getConnect creates
 * and authenticates the client on first use, then returns the same instance for as long as a
 * health probe succeeds. releaseConnect, closeConnect and setHost drop the cached client, so the
 * next getConnect builds a fresh one, and every method that touches it is synchronized on the
 * instance.
 */
package com.dordenia.data.database;

import com.dordenia.platform.util.SysConfig;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 连接池管理
 *
 */
public class ConnPollManager {
	/**
	 * Created on first getInstance call; the synchronized accessor keeps concurrent first callers
	 * from building two instances.
	 */
	static ConnPollManager connpoll = null;
	private String[] hosts = null;//ip:port
	private String user = null;
	private String passwd = null;
	private Mongo mongo = null;
	/**
	 * Applied as connections per host; stays 20 when the Poolsize setting is absent.
	 */
	private int poolsize = 20;//定义连接池最大值
	private List<ServerAddress> hostlist = new ArrayList<ServerAddress>();
	public static synchronized ConnPollManager getInstance(){
		if(connpoll==null)
			connpoll = new ConnPollManager();
		return connpoll;
	}
	public  ConnPollManager(){
		try{
			String ps = SysConfig.getParamter("Poolsize");
			if(ps!=null)
				poolsize = Integer.parseInt(ps);
			user = SysConfig.getParamter("User");
			passwd = SysConfig.getParamter("Passwd");
			// Splits on an ASCII comma, a pipe or a full-width comma, so "a:1,b" gives two
			// entries; an exception here, such as an absent Host setting, is only logged and
			// leaves hostlist empty.
			hosts = SysConfig.getParamter("Host").split("[,|，]");

			init_hosts();
		}
		catch(Exception e){
			e.printStackTrace();
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
		}
	}
	private void init_hosts() throws UnknownHostException{
		for(int i=0;i<hosts.length;i++){
			// An entry without a port, such as "db1", gets port 27017, while "db1:27018" or
			// "db1：27018" is split into host and port.
			String[] host1 = hosts[i].split("[:|：]");
			if(host1.length==1){
				hostlist.add(new ServerAddress(host1[0],27017));
			}
			else{
				hostlist.add(new ServerAddress(host1[0],Integer.parseInt(host1[1])));
			}
		}
	}
	/**
	 * Closes the current client before rebuilding the address list so no client for the old hosts
	 * stays cached; errors are logged, not thrown.
	 */
	public synchronized void setHost(String _host){
		if(mongo!=null){
			mongo.close();
			mongo = null;
		}
		hosts = _host.split("[,|，]");
		hostlist.clear();
		try{
			init_hosts();
			getConnect();
		}
		catch(Exception ex){
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			
		}
	}
	/**
	 * 取得一个连接
	 */
	public synchronized Mongo getConnect(){
		// A cached client that fails the probe is dropped; testConnect has already closed it if
		// the probe threw.
		if(! testConnect(mongo))
			mongo = null;
		if(mongo==null){
			Mongo  mongo1 = null;
			try{
				if(hostlist.size()==1)
					mongo1 = new Mongo(hostlist.get(0));
				else
					mongo1 = new Mongo(hostlist);
				
				mongo1.getMongoOptions().setConnectionsPerHost(poolsize);
				mongo1.getMongoOptions().setMaxAutoConnectRetryTime(3);
				mongo1.getMongoOptions().setSocketKeepAlive(true);
				mongo1.getMongoOptions().setSafe(true);
				mongo1.getMongoOptions().setAutoConnectRetry(true);
				mongo1.getMongoOptions().setSocketTimeout(15000);
				mongo1.setWriteConcern(WriteConcern.SAFE);
				if(user!=null && user.length()>0 && passwd!=null && passwd.length()>0){
					boolean auth = mongo1.getDB("admin").authenticate(user, passwd.toCharArray());
					if(auth==false){
						OriLog.getLogger(this.getClass()).error("username & password is error in admin");
						mongo1.close();
						mongo1 = null;
						// After a failed login mongo is still null here, so the caller receives
						// null and reports a connection failure.
						return mongo;
					}
				}
				
				mongo = mongo1;
			}
			catch(MongoException ex){
				if(mongo1!=null){
					mongo1.close();
					mongo1 = null;
				}
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
				    return mongo;
			}	
		}	
		return mongo;	
	}

	private boolean testConnect(Mongo m){
		if(m==null)
			return false;
		try{
			if(!m.getConnector().isOpen())
				return false;
			// Runs a command against admin as a round-trip probe; any MongoException closes the
			// client and marks it dead.
			m.getDB("admin").command("list");
		}
		catch(MongoException ex){
			m.close();
			return false;
		}
		return true;
	}
	/**
	 * 连接失效时清除当前连接
	 */
	public synchronized void releaseConnect(Mongo m){
		// Clears the cached client when the given client fails the probe; does nothing when
		// nothing is cached.
		if(mongo!=null){
			if(! testConnect(m))
				mongo = null;
		}
	}
	public synchronized void closeConnect(Mongo m){
		if(m!=null){
			OriLog.getLogger(this.getClass()).error("==========>closeConnect........");
			m.close();
		}
		mongo = null;
	}
}
