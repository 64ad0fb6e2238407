/*
 * Static helpers for the data store: global ids, timestamp text to and from Date, boolean-int
 * mapping, SHA-256 hex hashing, escaping of SQL literals and LIKE patterns, and readable byte
 * sizes. The methods are independent of one another with three exceptions. sqlEscapeLikeSelect
 * escapes with '/' to match SQL_ESCAPE. encryptStrBySHA256 clones the lazily built shared
 * messageDigest. The size constants set the thresholds in byteCountToDisplaySize.
 */
package com.dordenia.framework.datastore.util;

import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.security.MessageDigest;
import java.util.Date;

public class DataStoreUtil {
  /**
   * Escape clause to append after a LIKE pattern built by sqlEscapeLikeSelect; it declares '/' as
   * the escape character.
   */
  public static String SQL_ESCAPE = " escape '/' ";
  /**
   * Prototype digest created on the first hash call and then only cloned, never updated directly.
   */
  private static MessageDigest messageDigest;
  private static String encName = "SHA-256";
  /**
   * 2^30, 2^20 and 2^10 bytes; these are the unit thresholds used by byteCountToDisplaySize.
   */
  public static final long sizeOfGb = 1073741824L;
  public static final long sizeOfMb = 1048576L;
  public static final long sizeOfKb = 1024L;


  public static String createGlobalID() {
    return new ObjectId().toStringMongod();
  }

  public static Date getDateFromString(String dateStr) {
    if (dateStr == null || dateStr.isEmpty()) return null;
    String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    // A string with no dot is parsed without milliseconds; any dot selects the millisecond
    // pattern.
    if (dateStr.lastIndexOf(".") < 0) {
      dateFormat = "yyyy-MM-dd HH:mm:ss";
    }
    return OriDate.getDate(dateStr, dateFormat);
  }

  public static String getStringFromDate(Date date) {
    if (date == null) {
      return null;
    }
    // Milliseconds are written, so getDateFromString picks its millisecond pattern for this
    // output.
    return OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss.SSS");
  }

  public static boolean getBooleanFromInt(int num) {
    // Any nonzero value, negatives included, maps to true; only 0 and 1 survive a round trip
    // through getIntFromBoolean.
    return (num != 0);
  }

  public static int getIntFromBoolean(boolean bo) {
    return bo ? 1 : 0;
  }

  public static String encryptStrBySHA256(String str) {
    MessageDigest md = null;
    try {
      if (messageDigest == null) messageDigest = MessageDigest.getInstance(encName);
      // Cloning gives each call its own digest state, so one call's update never mixes into
      // another's hash.
      md = (MessageDigest) messageDigest.clone();
      // getBytes uses the platform default charset, so the hash of non-ASCII text depends on that
      // setting.
      md.update(str.getBytes());
      byte[] digest = md.digest();
      return DataStoreUtil.bytes2Hex(digest);
    } catch (Exception ex) {
      // Any failure, including a null str, is logged, and the method returns an empty string
      // instead of a hex digest.
      OriLog.getLogger(DataStoreUtil.class).error(OriLog.logStack(ex));
    }
    return "";
  }

  private static String bytes2Hex(byte[] bts) {
    String des = "";
    String tmp = null;
    for (int i = 0; i < bts.length; i++) {
      // Masking with 0xFF maps a negative byte to 0-255, e.g. -1 gives ff; single digits are
      // padded, so 0x0A gives 0a and a 32-byte digest gives 64 characters.
      tmp = (Integer.toHexString(bts[i] & 0xFF));
      if (tmp.length() == 1) {
        des += "0";
      }
      des += tmp;
    }
    return des;
  }

  public static String sqlEscapeSingleQuote(String keyWord) {
    if (keyWord == null) return null;
    // Blank input comes back unchanged; otherwise each quote is doubled, e.g. it's becomes it''s.
    if (keyWord.trim().isEmpty()) return keyWord;
    keyWord = keyWord.replace("'", "''");
    return keyWord;
  }

  public static String sqlEscapeLikeSelect(String keyWord) {
    if (keyWord == null) return null;
    if (keyWord.trim().isEmpty()) return keyWord;

    // The slash is doubled first; doing it later would double the slashes added for the other
    // characters. Example: 50%_a becomes 50/%/_a.
    keyWord = keyWord.replace("/", "//");
    keyWord = keyWord.replace("'", "''");
    keyWord = keyWord.replace("[", "/[");
    keyWord = keyWord.replace("]", "/]");
    keyWord = keyWord.replace("%", "/%");
    keyWord = keyWord.replace("&", "/&");
    keyWord = keyWord.replace("_", "/_");
    keyWord = keyWord.replace("(", "/(");
    keyWord = keyWord.replace(")", "/)");
    return keyWord;
  }

  /**
   * convert byte count to user friendly size
   */
  public static String byteCountToDisplaySize(long sizeofByte) {
    String ret = "0B";
    try {
      // 0 gives 0B; any count up to 1024, negatives included, gives 1KB.
      if (sizeofByte == 0) {
        ret = "0B";
      } else if (sizeofByte <= DataStoreUtil.sizeOfKb) {
        ret = "1KB";
      } else if (sizeofByte < DataStoreUtil.sizeOfMb) {
        // One decimal with a trailing .0 dropped: 1536 gives 1.5KB and 2048 gives 2KB.
        double kb = sizeofByte  / (double) DataStoreUtil.sizeOfKb;
        String tmpRet = String.format("%.1f", kb);
        if (tmpRet.endsWith(".0")) {
          tmpRet = tmpRet.substring(0, tmpRet.indexOf("."));
        }
        ret = tmpRet + "KB";
      } else if (sizeofByte < DataStoreUtil.sizeOfGb) {
        double mb = sizeofByte / (double) DataStoreUtil.sizeOfMb;
        String tmpRet = String.format("%.1f", mb);
        if (tmpRet.endsWith(".0")) {
          tmpRet = tmpRet.substring(0, tmpRet.indexOf("."));
        }
        ret = tmpRet + "MB";
      } else {
        // Two decimals; .00 is cut to the integer and one trailing 0 is removed: 2^31 gives 2GB,
        // 1.5 GiB gives 1.5GB, 1.25 GiB stays 1.25GB.
        double gb = sizeofByte / (double) DataStoreUtil.sizeOfGb;
        String tmpRet = String.format("%.2f", gb);
        if (tmpRet.endsWith(".00")) {
          tmpRet = tmpRet.substring(0, tmpRet.indexOf("."));
        } else if (tmpRet.endsWith("0")) {
          tmpRet = tmpRet.substring(0, tmpRet.length() - 1);
        }
        ret = tmpRet + "GB";
      }
    } catch (Exception ex) {
      OriLog.getLogger(DataStoreUtil.class).error(OriLog.logStack(ex));
    }
    return ret;
  }
}
