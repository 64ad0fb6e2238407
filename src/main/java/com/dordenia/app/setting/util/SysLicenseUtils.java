package com.dordenia.app.setting.util;

import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.filedb.RecordReader;
import com.dordenia.sysplat.common.filedb.RecordWriter;
import com.dordenia.sysplat.common.filedb.RecordsFile;
import com.dordenia.sysplat.common.filedb.RecordsFileException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;


/**
 * 许可证管理
 *
 */
public class SysLicenseUtils {
	private static final String FILE_DB_NAME = "config/dordenia.license";//许可证文件
	private static final int RECORD_COUNT = 64;
	//产生公开码的密钥
	private static final int[] PRIVATE_KEY = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	//文件数据库
	private RecordsFile fildb;
	//时间解析对象
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private void openDB() throws IOException, RecordsFileException {
		File fil = new File(FILE_DB_NAME);
		if (fil.exists()) {
			fildb = new RecordsFile(FILE_DB_NAME, "rw");
		} else {
			fildb = new RecordsFile(FILE_DB_NAME, RECORD_COUNT);
		}
	}

	private void closeDB() throws IOException, RecordsFileException {
		if (fildb != null) {
			fildb.close();
		}
	}

	private boolean writeToDB(String key, Object data) throws RecordsFileException, IOException {
		if (fildb.recordExists(key)) {
			RecordWriter rw = new RecordWriter(key);
			rw.writeObject(data);
			fildb.updateRecord(rw);
		} else {
			RecordWriter rw = new RecordWriter(key);
			rw.writeObject(data);
			fildb.insertRecord(rw);
		}
		return true;
	}

	/**
	 * 产生公开码
	 *
	 * @param activeTime
	 * @param dayNum
	 * @return
	 */
	private String encryptPublic(Date activeTime, int dayNum) {
		char[] ret = new char[16];
		StringBuilder temp = new StringBuilder();
		String active = sdf.format(activeTime);
		String[] time = active.split("-");

		temp.append(time[0]);
		temp.append(time[1]);
		temp.append(time[2]);

		String day = String.valueOf(dayNum);
		if (day.length() == 1) {
			temp.append("00");
		} else if (day.length() == 2) {
			temp.append("0");
		}

		temp.append(day);
		char[] tempChar = temp.toString().toCharArray();
		for (int i = 0; i < PRIVATE_KEY.length; i++) {
			ret[PRIVATE_KEY[i]] = tempChar[i];
		}

		Random random = new Random();
		for (int i = 0; i < ret.length; i++) {
			if (ret[i] == '\u0000') {
				ret[i] = String.valueOf(random.nextInt(10)).charAt(0);
			}
		}
		return String.valueOf(ret);
	}

	/**
	 * 生成私有码
	 *
	 * @param activeTime
	 * @param dayNum
	 */
	private String encryptPrivate(Date activeTime, int dayNum) {
		StringBuilder ret = new StringBuilder();
		ret.append(sdf.format(activeTime));
		ret.append(",");

		String day = String.valueOf(dayNum);
		if (day.length() == 1) {
			ret.append("00");
		} else if (day.length() == 2) {
			ret.append("0");
		}
		ret.append(day);
		java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
		byte[] bytes = ret.toString().getBytes();
		String privateCode = encoder.encodeToString(bytes);
		return privateCode;
	}

	/**
	 * 解密公开码,获得主要部分
	 *
	 * @param code
	 * @return
	 */
	private String decryptPublicFirst(String code) {
		char[] retChar = new char[PRIVATE_KEY.length];
		char[] codes = code.toCharArray();
		for (int i = 0; i < retChar.length; i++) {
			retChar[i] = codes[PRIVATE_KEY[i]];
		}
		String ret = String.valueOf(retChar);
		return ret;
	}

	/**
	 * 解析公开码
	 *
	 * @param code
	 * @return
	 */
	private HashMap<String, Object> decryptPublic(String code) {
		HashMap<String, Object> data = new HashMap<>();

		String ret = decryptPublicFirst(code);
		StringBuilder timeStr = new StringBuilder();
		timeStr.append(ret.substring(0, 4));
		timeStr.append("-");
		timeStr.append(ret.substring(4, 6));
		timeStr.append("-");
		timeStr.append(ret.substring(6, 8));
		Date time = null;
		try {
			time = sdf.parse(timeStr.toString());
		} catch (ParseException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		int dayNum = Integer.parseInt(ret.substring(8, 11));
		data.put("time", time);
		data.put("dayNum", dayNum);
		return data;
	}

	/**
	 * 解析私有码
	 *
	 * @param code
	 * @return
	 */
	private HashMap<String, Object> decryptPrivate(String code) {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		try {
			try {
				java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
				String data = new String(decoder.decode(code));
				String[] datas = data.split(",");
				java.util.Date activateTime = sdf.parse(datas[0]);
				ret.put("time", activateTime);
				Integer dayNum = Integer.parseInt(datas[1]);
				ret.put("dayNum", dayNum);
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		} catch (Throwable e) {
			//其他错误忽略,返回已解析的部分
		}
		return ret;
	}

	/**
	 * 生成公开码
	 *
	 * @param activeTime
	 * @param dayNum
	 */
	public String generatePublicCode(Date activeTime, int dayNum) {
		String publicCode = encryptPublic(activeTime, dayNum);
		return publicCode;
	}

	/**
	 * 获取私有码 @return
	 */
	private HashMap<String, Object> searchDB() {
		RecordReader rr;
		HashMap<String, Object> data = null;
		try {
			try {
				openDB();
				String key = "code";
				if (!fildb.recordExists(key)) {
					registerLicense();
				}

				rr = fildb.readRecord(key);
				String privateCode = (String) rr.readObject();
				data = decryptPrivate(privateCode);
				closeDB();
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		} catch (Throwable e) {
			//其他错误忽略,返回已读取的数据
		}
		return data;
	}

	/**
	 * 没有就生成一次,存储到数据库
	 */
	public void registerLicense() {
		String date1 = "2014-07-01";
		try {
			sdf.parse(date1);

			//激活当天开始算
			String privateCode = encryptPrivate(new Date(), 30);
			saveData(privateCode);
		} catch (ParseException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * 保存数据
	 *
	 * @param privateCode
	 */
	private void saveData(String privateCode) {
		try {
			openDB();
			String key = "code";
			writeToDB(key, privateCode);
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * 检查许可证是否有效
	 */
	public boolean checkLicense() {
		boolean ret = true;

		//密文数据库写入的数据
		HashMap<String, Object> data = searchDB();
		if (data == null) {
			return false;
		}
		java.util.Date activateTime = (Date) data.get("time");
		Integer dayNumDB = (Integer) data.get("dayNum");
		if (activateTime == null || dayNumDB == null) {
			return false;
		}
		Date nowDate = new Date();
		int dayNum = getDayNum(activateTime, nowDate);
		if (dayNum > dayNumDB) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 获取指定时间差
	 *
	 * @return
	 */
	private int getDayNum(Date first, Date second) {
		long diff = second.getTime() - first.getTime();
		if (diff < 0) {
			return 0;
		}
		long day = diff / 1000 / 60 / 60 / 24;
		return (int) day;
	}

	/**
	 * 激活之前,判断公开码合法性
	 *
	 * @param publicCode
	 */
	public boolean validatePublicCode(String publicCode) {

		if (publicCode == null) {
			return false;
		}
		publicCode = publicCode.trim();
		if (publicCode.isEmpty()) {
			return false;
		}

		//密文长度
		if (publicCode.length() != 16) {
			return false;
		}

		//都必须为数字
		for (int i = 0; i < publicCode.length(); i++) {
			if (!Character.isDigit(publicCode.charAt(i))) {
				return false;
			}
		}
		//年
		String mainData = decryptPublicFirst(publicCode);
		int year = Integer.parseInt(mainData.substring(0, 4));
		int month = Integer.parseInt(mainData.substring(4, 6));
		int day = Integer.parseInt(mainData.substring(6, 8));

		//校验年份
		if (year < 2014 || year > 3000) {
			return false;
		}
		//校验月份
		if (month > 12) {
			return false;
		}
		//校验日期
		if (day > 31) {
			return false;
		}
		//激活时间段
		int dayNum;
		java.util.Date time;

		//解析公开码
		HashMap<String, Object> data = decryptPublic(publicCode);
		HashMap<String, Object> dataDB = searchDB();

		time = (java.util.Date) data.get("time");
		java.util.Date timeDB=(java.util.Date) dataDB.get("time");
		int dayPublic = (int) data.get("dayNum");

		dayNum = getDayNum(time, new java.util.Date());
		//验证是否超过公开码指定时间段
		if (dayNum > dayPublic) {
			return false;
		}
		return true;
	}

	/**
	 * 激活之前公开码有效性验证 激活许可证
	 */
	public void activate(String publicCode) {
		//解析公开码
		HashMap<String, Object> data = decryptPublic(publicCode);
		java.util.Date time = (java.util.Date) data.get("time");
		int dayNum = (int) data.get("dayNum");
		//存储
		String privateCode = encryptPrivate(time, dayNum);
		saveData(privateCode);
		try {
			closeDB();
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

}
