/*
 * Holds PostgreSQL JDBC connections for three databases behind one lazily created singleton: one
 * cached connection each for the system and template databases, and a queue of pooled connections
 * for the current user's database. Callers obtain a connection through getConnection with a
 * DataBaseType code and hand it back through releaseConnection with the same code; only USER
 * connections go back into the queue. recreateConnections closes and reopens whatever connections
 * currently exist.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.util.log.OriLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description: [单机模式下管理数据连接库对象的管理器]该类是根据单机模式的配置和业务隔离，采用单机3库的管理模式(模板库、系统配置库、用户数据库)<br>
 *              </p>
 *
 */
public class LocalDataSourceManager {
	
	/** 日志对象*/
	@SuppressWarnings("static-access")
	private Logger logger = OriLog.getLogger(LocalDataSourceManager.class);
	
	/** init size of connection pool */
	private static final int INIT_COUNT = 3;

	/**
	 * singleton
	 */
	private static LocalDataSourceManager inse;
	
	/** 系统配置库连接*/
	private Connection connectionSys;

	/** 模板库连接*/
	private Connection connectionTemplate;

	/** 用户库连接(用户ID库连接池)*/
	private ConcurrentLinkedQueue<Connection> connectionUserPool;

	
	/** 当前用户的dbname*/
	private String dbusername;

	/** 数据库主机IP*/
	private String host;

	/** 数据库连接端口号*/
	private int port;

	/** 数据库用户名*/
	private String user;

	/** 用户密码*/
	private String password;
	
	/**
	 * 构造器
	 */
	private LocalDataSourceManager() {
		this.init();
	}

	/**
	 * init information
	 */
	private void init() {
		// Connection settings are fixed here rather than read from configuration, and every
		// database is reached with the same host, port and credentials.
		this.host = "127.0.0.1";
		this.port = 5432;
		this.user = "cypgsu";
		this.password = "CHANGE_ME";
		this.connectionUserPool = new ConcurrentLinkedQueue<Connection>(); 
	}
	
	/**
	 * 
	 * <p>
	 * 描 述: [获取实例对象]
	 * </p>
	 * 
	 * @return
	 */
	public static synchronized LocalDataSourceManager getInstance() {
		if(null == inse) {
			inse = new LocalDataSourceManager();
		}
		return inse;
	}
	
	/**
	 * 
	 * <p>
	 * 描 述: [根据数据库类型从连接池取出数据库连接]
	 * </p>
	 * 
	 * @param dbTypeCode 数据库类型 DataBaseType.getCode
	 * @return
	 */
	public Connection getConnection(int dbTypeCode) {
		Connection conn = null;
		// Any code other than SYS or TEMPLATE, including unknown values, falls through to the user
		// pool.
		if (dbTypeCode == DataBaseType.SYS.getCode()) {
			conn = this.getConnectionSys(); // SYS
		} else if (dbTypeCode == DataBaseType.TEMPLATE.getCode()) {
			conn = this.getConnectionTemplete(); // TEMPLATE
		} else {
			conn = this.getConnectionUser(); // USER
		}
		return conn;
	}

	/**
	 * 
	 * <p>
	 * 描 述: [创建数据库连接]
	 * </p>
	 * @param host
	 * @param port
	 * @param database
	 * @param user
	 * @param password
	 * @return
	 */
	public Connection createConnection(String host, int port, String database, String user, String password){
        try {
        	Connection conn = null;
        	// Any failure in loading the driver or connecting, including a wrong database name, is
        	// logged and turned into a null return rather than thrown, so callers must check for
        	// null.
        	Class.forName("org.postgresql.Driver");
            StringBuilder url = new StringBuilder();
            url.append("jdbc:postgresql://").append(host).append(":").append(port).append("/").append(database);
            conn = DriverManager.getConnection(url.toString(), user, password);
            logger.debug("connect database:" + database);
            return conn;
        } catch (Exception ex) {
        	logger.error("get db connection error!");
        	logger.error(OriLog.logStack(ex));
            return null;
        }
    }
	
	

	/**
	 * 
	 * <p>
	 * 描 述: [获取系统配置库连接]
	 * </p>
	 * 
	 * @return
	 */
	public Connection getConnectionSys() {
		// Created on first use and then reused; a failed creation leaves the field null, so the
		// next call tries again.
		if(null == connectionSys){
			connectionSys = createConnection(host, port, "ci_sys", user, password);
		}
		return connectionSys;
	}

	/**
	 * 
	 * <p>
	 * 描 述: [获取模板库Templete连接]
	 * </p>
	 * 
	 * @return
	 */
	public Connection getConnectionTemplete() {
		if(null == connectionTemplate){
			// The template connection is opened against the database named ci_user.
			connectionTemplate = createConnection(host, port, "ci_user", user, password);
		}
		return connectionTemplate;
	}

	/**
	 * 
	 * <p>
	 * 描 述: [获取用户库连接池]
	 * </p>
	 * 
	 * @return
	 */
	public synchronized Connection getConnectionUser() {
		// The database name is derived once from the current user's id and then cached for the
		// singleton's lifetime; a user id of 42 gives ci_user_42. With no current user, null is
		// returned and nothing is cached.
		if(null == dbusername || dbusername.isEmpty()){
			PipsUser currentUser = PipsUserManageService.getInstance().getCurrentUser();
			if(currentUser == null){
				logger.error("getConnectionUser error,current user is null!");
				return null;
			}
			dbusername = "ci_user_"+currentUser.getUserId();
		}
		
		// The pool is refilled only when empty, with up to INIT_COUNT connections; failed attempts
		// are skipped, so if two of three succeed, this call hands one out and leaves one queued.
		if(connectionUserPool.isEmpty()){
			Connection conn = null;
			for(int i=0; i<INIT_COUNT; i++){
				conn = createConnection(host, port, dbusername, user, password);
				if(null != conn){
					connectionUserPool.add(conn);
				}
			}
			if(connectionUserPool.isEmpty()){
				logger.error("getConnectionUser error,createConnection is null!");
				return null;
			}else{
				logger.debug("createConnection success,ConnectionUserPool has "+connectionUserPool.size()+" connections.");
			}
		}
		
		// poll removes the connection from the queue; it returns only when the caller passes it to
		// releaseConnection with the USER code.
		return connectionUserPool.poll();
	}
	
	/**
	 * release connection but not close the connection,just reset and storage
	 * here
	 */
	public void releaseConnection(Connection conn, int dbTypeCode) {
		try {
			if(null == conn){
				return ;
			}
			// 增加有效性校验
			if(conn.isClosed()){
				logger.error("releaseConnection error,Connection is closed!");
				return;
			}
			// isValid takes its timeout in seconds, so this check may wait up to 1000 seconds. An
			// invalid USER connection is closed and dropped rather than requeued; invalid SYS or
			// TEMPLATE connections stay in their fields.
			if(!conn.isValid(1000)){
				logger.error("releaseConnection error,Connection is invalid!");
				if(dbTypeCode == DataBaseType.USER.getCode()){
					conn.close();
				}
				return;
			}
			// Restores auto-commit, which a transactional batch turns off, so the next borrower
			// starts in auto-commit mode.
			if (!conn.getAutoCommit()) {
				conn.setAutoCommit(true);
			}
			if(dbTypeCode != DataBaseType.USER.getCode()){
				return ;
			}
			
			connectionUserPool.add(conn);
		} catch(SQLException ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 全量重新对数据库连接进行重置
	 */
	public void recreateConnections() {
		try {
			// Only connections that already exist are replaced; a null field stays null and is
			// created on next demand.
			if (null != connectionSys) {
				closeQuietly(connectionSys);
				connectionSys = createConnection(host, port, "ci_sys", user, password);
			}
			
			if (null != connectionTemplate) {
				closeQuietly(connectionTemplate);
				connectionTemplate = createConnection(host, port, "ci_user", user, password);
			}
			
			// Only idle connections sit in the queue, so connections currently handed out are
			// neither closed nor replaced here, and an empty pool is left for getConnectionUser to
			// fill.
			if (null != connectionUserPool && !connectionUserPool.isEmpty()) {
				for(Connection old : connectionUserPool){
					closeQuietly(old);
				}
				connectionUserPool.clear();
				Connection conn = null;
				for(int i=0; i<INIT_COUNT; i++){
					conn = createConnection(host, port, dbusername, user, password);
					if(null != conn){
						connectionUserPool.add(conn);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	private void closeQuietly(Connection conn) {
		try {
			conn.close();
		} catch (SQLException ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
}
