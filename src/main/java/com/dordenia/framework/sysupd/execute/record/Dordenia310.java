/*
 * Upgrade record for 3.1.0 that runs its combined SQL script and then rewrites every image stored
 * in explorer.thumbimage. It counts the rows and walks them in pages of pageSize, ordered by id.
 * Each image is decoded and re-encoded as PNG, and the results are written back in one batch per
 * page. Rows that cannot be decoded are logged and left unchanged, and each page catches its own
 * errors, so one bad page does not stop the rest.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.LocalDBUtil;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class Dordenia310 extends BaseRecord{
	private Logger logger = OriLog.getLogger(Dordenia310.class);
	private final String version = "3.1.0";

	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia310_template&user.sql";
	private final int pageSize = 100;

	public Dordenia310(){
		//升级流程
		executeTemplateAndUserSql();
		//处理异常的jpg图片
		handleInvalidJPGs();
	}

	private void executeTemplateAndUserSql() {
		// template & user sql
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
	}

	private void handleInvalidJPGs(){
		try{
			int totalSize = 0;
			String sql = "SELECT count(id) as totalsize FROM explorer.thumbimage";
			JSONObject ret = sqlService.executeSQL(sql);
			// Only returncode 1 counts as success; any other code logs the whole response and
			// skips every page.
			if (ret.getInt("returncode") == 1) {
				JSONArray retArray = ret.optJSONArray("result");
				JSONObject data = retArray.getJSONObject(0);
				totalSize = data.optInt("totalsize");
				if(totalSize > 0){
					// Ceiling division: 250 rows give 250 / 100 = 2, plus 1 for the remainder of
					// 50, so 3 pages at offsets 0, 100 and 200.
					int pageCount = totalSize / pageSize;
					if(totalSize % pageSize != 0){
						pageCount += 1;
					}
					for(int i = 0; i < pageCount; i++){
						logger.info("handleInvalidJPGsByOffset " + (i * pageSize));
						handleInvalidJPGsByOffset(i * pageSize);
					}
				}else{
					logger.info("no invalid image need to be handle");
				}
			}else{
				logger.error("get totalsize failed " + ret.toString());
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	private void handleInvalidJPGsByOffset(int offset){
		try{
			ArrayList updSqlList = new ArrayList();
			// Without the ORDER BY the database may return rows in any order, and pages taken by
			// offset could overlap or miss rows.
			String sql = "SELECT id, isid, image FROM explorer.thumbimage order by id limit " + pageSize + " offset " + offset;
			JSONObject ret = sqlService.executeSQL(sql);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray != null && dataArray.length() > 0){
					for(int i = 0; i < dataArray.length(); i++){
						JSONObject data = dataArray.getJSONObject(i);
						// The cast expects the image column as byte[]; any other type throws, and
						// the outer catch then drops the rest of this page, including the updates
						// already collected.
						byte[] validBytes = handleImageBytes((byte[])data.get("image"));
						if(validBytes != null){
							String imageStr = (String) LocalDBUtil.getSqlStr(validBytes);
							sql = "UPDATE explorer.thumbimage SET image=" + imageStr + " WHERE id='" + data.getString("id") + "'";
							updSqlList.add(sql);
						}else{
							logger.error("validbytes is null " + data.toString());
						}
					}
				}
			}

			if (!updSqlList.isEmpty()) {
				// All of this page's updates go in one batch call; a returncode other than 1 is
				// only logged, and later pages still run.
				JSONObject updRet = sqlService.executeBatchSQLs(updSqlList, true);
				if (updRet.getInt("returncode") != 1) {
					logger.error("update image bytes failed " + updRet.toString());
				}
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	// re-encodes the stored image as PNG; returns null if it cannot be read
	private byte[] handleImageBytes(byte[] invalidBytes){
		InputStream inputStream = new ByteArrayInputStream(invalidBytes);
		BufferedImage img = null;
		BufferedImage newImage = null;
		ByteArrayOutputStream outputStream = null;
		try{
			img = ImageIO.read(inputStream);
			// ImageIO.read returns null when no reader accepts the bytes, so getWidth then throws
			// and the catch returns null. Drawing onto a fresh TYPE_INT_ARGB image keeps only the
			// decoded pixels, and PNG can hold their alpha.
			newImage = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
			newImage.getGraphics().drawImage(img, 0, 0, null);
			outputStream = new ByteArrayOutputStream();
			ImageIO.write(newImage, "png", outputStream);
			return outputStream.toByteArray();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}finally{
			try{
				if(inputStream != null){
					inputStream.close();
				}
				if(outputStream != null){
					outputStream.close();
				}
			}catch(Exception ex){
				logger.error(OriLog.logStack(ex));
			}
		}
	}
}
