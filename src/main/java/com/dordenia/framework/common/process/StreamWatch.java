/*
 * A thread that reads an InputStream line by line into a list until the stream ends. getOutput
 * waits for it to finish and returns a copy of the lines.
 */
package com.dordenia.framework.common.process;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description: [读取进程输出流的线程, 按行保存输出]
 * </p>
 */
public class StreamWatch extends Thread {

	private Logger logger = Logger.getLogger(StreamWatch.class);

	private InputStream is;

	private String type;

	/**
	 * Synchronized because the reader thread appends while callers copy.
	 */
	private List<String> output = Collections.synchronizedList(new ArrayList<String>());

	public StreamWatch(InputStream is, String type) {
		this.is = is;
		this.type = type;
		// Daemon, so a reader blocked on an endless stream does not keep the JVM alive.
		setDaemon(true);
	}

	public void run() {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = br.readLine()) != null) {
				output.add(line);
			}
		} catch (Exception e) {
			logger.error(type, e);
		}
	}

	/**
	 * 描 述: [等待读完, 返回输出的各行]
	 */
	public List<String> getOutput() {
		try {
			// Joining a thread that was never started returns at once and gives an empty list. On
			// interrupt the flag is restored and the lines read so far are returned.
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return new ArrayList<String>(output);
	}
}
