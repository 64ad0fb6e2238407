/*
 * Reads contact CSV files and turns their rows into EmailCsvEntity objects, using column rules
 * loaded from a JSON config file. readeCsv(path, oriType) drives the flow: it loads every rule
 * keyed by rule name, picks the rule named by oriType, reads all data rows through readeCsv(path),
 * and hands them to matchContact, which builds one entity per row. Failures along the way are
 * logged and give null or a partly filled list instead of an exception. createdCSVFile writes a
 * localized text, encoded as GBK, to a fixed file name under a given directory.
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

/**
 * @Description:Csv 文件工具类
 */
public class CsvUtil {
    public static Logger log = OriLog.getLogger(CsvUtil.class);
    /**
     * Shared UI adapter instance, used here only by createdCSVFile to look up the localized file
     * content.
     */
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * 解析Csv文件的配置文件
     *
     * @return Map
     */
    public static Map<String, EmailCsvMatchRule> loadEmailContactRule() {
        try {
            // Rules are keyed by their rule name, so a later rule with the same name replaces an
            // earlier one.
            Map<String, EmailCsvMatchRule> textRules = new HashMap<String, EmailCsvMatchRule>();
            String initdata = FileUtils.getConfigData("email_contact_csvimp_rule.json");
            // A missing or empty config returns null, and readeCsv(path, oriType) treats that the
            // same as having no rules.
            if (initdata == null || initdata.length() == 0) {
                log.error("cannot fetch data from config file!");
                return null;
            }
            // parseJsonItemsFile splits the config text into one JSON string per rule, and each
            // string is parsed and converted in turn.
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
            // Any parse or conversion error drops the whole map, so the method returns null rather
            // than the rules read so far.
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 读取csv文件
     *
     * @param csvFilePath 文件路径
     * @return List<List < String>>
     */
    @SuppressWarnings("resource")
    public static List<List<String>> readeCsv(String csvFilePath) {

        // 如果路径为空或者文件不存在，直接不做任何事情
        List<List<String>> csvList = null;
        // A null, blank or nonexistent path returns null, while a readable file with no data rows
        // returns an empty list; the rule-based readeCsv handles both the same way.
        if (csvFilePath == null || csvFilePath.trim().isEmpty() || !new File(csvFilePath).exists()) {
            return csvList;
        }
        CsvReader reader = null;
        try {


            //1、检测文件的编码格式
            String code = OFileTool.detectEncoding(csvFilePath);

            // The list is created only after encoding detection, so a detection failure leaves
            // csvList null and null is returned.
            csvList = new ArrayList<>();

            // Both branches build the same reader, with a comma separator and the detected
            // charset; the UTF check only matters later, in the record loop.
            if (code.toUpperCase().contains("UTF")) {
                //2、构造reader
                reader = new CsvReader(csvFilePath, ',', Charset.forName(code));
            } else {
                //2、构造reader
                reader = new CsvReader(csvFilePath, ',', Charset.forName(code));
            }

            // 直接读取第一行，并不处理头部信息
            reader.readHeaders();


            //非UTF编码时逐个转换为GBK
            String newCode="GBK";
            String[] row = null;
            // The first line was already consumed by readHeaders, so only the lines after it are
            // collected.
            while (reader.readRecord()) {

                row = reader.getValues();
                // For a non-UTF encoding, each cell goes through changeCharset, which encodes the
                // string with the detected charset and decodes the bytes as GBK; a cell whose
                // conversion throws becomes null.
                if(!code.toUpperCase().contains("UTF")){
                    for (int i = 0; i < row.length; i++) {
                        row[i] = changeCharset(row[i],code,newCode);
                    }
                }
                // Arrays.asList wraps the array from getValues without copying it, so each row
                // list has a fixed size.
                csvList.add(Arrays.asList(row));
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        } finally {
            // Closing in finally releases the file on both success and failure; a failure mid-loop
            // still returns the rows read so far.
            if (reader != null) {
                reader.close();
            }
        }
        return csvList;
    }

    /**
     * 字符串编码转换的实现方法
     *
     * @param str        待转换编码的字符串
     * @param oldCharset 原编码
     * @param newCharset 目标编码
     * @return
     */
    public static String changeCharset(String str, String oldCharset, String newCharset) {
        // Null input and any exception, such as an unknown charset name, both return null, so
        // callers cannot tell the two apart.
        if (str != null) {
            try {
                //用旧的字符编码得到字节。可能会出现异常。
                byte[] bs = str.getBytes(oldCharset);
                //用新的字符编码生成字符串
                return new String(bs, newCharset);
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }
        return null;
    }

    /**
     * 读取csv文件
     *
     * @param csvFilePath 文件路径
     * @param oriType     读取的规则
     * @return List<EmailCsvEntity>
     */
    public static List<EmailCsvEntity> readeCsv(String csvFilePath, String oriType) {
        List<EmailCsvEntity> entities = null;
        try {
            // Each guard below returns null, not an empty list: blank arguments, no rules, an
            // unknown oriType, or a file with no data rows.
            if (csvFilePath == null || csvFilePath.trim().isEmpty() || oriType == null || oriType.trim().isEmpty()) {
                return entities;
            }
            //加载配置文件
            Map<String, EmailCsvMatchRule> rules = loadEmailContactRule();
            if (rules == null || rules.isEmpty()) {
                return entities;
            }
            //获取读取Csv的规则
            EmailCsvMatchRule rule = rules.get(oriType);
            if (rule == null) {
                return entities;
            }
            //获取Csv数据
            List<List<String>> rows = readeCsv(csvFilePath);
            if (rows == null || rows.isEmpty()) {
                return entities;
            }
            // Only here does the result become non-null, so a non-null return means a rule matched
            // and the file had rows, even if matchContact then threw partway through.
            entities = new ArrayList<>();
            //根据规则匹配Csv数据
            matchContact(rule, rows, entities);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return entities;
    }


    /**
     * 根据规则匹配Csv数据,将Csv数据放入entities
     *
     * @param rule     读取Csv数据的规则
     * @param rows     原始Csv文件数据
     * @param entities Csv数据被转换成的实体类
     */
    public static void matchContact(EmailCsvMatchRule rule, List<List<String>> rows, List<EmailCsvEntity> entities) {
        // Nothing is done unless every argument is present, and entities is appended to, never
        // cleared.
        if (rule == null || rows == null || rows.isEmpty() || entities == null) {
            return;
        }
        EmailCsvEntity entity = null;
        String ruleString = null;
        // Each rule field holds a 1-based column number as text, so a rule value "3" reads
        // row.get(2). A blank rule value leaves that field unset, while a non-numeric value or a
        // column past the row's end throws and ends the loop, keeping the entities added so far.
        for (List<String> row : rows) {
            entity = new EmailCsvEntity();
            if (strNoEmpty(rule.getName())) {
                entity.setName(row.get(Integer.parseInt(rule.getName()) - 1));
            }
            if (strNoEmpty(rule.getPinyin())) {
                entity.setPinyin(row.get(Integer.parseInt(rule.getPinyin()) - 1));
            }
            ruleString = rule.getBirthday();
            // A birthday rule has the form column(pattern); for example "4(yyyy/MM/dd)" reads
            // column 4 and parses it with yyyy/MM/dd.
            if (strNoEmpty(ruleString) && ruleString.contains("(") && ruleString.contains(")")) {
                String colnum = ruleString.substring(0, ruleString.indexOf("("));
                String dateForm = ruleString.substring(ruleString.indexOf("(") + 1, ruleString.indexOf(")"));
                String dateStr = row.get(Integer.parseInt(colnum) - 1);
                // The cell's content overrides the configured pattern. Any dash forces yyyy-MM-dd,
                // no dash and no slash forces yyyyMMdd, and only slash-separated values use the
                // rule's pattern; for example "1990-05-12" is parsed as yyyy-MM-dd whatever the
                // rule says.
                if (dateStr.contains("-")) {
                    dateForm = "yyyy-MM-dd";
                } else if (!dateStr.contains("-") && !dateStr.contains("/")) {
                    dateForm = "yyyyMMdd";
                }

                // An empty cell gives a null birthday without trying to parse it.
                if (dateStr == null || dateStr.equals("")) {
                    entity.setBirthday(null);
                }
                else {
                    // A parse failure is logged and leaves birthday null, so one bad date does not
                    // stop the remaining rows.
                    try {
                        entity.setBirthday(new SimpleDateFormat(dateForm).parse(dateStr));
                    } catch (Exception exception) {
                        entity.setBirthday(null);
                        log.error(OriLog.logStack(exception));
                    }
                }
            }
            if (strNoEmpty(rule.getGender())) {
                entity.setGender(row.get(Integer.parseInt(rule.getGender()) - 1));
            }
            if (strNoEmpty(rule.getCompany())) {
                entity.setCompany(row.get(Integer.parseInt(rule.getCompany()) - 1));
            }
            if (strNoEmpty(rule.getPosition())) {
                entity.setPosition(row.get(Integer.parseInt(rule.getPosition()) - 1));
            }
            if (strNoEmpty(rule.getWorkAddress())) {
                entity.setWorkAddress(row.get(Integer.parseInt(rule.getWorkAddress()) - 1));
            }
            if (strNoEmpty(rule.getWorkPhone())) {
                entity.setWorkPhone(row.get(Integer.parseInt(rule.getWorkPhone()) - 1));
            }
            if (strNoEmpty(rule.getHomeAddress())) {
                entity.setHomeAddress(row.get(Integer.parseInt(rule.getHomeAddress()) - 1));
            }
            if (strNoEmpty(rule.getHomePhone())) {
                entity.setHomePhone(row.get(Integer.parseInt(rule.getHomePhone()) - 1));
            }
            if (strNoEmpty(rule.getMobilePhone())) {
                entity.setMobilePhone(row.get(Integer.parseInt(rule.getMobilePhone()) - 1));
            }
            if (strNoEmpty(rule.getPersonalEmail())) {
                // The personal email rule may list several columns separated by commas. For
                // example "5,6" joins the non-empty cells of columns 5 and 6 with a comma, so
                // "a@x" and "" give "a@x".
                ruleString = rule.getPersonalEmail().trim();
                if (ruleString.contains(",")) {
                    String[] indexs = ruleString.split(",");
                    StringBuffer str = new StringBuffer();
                    for (int i = 0; i < indexs.length; i++) {
                        String index = indexs[i];
                        if (row.get(Integer.parseInt(index) - 1) != null && !row.get(Integer.parseInt(index) - 1).equals("")) {
                            if (str.length() > 0) {
                                str.append(",");
                            }
                            str.append(row.get(Integer.parseInt(index) - 1));
                        }
                    }
                    entity.setPersonalEmail(str.toString());
                } else {
                    entity.setPersonalEmail(row.get(Integer.parseInt(rule.getPersonalEmail()) - 1));
                }
            }
            if (strNoEmpty(rule.getWorkEmail())) {
                entity.setWorkEmail(row.get(Integer.parseInt(rule.getWorkEmail()) - 1));
            }
            if (strNoEmpty(rule.getRemark())) {
                entity.setRemark(row.get(Integer.parseInt(rule.getRemark()) - 1));
            }
            // The entity is added even when every field stayed empty;
            // TransContactToIs.transContact drops such contacts later.
            entities.add(entity);
        }
    }


    /**
     * Whitespace-only strings count as empty, so a rule value of "  " turns that field off.
     */
    public static boolean strNoEmpty(String str) {
        if (str == null || str.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 创建Csv文件
     *
     * @param path
     */
    public static void createdCSVFile(String path) {
        // The file name is appended directly to path, so path must end with a separator: "D:/out/"
        // gives "D:/out/dordenia_address.csv". An existing file is overwritten.
        FileOutputStream out = null;
        try {
            // The file content is a localized string looked up by key and encoded as GBK before it
            // is written.
            String text = adapterUtil.getLocalString("Pips_ImportContact_CreateCsvFile");
            byte[] buff = new byte[0];
            buff = text.getBytes("GBK");

            out = new FileOutputStream(path + "dordenia_address.csv");

            out.write(buff, 0, buff.length);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        } finally {
            try {
                // A failure to close is logged on its own, so it does not replace an earlier write
                // error in the log.
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }
}
