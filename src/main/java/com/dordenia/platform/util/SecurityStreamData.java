/*
 * Read-only DataSource over a stream or a named file that loads the content into memory. Content
 * up to maxfilesize is read once by getData and cached in data. Larger content comes back in
 * chunks over repeated getData calls, with current_location and hasNextData tracking progress
 * against filesize. getInputStream serves the cached bytes, the unread stream or a reopened file,
 * and close releases the stream and deletes any temp file.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import javax.activation.DataSource;

import org.apache.log4j.Logger;

public class SecurityStreamData implements DataSource {
    Logger log= OriLog.getLogger(getClass());
    private String _filename=null;//文件名
    private byte[] data = new byte[0];
    private InputStream in = null;
    private long filesize = 0;
    private long current_location = 0;
    private String tempfile = null;
    private long maxfilesize =1024*1024*10;//10M
    private int maxbuffersize =1024*1024;//1M

    /**
     * When no stream is given, the named file is opened. filesize comes from available() at this
     * point and serves as the total length afterwards.
     */
    public SecurityStreamData(InputStream _in,String filename) throws Exception{
        _filename = filename;
        in=_in;
        if (in == null && filename != null && filename.length()>0) {
            in = new FileInputStream(_filename);
        }
       if (in != null)
            filesize = in.available();
    }

    public InputStream getInputStream() {	
    	if(data.length>0)
    		return new ByteArrayInputStream(data);
    	try{
	 	  if(in!=null){
	         // A stream whose available() still equals filesize counts as unread and is returned
	         // as is. A partly read stream is closed and reopened from tempfile if set, otherwise
	         // from the file name, resetting progress. If neither exists, the result is null.
	         if (in.available() == filesize) {
	               return in;
	        }
	    	  in.close();
	    	  in = null;
    	}
	    if (tempfile != null && tempfile.length() > 0) {
	        in = new FileInputStream(tempfile);
	        current_location = 0;
	    } else {
	       if (_filename != null && _filename.length() > 0) {
	           in = new FileInputStream(_filename);
	           current_location = 0;
	      }
	    }
      }catch(Exception exx){
    	log.error(OriLog.logStack(exx));
      }

      return in;
     }

     protected void finalize() {
        try {
            super.finalize();
            close();
        } catch (Throwable ex) {
         }
     }

    public void close() {
        if (in != null) {
            try {
                in.close();
                in = null;
            }
            catch (IOException ex) {
            }
        }
        if (tempfile != null) {
            deleteFile(tempfile);
            tempfile = null;
        }
    }

    public boolean hasNextData() {
        if (current_location < filesize) {
            return true;
        }
        return false;
    }

    /**
     * 获取文件字节数据，超过maxfilesize时分块读取
     * @return byte[]
     */
    public byte[] getData() {
    	if(data.length>0)
    		return data;
      try {
        if (in == null)
        	return new byte[0];
        data = new byte[0];
        if(filesize<=maxfilesize){
        	ByteArrayOutputStream fout = new ByteArrayOutputStream();
            long ret = writeOutputStream(fout, in, false);
            fout.close();
            in.close();
            in = null;
            // On a failed read, the stream is already closed and null is returned.
            if (ret < 0)//读取失败
                return null;
            data = fout.toByteArray();
            current_location = filesize;
            log.debug("read total bytes  is "+data.length);
        }else{
	        // Each call reads 1MB buffers until at least maxfilesize bytes are gathered. A 25MB
	        // file read in full buffers gives chunks of 10, 10 and 5MB, after which the stream
	        // closes and hasNextData is false. Chunks are not cached because the local data array
	        // shadows the field.
	        if (current_location < filesize) {
	        	ByteArrayOutputStream fout = new ByteArrayOutputStream();
	            long ret = writeOutputStream(fout, in, true);
	            fout.close();
	
	            if (ret < 0) //读取失败
	            {
	                in.close();
	                in = null;
	                return null;
	            }
	            current_location += ret;
	            byte data[]=fout.toByteArray();
	            log.debug("read next bytes  is "+data.length);
	            if (current_location >= filesize) {
	              in.close();
	              in = null;
	            }
	            return data;
	        }
        }
      }
      catch (IOException ex) {
    	log.error(OriLog.logStack(ex));
      }
      return data;
    }

    private long writeOutputStream(OutputStream fout, InputStream fin,boolean flag) throws
        IOException {
    	long totalbytes = 0, ret = 0;
      if (fin == null)
        return totalbytes;
      try {
        // The buffer is allocated inside the try, so running out of memory here is also caught.
        // Heap figures in MB are logged, a collection is requested, and -1 is returned.
        byte[] data = new byte[maxbuffersize];
        ret = fin.read(data);
        while (ret != -1) {
	      totalbytes += ret;
	      fout.write(data, 0, (int) ret);
            if(flag&&totalbytes>=maxfilesize)
            	break;
            ret = fin.read(data);
        }
      }catch(Throwable ex){
      	  MemoryMXBean mem=ManagementFactory.getMemoryMXBean();
      	  MemoryUsage heap=mem.getHeapMemoryUsage();
      	  int m=1024*1024;
      	  log.info("Heap committed:"+heap.getCommitted()/m+" init:"+heap.getInit()/m+" max:"+heap.getMax()/m+" used:"+heap.getUsed()/m);
      	  System.gc();
      	  log.error(OriLog.logStack(ex));
      	  totalbytes=-1;
      }
      return totalbytes;
    }


    /**
     * Writing is not supported.
     */
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    public String getContentType() {
        return "application/octet-stream;";
    }

    public String getName() {
        if (_filename != null && _filename.length()>0) {
            File f = new File(_filename);
            return f.getName();
        }
        return "";
    }

    public void deleteFile(String filename) {
        if (filename == null) {
            return;
        }
        log.debug("delete file " + filename);
        File f = new File(filename);
        // The result of delete is ignored, so a file that cannot be removed stays without notice.
        f.delete();
    }


}
