/*
 * Hands out PostgreSQL JDBC connections for three kinds of database, chosen by a DataBaseType
 * code: one lazily created connection each for SYS and TEMPLATE, and a queue of idle connections
 * for USER. getInstance builds the one shared manager, whose init sets host, port and credentials.
 * getConnection routes a request by its code, and callers must hand each connection back through
 * releaseConnection with the same code; only USER connections go back into the queue. The USER
 * database name is fixed from the current user on first use and kept afterwards.
 * recreateConnections closes and reopens whichever connections already exist.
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

public class LocalDataSourceManager {

    private Logger logger = OriLog.getLogger(LocalDataSourceManager.class);

    /**
     * Number of USER connections opened whenever the queue is found empty, and again when
     * recreateConnections refills it.
     */
    private static final int INIT_COUNT = 3; //初始创建连接数量

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static LocalDataSourceManager inse;

    /**
     * The SYS connection is shared by every caller and is never queued; it stays null until a
     * create succeeds.
     */
    private Connection connectionSys;

    private Connection connectionTemplate;

    /**
     * Idle USER connections: a connection is removed while borrowed and re-added by
     * releaseConnection.
     */
    private ConcurrentLinkedQueue<Connection> connectionUserPool;

    private String host;

    private int port;

    /**
     * Name of the USER database, built once as "ci_user_" plus the current user's id; once set, it
     * is never recomputed.
     */
    private String dbusername;

    private String user;

    private String password;

    /**
     * Private so that instances come only from getInstance.
     */
    private LocalDataSourceManager() {
        init();
    }

    private void init() {
        {
            this.host = "127.0.0.1";    //localhost
            this.port = 5432;
            this.user = "cypgsu";
            this.password = "<db-password>";
            this.connectionUserPool = new ConcurrentLinkedQueue<>();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized LocalDataSourceManager getInstance() {

        if (inse == null) {
            inse = new LocalDataSourceManager();
        }
        return inse;
    }

    /**
     * Any code other than SYS or TEMPLATE falls through to the USER queue, so an unknown code gets
     * a USER connection.
     */
    public Connection getConnection(int dbTypeCode) {
        Connection conn = null;
        if (dbTypeCode == DataBaseType.SYS.getCode()) {
            conn = getConnectionSys();
        } else if (dbTypeCode == DataBaseType.TEMPLATE.getCode()) {
            conn = getConnectionTemplete();
        } else {
            conn = getConnectionUser();
        }
        return conn;
    }

    public Connection createConnection(String host, int port, String database, String user, String password) {
        try {
            Connection conn = null;
            Class.forName("org.postgresql.Driver");
            StringBuilder url = new StringBuilder();
            {
                url.append("jdbc:postgresql://").append(host).append(":").append(port).append("/").append(database);
            }
            conn = DriverManager.getConnection(url.toString(), user, password);
            logger.debug("connect database:" + database);
            return conn;
        } catch (Exception ex) {
            logger.error("get db connection error!");
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * A failed create leaves the field null, so the next call tries to connect again.
     */
    public Connection getConnectionSys() {
        if (this.connectionSys == null) {
            this.connectionSys = createConnection(host, port, "ci_sys", user,
                    password);
        }
        return this.connectionSys;
    }

    /**
     * TEMPLATE uses the ci_user database, with the same lazy caching as SYS.
     */
    public Connection getConnectionTemplete() {
        if (this.connectionTemplate == null) {
            this.connectionTemplate = createConnection(host, port,
                    "ci_user", user, password);
        }
        return this.connectionTemplate;
    }

    /**
     * Synchronized so that only one thread resolves the name and fills the queue at a time.
     * Returns null when no current user exists or when no connection could be opened.
     */
    public synchronized Connection getConnectionUser() {
        if (this.dbusername == null || this.dbusername.isEmpty()) {
            PipsUser currentUser = PipsUserManageService.getInstance().getCurrentUser();
            if (currentUser == null) {
                logger.error("getConnectionUser error,current user is null!");
                return null;
            }
            // Example: a user id of 42 gives the database ci_user_42.
            this.dbusername = "ci_user_" + currentUser.getUserId();
        }
        // The queue is refilled only when it is completely empty. Failed creates are skipped, so
        // it may hold fewer than INIT_COUNT connections.
        if (connectionUserPool.isEmpty()) { //连接池无已创建连接
            Connection conn = null;
            for (int i = 0; i < INIT_COUNT; i++) {
                conn = createConnection(host, port, dbusername, user,
                        password);
                if (conn != null) {
                    connectionUserPool.add(conn);
                }
            }
            if (connectionUserPool.isEmpty()) {
                logger.error("getConnectionUser error,createConnection is null!");
                return null;
            }
            logger.debug("createConnection success,ConnectionUserPool has " + connectionUserPool.size() + " connections.");
        }
        // The queue was non-empty just above, and only this synchronized method removes entries,
        // so poll yields a connection.
        Connection conn = connectionUserPool.poll();
        logger.debug("getConnectionUser success,ConnectionUserPool has " + connectionUserPool.size() + " connections.");
        return conn;
    }


    /**
     * Drops closed connections and closes invalid USER connections; invalid SYS and TEMPLATE
     * connections are left in their fields. Valid connections get auto-commit turned back on
     * before reuse, and only USER connections are queued again, because SYS and TEMPLATE stay
     * cached in their fields.
     */
    public void releaseConnection(Connection conn, int dbTypeCode) {
        try {
            if (conn == null) {
                return;
            }
            if (conn.isClosed()) {
                logger.error("releaseConnection error,Connection is closed!");
                return;
            }
            if (!conn.isValid(1000)) {
                logger.error("releaseConnection error,Connection is invalid!");
                if (dbTypeCode == DataBaseType.USER.getCode()) {
                    conn.close();
                }
                return;
            }
            // This stops the next borrower from inheriting a transaction that is still open.
            if (!conn.getAutoCommit()) {
                conn.setAutoCommit(true);
            }
            if (dbTypeCode != DataBaseType.USER.getCode()) {
                return;
            }
            connectionUserPool.add(conn);
        } catch (SQLException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }


    /**
     * 重新创建已有的连接
     */
    public void recreateConnections() {
        // Only connections that already exist are rebuilt; a kind that was never used stays null
        // and is created on demand. If every USER connection is borrowed, the queue is empty and
        // nothing is rebuilt for USER.
        try {
            if (this.connectionSys != null) {
                closeQuietly(this.connectionSys);
                this.connectionSys = createConnection(host, port, "ci_sys", user, password);
            }

            if (this.connectionTemplate != null) {
                closeQuietly(this.connectionTemplate);
                this.connectionTemplate = createConnection(host, port, "ci_user", user, password);
            }
            if (connectionUserPool != null && !connectionUserPool.isEmpty()) {
                // Every old connection is closed before the queue is cleared; the new ones reuse
                // the dbusername that was already resolved.
                for (Connection old : connectionUserPool) {
                    closeQuietly(old);
                }
                connectionUserPool.clear();
                Connection conn = null;
                for (int i = 0; i < INIT_COUNT; i++) {
                    conn = createConnection(host, port, dbusername, user, password);
                    if (conn != null) {
                        connectionUserPool.add(conn);
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Close errors are logged instead of thrown, so one broken connection does not stop the
     * rebuild.
     */
    private void closeQuietly(Connection conn) {
        try {
            conn.close();
        } catch (SQLException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
