/*
 * Measures reusable space inside the user database, estimates whether the disk has room to run a
 * cleanup, and keeps the cleanup and reminder record. Garbage size is summed from PostgreSQL's
 * pg_freespace over the large-object table and every table outside pg_catalog, pg_toast and
 * information_schema; the extra space a cleanup needs is the largest group of data files under the
 * database data directory. The record lives in the database via StorageManageDbAdapter and can be
 * exported to and imported from properties holding epoch-millisecond times, a successful import
 * deleting the file it read. The reminder thread is built with the manager and runs only once
 * started.
 */
package com.dordenia.framework.datastore.manage;

import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalDataSourceManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 存储管理器，用于垃圾空间计算及清理记录管理
 * 
 *
 */
public class StorageManager {

	private Logger logger = OriLog.getLogger(this.getClass());

	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	/**
	 * Created with the manager but started only by startCheckNeedCleanUp; a Thread can be started
	 * once, so a second call throws IllegalThreadStateException.
	 */
	private CleanUpNotifyThread cleanUpThread = new CleanUpNotifyThread(this);

	private StorageManageDbAdapter dbAdapter = new StorageManageDbAdapter();

	public StorageManager() {

	}

	public long getGarbageSize() {
		long ret = 0;
		try {
			long freeSize = getGarbageSizeFromDb();
			ret = freeSize;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	private long getGarbageSizeFromDb() {
		long ret = 0;
		Connection connectionUser = null;
		PreparedStatement prepareStatement = null;
		ResultSet rs = null;
		try {
			List<String> listTable = new ArrayList<String>();

			StringBuilder sql = new StringBuilder();
			// The rows become schema.table names used as the pg_freespace argument below.
			sql.append("select schemaname,relname from pg_stat_all_tables");
			sql.append(" where relname='pg_largeobject'");
			sql.append(" or (schemaname != 'pg_catalog'");
			sql.append(" and schemaname != 'pg_toast'");
			sql.append(" and schemaname != 'information_schema');");

			JSONObject retObj = sqlService.executeSQL(sql.toString());
			int retCode = retObj.optInt("returncode");
			String retMsg = retObj.optString("returnmsg");
			if (retObj.optInt("returncode") != 1) {
				logger.error("select pg_stat_all_tables failed" + retCode + " " + retMsg);
				return ret;
			}

			// 遍历数据集
			JSONArray array = retObj.optJSONArray("result");
			String schemaname = "";
			String tablename = "";
			for (int i = 0; i < array.length(); i++) {
				schemaname = array.optJSONObject(i).optString("schemaname");
				tablename = array.optJSONObject(i).optString("relname");
				listTable.add(schemaname + "." + tablename);
			}

			if (listTable.isEmpty()) {
				return ret;
			}

			long tsize = 0;
			sql.delete(0, sql.length());
			// The same statement is reused with each table name bound in turn; only pages whose
			// free space equals exactly 8128 are summed.
			sql.append("select sum(avail) from pg_freespace(?) where avail=8128;");

			connectionUser = LocalDataSourceManager.getInstance().getConnectionUser();
			prepareStatement = connectionUser.prepareStatement(sql.toString());
			for (int i = 0; i < listTable.size(); i++) {
				prepareStatement.setString(1, listTable.get(i));
				// Re-executing the statement closes its previous ResultSet under JDBC rules, so
				// only the last one is left to close.
				rs = prepareStatement.executeQuery();
				while (rs.next()) {
					// A table with no such page yields a NULL sum, which getLong reads as 0, so
					// sums of 16256 and NULL add up to 16256.
					tsize = rs.getLong(1);
					ret += tsize;
				}
			}
			if (rs != null) {
				rs.close();
			}
			prepareStatement.close();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			try {
				if (prepareStatement != null) {
					prepareStatement.close();
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			LocalDataSourceManager.getInstance().releaseConnection(connectionUser, DataBaseType.USER.getCode());
		}
		return ret;
	}

	/**
	 * 获取清理垃圾时额外需要的空间
	 * 
	 * 
	 */
	public long getNeedExSpaceForCleanUp() {
		long exSpace = 0;
		// Any exception during the walk, including a base path that cannot be listed, is logged
		// and leaves the result at 0.
		try {

				// 按“子目录名_文件名前缀”汇总的数据文件大小
				HashMap<String, Long> sizeMap = new HashMap<String, Long>();

				// 数据库数据根目录
				File baseDir = new File(DataStoreConstants.DB_DATA_BASE_PATH);
				// 根目录下的子目录
				File[] subDirs = baseDir.listFiles();
				// 文件夹下的每个文件
				for (int i = 0; i < subDirs.length; i++) {
					File subDir = subDirs[i];
					// 子目录下的每个数据文件
					File[] dataFiles = subDir.listFiles();
					// listFiles gives null for a plain file, so entries that are not directories
					// are skipped.
					if (dataFiles == null) {
						continue;
					}
					for (int j = 0; j < dataFiles.length; j++) {
						File dataFile = dataFiles[j];
						
						String fileName = dataFile.getName();
						// 去掉第一个“.”及其后的部分
						if (fileName.contains(".")) {
							// Files "16384" and "16384.1" in directory "1" both map to key
							// "1_16384" and their sizes add up, while "16384_fsm" has no dot and
							// forms its own key.
							fileName = fileName.substring(0, fileName.indexOf("."));
						}
						String key = subDir.getName() + "_" + fileName;

						// 文件的实际大小
						long size = dataFile.length();
						// map已包含同前缀的文件，则累加已占用的空间
						if (sizeMap.containsKey(key)) {
							Long oldSize = sizeMap.get(key);
							size += oldSize;
							sizeMap.put(key, size);
						} else {
							sizeMap.put(key, size);
						}
					}
				}

				// 最大值
				long maxSize = 0;
				// 获取最大值
				for (Map.Entry<String, Long> entry : sizeMap.entrySet()) {
					long size = entry.getValue();
					if (size > maxSize) {
						maxSize = size;
					}
				}
				// The single largest group is the result, not the total of all groups.
				exSpace = maxSize;
			
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		
		return exSpace;
	}

	/**
	 * 检查垃圾清理时空间是否足够 
	 * 
	 *
	 */
	public boolean isSpaceEnoughForCleanUp() {
		// 返回值
		boolean ret = false;
		try {
			
			// 获取额外需要的空间大小，再加50MB余量
			long exSpace = getNeedExSpaceForCleanUp() + 52428800L;
			
			/*
			 * 判断目录所在磁盘的空闲大小是否大于额外需要的空间大小
			 * File.getFreeSpace()
			 * 返回在该路径名所标识的文件系统 Partition命名中的未分配字节数。沿路径由此抽象路径名，使用这种大小的字节。 
			 * 返回值:The number of unallocated bytes on the partition或零 
			 * 如果抽象路径名不命名为分区。
			 */
			File baseDir = new File(DataStoreConstants.DB_DATA_BASE_PATH);
			// A largest group of 200 MB needs strictly more than 250 MB free; getFreeSpace gives 0
			// when the path names no partition, which yields false.
			long freeSize = baseDir.getFreeSpace();
			ret = freeSize > exSpace;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * 启动检查是否需要清理线程的方法
	 * 
	 * @return void
	 * 
	 */
	public void startCheckNeedCleanUp() {
		cleanUpThread.start();
	}

	/**
	 * 计算未清理天数
	 * 
	 * @return int
	 * 
	 */
	public int calculateDaysForUnclean() {
		int ret = 0;
		try {
			CleanUpRecord record = getRecord();

			// No record means 0 days.
			if (record != null) {
				ret = OriDate.dateDiffByPureDay(record.getCleanTime(), new Date());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * 获取存储记录
	 * 
	 * @return CleanUpRecord
	 * 
	 */
	public CleanUpRecord getRecord() {
		CleanUpRecord record = null;
		try {
			// An empty condition reads every row and the first one returned is used; null when the
			// table is empty or the read fails.
			List<CleanUpRecord> records = dbAdapter.queryRecords("");
			if (records != null && !records.isEmpty()) {
				record = records.get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return record;
	}

	/**
	 * 添加或修改记录
	 * 
	 * @param record
	 *            CleanUpRecord
	 * @return void
	 * 
	 */
	public void addOrUpdateRecord(CleanUpRecord record) {
		try {
			// The adapter's returned id is discarded, so a caller that inserts must read the
			// record back to learn it.
			dbAdapter.addOrUpdateRecord(record);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 从记录文件中获取清理记录，读取后删除该文件
	 * 
	 * @return CleanUpRecord
	 * 
	 */
	public CleanUpRecord getRecordFromFile() {
		try {
			File file = new File(DataStoreConstants.FILE_CLRECORD_PATH);
			// 不存在记录文件 返回null
			if (!file.exists()) {
				return null;
			}

			Properties pro = OFileTool.readProperties(file);
			CleanUpRecord record = new CleanUpRecord();
			// Both keys must hold epoch milliseconds; a missing or non-numeric value throws before
			// the delete, so the file stays and null is returned.
			record.setCleanTime(new Date(Long.parseLong(pro.getProperty("cleantime"))));
			record.setNotifyTime(new Date(Long.parseLong(pro.getProperty("notifytime"))));

			// Once read the file is deleted, so the next call returns null.
			file.delete();
			return record;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 获取数据库内的清理记录并返回properties
	 * 
	 * @return Properties
	 * 
	 */
	public Properties getCleanRecordForProperties() {
		try {
			CleanUpRecord record = getRecord();
			if (record == null) {
				return null;
			} else {
				Properties property = new Properties();
				// Writes the same keys and epoch-millisecond format that getRecordFromFile parses.
				property.setProperty("cleantime", String.valueOf(record.getCleanTime().getTime()));
				property.setProperty("notifytime", String.valueOf(record.getNotifyTime().getTime()));
				return property;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
}
