/*
 * Encrypts and decrypts with a DES key built from a string, for byte arrays, typed values and
 * streams. encrypt writes a value as "type:text" before encryption, and decrypt splits off that
 * prefix to rebuild the value through ObjectUtils.ConvertString. The array and value methods
 * return their input unchanged on any failure, whereas the stream methods throw a RuntimeException
 * and close both streams.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.util.log.OriLog;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;

public class SecurityDES {
	private Key key;

  public SecurityDES(String Key){
	  super();
	  getKey(Key);
  }

  /**
   * The random source is seeded with the string's bytes before the generator uses it, and the new
   * key replaces any key held before. A failure becomes a RuntimeException.
   */
  public void getKey(String strKey) {
    try {
      KeyGenerator _generator = KeyGenerator.getInstance("DES");
      SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
      random.setSeed(strKey.getBytes());
      _generator.init(random);
      this.key = _generator.generateKey();
      _generator = null;
    } catch (Exception e) {
      throw new RuntimeException("Error initializing SqlMap class. Cause: " +
                                 e);
    }
  }

  public Object decrypt(byte[] data) {
    try {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] datas = cipher.doFinal(data);
        // new String here and getBytes in encrypt both use the platform default charset, so both
        // sides need the same charset.
        String newval=new String(datas);//类型放入
        // The type ends at the first colon, so "x:a:b" gives type "x" and text "a:b". With no
        // colon, or a colon at index 0, the whole text is converted as a string.
        int idx=newval.indexOf(":");
        String type="string";
        if(idx>0){
        	type=newval.substring(0,idx);
            newval=newval.substring(idx+1);
        }
	    return ObjectUtils.ConvertString("", newval, type);
    } catch (Exception e) {
    	// On failure, the result is the input array itself rather than a converted value.
    	return data;
    }
  }
  
  public byte[] decryptByte(byte[] data) {
	    try {
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.DECRYPT_MODE, key);
		    return cipher.doFinal(data);
	    } catch (Exception e) {
	    	return data;
	    }
	  }

  public byte[] encryptByte(byte[] data) {
	    try {
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        byte[] datas = cipher.doFinal(data);
	        OriLog.getLogger(getClass()).debug("======>old binary size = "+data.length+",new  binary size="+datas.length);
		    return datas;
	    } catch (Exception e) {
	    	return data;
	    }
	  }
  public Object encrypt(Object data)  {
    try {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Binary values are stored as Utils.binaryToString text and dates in Utils.getSDF format,
        // and that text is what decrypt converts back.
        String type=ObjectUtils.getType(data);
        String newval=type+":";
        if(type.equals("binary"))
          newval+=Utils.binaryToString((byte[])data);
        else
          if(type.equals("datetime"))
            newval+=Utils.getSDF().format((Date)data);
          else
            newval+=data.toString();
        return cipher.doFinal(newval.getBytes());
    } catch (Exception e) {
      return data;
    }
  }
  
  ///负责加密文件流,采用流方式
  public void encryptStream(InputStream is,OutputStream out){
	    try {
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        CipherInputStream cis=new CipherInputStream(is,cipher);
	        byte[] buffer = new byte[1024];
	        // size only feeds the log line. Copying continues until the cipher stream reports no
	        // more bytes.
	        int r,size=is.available(),total=0;
	        while ((r = cis.read(buffer)) > 0) {
	        	total+=r;
	           out.write(buffer, 0, r);
	        }
	        OriLog.getLogger(getClass()).debug("======>old file size = "+size+",new file size="+total);

	        cis.close();
	        is.close();
	        out.close();
	    } catch (Exception e) {
	        throw new RuntimeException("Error encrypting stream. Cause: " + e, e);
	    } finally {
	        // Streams already closed in the try are closed again here, and closeQuietly swallows
	        // any error from that second close.
	        closeQuietly(is);
	        closeQuietly(out);
	    }
  }
  
  ///负责解密文件流,采用流方式
  public void decryptStream(InputStream is,OutputStream out){
	    try {
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.DECRYPT_MODE, key);
	        CipherOutputStream cos=new CipherOutputStream(out,cipher);
	        byte[] buffer = new byte[1024];
	        int r;
	        while ((r = is.read(buffer)) >= 0) {
	          cos.write(buffer, 0, r);
	        }
	        // Closing cos finishes the cipher and writes its last block, so without this close the
	        // tail of the plaintext is lost.
	        cos.close();
	        out.close();
	        is.close();
	    } catch (Exception e) {
	        throw new RuntimeException("Error decrypting stream. Cause: " + e, e);
	    } finally {
	        closeQuietly(is);
	        closeQuietly(out);
	    }
  }

  private static void closeQuietly(Closeable c) {
    if (c == null)
      return;
    try {
      c.close();
    } catch (Exception e) {
    }
  }
}
