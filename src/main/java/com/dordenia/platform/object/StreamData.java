/*
 * Wraps a binary payload as a javax.activation DataSource and keeps it as an in-memory byte array,
 * an open input stream, or a temporary file. Payloads up to maxfilesize are buffered whole into
 * data. Larger ones stay on a stream that getData reads in chunks, with current_location tracking
 * progress and hasNextData reporting whether any bytes remain. writeToFile drives that loop to
 * copy everything to disk. close releases the stream and deletes any tempfile, and finalize also
 * calls close.
 */
package com.dordenia.platform.object;

import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.net.URI;

import javax.activation.DataSource;

import org.apache.log4j.Logger;

public class StreamData implements DataSource {
	Logger log = OriLog.getLogger(this.getClass());
	private String _filename = null;
	private byte[] data = new byte[0];
	private InputStream in = null;
	/**
	 * In the stream constructor this comes from available(), the count readable without blocking,
	 * which need not be the full length; setFilesize can replace it.
	 */
	private long filesize = 0;
	private long current_location = 0;
	private String tempfile = null;

	/**
	 * 10*1024*1024 = 10,485,760 bytes sets the limit for in-memory buffering and the minimum size
	 * of each streamed chunk; each read uses a 1 MiB buffer.
	 */
	private long maxfilesize =10*1024*1024;
	private int maxbuffersize = 1024*1024;

	/**
	 * If no stream is given but a filename is, that file is opened.
	 */
	public StreamData(InputStream _in,String filename) throws Exception {
		_filename = filename;
		in =_in; 
		if (in == null && filename != null && filename.length()>0)			
			in  = new FileInputStream(_filename);	
		if (in != null)
			filesize = in.available();
	}
	public void setFilesize(long size) {
		filesize = size;
	}
	/**
	 * Joins several input streams into one payload and picks a path by the declared size. When
	 * size is at most the limit, the streams are concatenated into memory. Over the limit with one
	 * stream, it is buffered if its available count fits and otherwise kept open as-is. Over the
	 * limit with several streams, they are copied into a new temp file under Utils.TEMP_DIR, which
	 * is then reopened. Each stream consumed is closed and its array slot set to null.
	 */
	public StreamData(String filename,long size,InputStream[] _ins){
		OutputStream fout = null;
		_filename = filename;		
		if (_ins!=null && _ins.length > 0) {
		try {
			filesize = size;
			if (size <= maxfilesize)
				fout = new ByteArrayOutputStream();
			else if (_ins.length == 1) {
				// In this branch the given path becomes tempfile, so a later close() deletes the
				// file at that path.
				tempfile = filename;
				filename = null;
				if (_ins[0].available() <= maxfilesize) {
					fout = new ByteArrayOutputStream();
					writeOutputStream(fout,_ins[0],false);
					_ins[0].close();
					_ins[0] = null;
					in = null;
					data = ((ByteArrayOutputStream)fout).toByteArray();
					fout.close();
					current_location = filesize;
					log.debug("read total bytes  is " + data.length );
					return;
				}else {
					in = _ins[0];
					filesize = in.available();
					return;					
				}
			}else{
				tempfile = Utils.TEMP_DIR+new ObjectId().toStringMongod()+".tmp";
				_filename = tempfile;
				fout = new FileOutputStream(tempfile);
			}
			int totalsize = 0;
			for (int i=0; i < _ins.length;i++){
				if (_ins[i] != null) {
					totalsize += writeOutputStream(fout,_ins[i],false);
					_ins[i].close();
					_ins[i] = null;
				}	
			}	
			log.debug("read total bytes  is " +totalsize  );	
			// The declared size, not the bytes actually read, decides how to finish, matching the
			// sink chosen above.
			if (size <= maxfilesize) {
				data = ((ByteArrayOutputStream)fout).toByteArray();;
				fout.close();
				current_location = filesize;
			} else {
				fout.flush();
				fout.close();
				in = new FileInputStream(tempfile);
				filesize = in.available();
			}
			// Setting fout to null stops the finally block from closing it a second time; after an
			// exception, finally closes the partly written sink.
			fout = null;
		} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch(Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
		}
	}
	public StreamData(String filename) throws Exception {
		this(null,filename);
	}
	public void setFilename(String filename) {
		if (_filename == null || _filename.length() == 0)
			_filename = filename;
	}
	public String getFilename() {
		return _filename;
	}
	/**
	 * Buffered data yields a fresh ByteArrayInputStream on every call. Otherwise the open stream
	 * is reused only while its available count still equals filesize; if not, it is closed and
	 * tempfile or _filename is reopened from the start with current_location reset. The result is
	 * null when nothing can be opened.
	 */
	public InputStream getInputStream() {
		if (data.length > 0)
			return new ByteArrayInputStream(data);
		try {
			if (in != null) {
				if (in.available() == filesize)
					return in;
				else {
					in.close();
					in = null;
				}
			}
			if (tempfile != null && tempfile.length() > 0) {
				in = new FileInputStream(tempfile);
				current_location = 0;
			} else if (_filename != null && _filename.length()>0) {
				in  = new FileInputStream(_filename);
				current_location = 0;
			}
		} catch(Exception ee){
			log.error(OriLog.logStack(ee));
		}
		return in;
	}
	public long getFileSize() {
		return filesize;
	}
	protected void finalize(){
		try {
		  super.finalize();
		  this.close();
		} catch (Throwable ex) {
		}
	}
	/**
	 * Buffered data is kept, so getData still returns it after close.
	 */
	public void close() {
		if (in != null)
		try {
			in.close();
			in = null;
		} catch (IOException ex) {
		}
		if (tempfile != null) {
			deleteFile(tempfile);
			tempfile = null;
		}
	}
	public boolean hasNextData() {
		if (current_location < filesize)
			return true;
		return false;
	}
	/**
	 * Cached data is returned first. When filesize is within the limit, the whole stream is read
	 * into data and closed. Otherwise each call returns the next chunk without caching it: for a
	 * 25 MiB file with full reads, the chunks are 10, 10 and 5 MiB, current_location goes 10, 20,
	 * 25 MiB, and the stream is closed after the third chunk.
	 */
	public byte[] getData() {		
		if (data.length > 0)
			return data;   	
		try {
		if (in == null)
			return new byte[0];
		data = new byte[0];	
		if (filesize <= maxfilesize) {
			ByteArrayOutputStream fout = new ByteArrayOutputStream();
			long ret = writeOutputStream(fout, in,false);
			fout.close();
			in.close();
			in = null;
			// A negative count means the copy failed, so null is returned.
			if (ret < 0)
				return null;
			data = fout.toByteArray();
			current_location = filesize;
			log.debug("read total bytes  is " + data.length);
		} else if (current_location < filesize) {
			ByteArrayOutputStream fout = new ByteArrayOutputStream();
			long ret = writeOutputStream(fout, in,true);
			fout.close();
			if (ret < 0) {
				in.close();
				in = null;
				return null;
			}
			current_location += ret;
			byte[] data1 = fout.toByteArray();
			log.debug("read next bytes  is " + data1.length);
			if (current_location >= filesize) {
				in.close();
				in = null;
			}
			return data1;
		}
		} catch (IOException ex) {
			log.error(OriLog.logStack(ex));
		}
		return data;
	}
	/**
	 * Reads bytes up to the next '\n' and drops it; a '\r' is kept. Needs an open stream.
	 * "ab\n\ncd" gives "ab", then an empty array, then "cd"; only the next call, which finds the
	 * stream at its end, closes the stream, deletes any tempfile and returns empty. An empty array
	 * alone therefore does not mean the end.
	 */
	public byte[] getLineData() {
		byte[] data1 =new byte[0];
		try {
			ByteArrayOutputStream fout = new ByteArrayOutputStream();
			long ret = writeOutputStreamByLine(fout, in);
			fout.close();
			if (ret < 0) {
				in.close();
				in = null;
				this.close();
			}
			data1 = fout.toByteArray();
			log.debug("read  one line bytes  is " + data1.length);
		} catch (IOException ex) {
			log.error(OriLog.logStack(ex));
		} 
		return data1;
	}
	/**
	 * Returns the number of bytes copied. In chunked mode it stops once at least maxfilesize bytes
	 * have been copied. Any Throwable, OutOfMemoryError included, logs heap usage in MiB, requests
	 * a garbage collection, and returns -1.
	 */
	private long writeOutputStream(OutputStream fout,InputStream fin,boolean flag) throws IOException {
		long totalbytes = 0;
		if (fin == null)
			return totalbytes;
		try{
			byte[] data1 = new byte[maxbuffersize];
			int ret = fin.read(data1);
			while (ret != -1) {
				totalbytes += ret;
				fout.write(data1, 0, ret);
				// in chunked mode, stop once a full chunk has been copied
				if (flag && totalbytes >= maxfilesize )
					return totalbytes;
				ret = fin.read(data1);
			}
		} catch (Throwable ex) {	
			MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
			MemoryUsage heap = mem.getHeapMemoryUsage();
			int m = 1024*1024;
			log.info("Heap committed:"+heap.getCommitted()/m + " init:" + heap.getInit()/m+" max:"+heap.getMax()/m+" used:"+heap.getUsed()/m);
			System.gc();
			log.error(OriLog.logStack(ex));	
			totalbytes = -1;
		}
		return totalbytes;
	}
	private long writeOutputStreamByLine(OutputStream fout,InputStream fin) throws IOException {
		long totalbytes = 0;
		int ch;
		while((ch = fin.read())!=-1){    
			if(ch=='\n'){
				break;    
			}
    		fout.write(ch); 
			totalbytes++;
		}
		if (ch == -1 && totalbytes == 0)
			return -1;
		return totalbytes;
	}
	/**
	 * A "file:" name is parsed as a URI; any other name has its parent directories created. The
	 * target is opened with append off, so it is truncated.
	 */
	public void writeToFile(String filename) throws Exception {
		byte[] data1 = getData();
		File f = null;
		if (filename != null && filename.startsWith("file:"))
			f = new File(new URI(filename));
		else {
			f = new File(filename);
			File path = new File(new File(f.getAbsolutePath()).getParent());
			if (!path.exists() || !path.isDirectory())
				path.mkdirs();
		}
		FileOutputStream fout = new FileOutputStream(f,false);
		int size = 0;
		try {
		// Streamed chunks are written while bytes remain; the final chunk leaves hasNextData
		// false, and the write below handles it. Fully buffered data also goes there, because
		// current_location already equals filesize.
		while (hasNextData() && data1.length > 0) {
			fout.write(data1);
			size += data1.length;
			data1 = getData();
		}
		if (data1.length > 0) {
			fout.write(data1);
			size += data1.length;
		}
		fout.flush();
		} finally {
		fout.close();
		}
		log.debug("write total bytes  is " + size + " to " + filename );
	}

	/**
	 * The payload is read-only here, so no output stream is offered.
	 */
	public OutputStream getOutputStream() throws IOException {
		return null;
	}
	public String getContentType() {
		return "application/octet-stream;";
	}
	/**
	 * Returns the last path component, or "" when no name is set.
	 */
	public String getName() {
		if (_filename != null && _filename.length() > 0) {
			File f = new File(_filename);
			return f.getName();
		}
		else
			return "";
	}
	public void deleteFile(String filename) {
		if (filename == null)
			return;
		log.debug("delete file "+filename);
		File f = new File(filename);
		f.delete();
	}
}
