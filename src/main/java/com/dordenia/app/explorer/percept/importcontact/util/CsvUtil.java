/*
 * Reads contact CSV files into EmailCsvEntity objects, loads the import match rules from a JSON
 * config, and writes a template CSV. readeCsv drives the import: readeContentFromCsv detects the
 * file's encoding, rejects files whose header row differs from a localized expected header,
 * re-encodes cells of non-UTF files and drops blank rows. matchContact then maps each remaining
 * row by fixed column position. Failures are logged and reported as a null return rather than
 * thrown.
 */
package com.dordenia.app.explorer.percept.importcontact.util;

import com.csvreader.CsvReader;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvMatchRule;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CsvUtil {
	public static Logger log = OriLog.getLogger(CsvUtil.class);
	/**
	 * Shared singleton that supplies the localized header text, the template text and other
	 * resources.
	 */
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * 加载CSV导入匹配规则配置
	 * 
	 * @return
	 */
	public static Map<String, EmailCsvMatchRule> loadEmailContactRule() {
		try {
			// Keyed by rule name, so a later rule with the same name replaces an earlier one.
			Map<String, EmailCsvMatchRule> textRules = new HashMap<String, EmailCsvMatchRule>();
			String initdata = FileUtils.getConfigData("email_contact_csvimp_rule.json");
			if (initdata == null || initdata.length() == 0) {
				log.error("cannot fetch data from config file!");
				// A missing or empty config yields null, not an empty map, so callers must check
				// for null.
				return null;
			}

			List<String> initdatas = ObjectUtils.parseJsonItemsFile(initdata);

			JSONObject txtObject = null;
			EmailCsvMatchRule txtRule = null;
			for (String txt : initdatas) {
				txtObject = new JSONObject(txt);
				txtRule = EmailCsvMatchRule.toEmailCsvMatchRule(txtObject);
				textRules.put(txtRule.getRuleName(), txtRule);
			}

			return textRules;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 读取CSV文件中除表头外的数据行
	 * 
	 * @param csvFilePath
	 *            csv文件路径
	 * @return
	 */
	public static List<List<String>> readeContentFromCsv(String csvFilePath) {
		List<List<String>> csvList = null;
		// A null, blank or missing path returns null before any reader is opened.
		if (csvFilePath == null || csvFilePath.trim().isEmpty() || !(new File(csvFilePath)).exists()) {
			return null;
		}
		csvList = new ArrayList<List<String>>();
		CsvReader reader = null;
		try {
			// The charset name detected here is used both to open the reader and, below, to decide
			// whether cells need re-encoding.
			String code = OFileTool.detectEncoding(csvFilePath);
			reader = new CsvReader(csvFilePath, ',', Charset.forName(code));
			//检查文件头
			boolean checkHeaders = reader.readRecord();
			if(!checkHeaders) {
				log.error("check header failed : read failed");
				return null;
			}
			String[] headers = reader.getValues();
			// The header is compared in List.toString form; for example, cells Name and Email
			// become "[Name, Email]". The localized string must match that form exactly, including
			// brackets and comma-space separators.
			String headerStr = Arrays.asList(headers).toString();
			if(!adapterUtil.getLocalString("Pips_ImportContact_ImportCSV_FileHeaders").equals(headerStr)) {
				log.error("check header failed : headers not match");
				return null;
			}
			String newCode = "GBK";
			String[] row = null;
			while (reader.readRecord()) {// 逐行读入除表头的数据
				row = reader.getValues();
				// For a charset name without "UTF", each cell is turned into bytes with the
				// detected charset and rebuilt as GBK; a cell that fails conversion becomes null.
				if (!code.toUpperCase().contains("UTF")) {
					for (int i = 0; i < row.length; i++) {
						row[i] = changeCharset(row[i], code, newCode);
					}
				}
				//检查数据的合法性
				if (checkDataValid(row)) {
					csvList.add(Arrays.asList(row));
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		} finally {
			// The finally block closes the reader on every path, including the early returns for a
			// bad header.
			if (reader != null) {
				reader.close();
			}
		}
		return csvList;
	}
	
	/**
	 * 检查读取的数据是否合法
	 * @param data
	 * @return
	 */
	private static boolean checkDataValid(String[] data) {
		// Returns true as soon as one cell is non-null and non-empty. A cell holding only spaces
		// counts as data, because it is not trimmed.
		boolean dataValid = false;
		for(int i = 0; i < data.length; i++) {
			if(data[i] != null && !data[i].isEmpty()) {
				dataValid = true;
				break;
			}
		}
		return dataValid;
	}

	/** 
     * 转换为指定字符集 
     *  
     * @param str 
     *            想要转换的字符串 
     * @param oldCharset 
     *            旧的字符集 
     * @param newCharset 
     *            新的字符集 
     * @return  
     */  
    public static String changeCharset(String str, String oldCharset,  
            String newCharset) {  
        // Returns null for null input and also when either charset name is unsupported, so a null
        // result does not show which of the two happened.
        if (str != null) {
            try {  
                // 用旧的字符编码解码字符串。解码可能会出现异常。  
                byte[] bs = str.getBytes(oldCharset);  
                // 用新的字符编码生成字符串  
                return new String(bs, newCharset);  
            } catch (Exception ex) {  
                log.error(OriLog.logStack(ex));
            }  
        }  
  
        return null;  
    }  
	/**
	 * 读取CSV文件并匹配内容
	 * 
	 * @param csvFilePath
	 *            csv文件路径
	 * @return
	 */
	public static List<EmailCsvEntity> readeCsv(String csvFilePath) {
		List<EmailCsvEntity> entities = new ArrayList<EmailCsvEntity>();
		try {
			if (csvFilePath == null || csvFilePath.trim().isEmpty()) {
				return null;
			}
			List<List<String>> rows = readeContentFromCsv(csvFilePath);
			if (rows == null) {
				return null;
			}
			// An exception from matchContact, such as a row with fewer than 14 cells, is caught
			// here and turns the whole result into null.
			matchContact(rows, entities);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
		return entities;
	}

	/**
	 * 设置CSV规则匹配内容
	 * 
	 * @param rows
	 *            csv所有行数据集
	 * @param entities
	 *            csv实体集合
	 */
	public static void matchContact(List<List<String>> rows, List<EmailCsvEntity> entities) {
		EmailCsvEntity entity = null;
		// dateForm is declared outside the loop. A date containing neither '-' nor '/' is parsed
		// with the pattern left by an earlier row, or with the empty pattern if no earlier row set
		// one.
		String dateForm = "";
		// Each row must have at least 14 cells; columns 0 to 13 are read in a fixed order matching
		// the template header.
		for (List<String> row : rows) {
			entity = new EmailCsvEntity();
			entity.setName(row.get(0));
			entity.setPersonalEmail(row.get(1));
			entity.setWorkEmail(row.get(2));
			entity.setPinyin(row.get(3));
			String dateStr = row.get(4);
			if (dateStr == null || dateStr.equals("")) {
				entity.setBirthday(null);
			} else {
				try {
					if (dateStr.contains("-")) {
						dateForm = "yyyy-MM-dd";
					} else if (dateStr.contains("/")) {
						dateForm = "yyyy/MM/dd";
					}
					// For example, "1990-05-03" picks yyyy-MM-dd and "1990/05/03" picks
					// yyyy/MM/dd. A parse failure only clears the birthday and logs the error, so
					// the contact is still added.
					entity.setBirthday(new SimpleDateFormat(dateForm).parse(dateStr));
				} catch (Exception exception) {
					entity.setBirthday(null);
					log.error(OriLog.logStack(exception));
				}
			}

			entity.setGender(row.get(5));
			entity.setCompany(row.get(6));
			entity.setPosition(row.get(7));
			entity.setWorkAddress(row.get(8));
			entity.setHomeAddress(row.get(9));
			entity.setHomePhone(row.get(10));
			entity.setWorkPhone(row.get(11));
			entity.setMobilePhone(row.get(12));
			entity.setRemark(row.get(13));

			entities.add(entity);
		}
	}

	/**
	 * 判断字符串不为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean strNoEmpty(String str) {
		// Whitespace-only strings count as empty because the value is trimmed first.
		if (str != null && !str.trim().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * 创建CSV模板文件
	 * 
	 * @param path
	 *            输出文件路径
	 */
	public static void createdCSVFile(String path) {
		FileOutputStream out = null;
		try {
			String text = adapterUtil.getLocalString("Pips_ImportContact_CreateCsvFile");
			byte[] buff = new byte[0];

			// The localized template text is written as GBK bytes.
			buff = text.getBytes("GBK");
			// The file name is appended directly to path, so path must already end with a
			// separator.
			out = new FileOutputStream(path + "dordenia_address.csv");
			out.write(buff, 0, buff.length);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}

}
