/*
 * Caches images for message cards, keyed by the string form of each URL, and builds them on
 * demand. get wraps a new MessageImageSource in a ToolkitImage, stores it, and calls shrink so the
 * table stays at 50 entries or fewer. The source picks how to decode in getDecoder. File URLs use
 * the file decoder, and a BMP file that gets no decoder is re-encoded to JPEG. Other URLs are
 * fetched with a GET through the shared HTTP client. isBMP checks the header for both paths.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.framework.net.NetWorkManager;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

import sun.awt.image.FileImageSource;
import sun.awt.image.ImageDecoder;
import sun.awt.image.ToolkitImage;

/**
 * 消息图片加载器
 * 
 */
public class MessageIamgeLoader extends Hashtable<Object, Object> {

	/**
	 * Also used as the initial capacity passed to Hashtable.
	 */
	private final static int maxsize = 50; // 最大缓存尺度

	public MessageIamgeLoader() {
		super(maxsize);
		ChannelCache.setClassSingle(this);
	}

	/**
	 * obj must be a URL. A file URL that cannot become a URI leaves nothing cached and returns
	 * null.
	 */
	public synchronized Object get(Object obj) {
		Object cached = super.get(obj.toString());
		if (cached == null) {
			ToolkitImage toolkitImage = null;
			try {
				toolkitImage = new ToolkitImage(new MessageImageSource((URL) obj));
				if (toolkitImage != null) {
					this.put(obj.toString(), toolkitImage);
					this.shrink();
					cached = toolkitImage;
				}
			} catch (URISyntaxException e) {
				// 无法转换为文件路径时不缓存
			}

		}
		return cached;
	}

	/**
	 * 将缓存裁剪到最大数量
	 */
	public synchronized void shrink() {
		// With 53 entries, overflow is 3, so the loop removes the first three keys the iterator
		// yields. At 50 or fewer entries it removes none.
		int overflow = size() - maxsize;
		Iterator<Object> iterator = this.keySet().iterator();
		while (iterator.hasNext() && (overflow-- > 0)) {
			iterator.next();
			iterator.remove();
		}
	}

	private class MessageImageSource extends FileImageSource {

		private URL url;

		public MessageImageSource(URL url) throws URISyntaxException {
			// Non-file URLs get an empty path, so the superclass decoder is not used for them.
			// getDecoder fetches them over HTTP instead.
			super(url.getProtocol().equalsIgnoreCase("file") ? new File(url.toURI()).getAbsolutePath() : "");
			this.url = url;
		}

		protected ImageDecoder getDecoder() {

			if (url.getProtocol().equalsIgnoreCase("file")) {
				ImageDecoder decoder = super.getDecoder();
				if (decoder == null) {
					try {
						FileInputStream fileInputStream = new FileInputStream(new File(url.toURI()));
						// Only a BMP is converted: it is read with ImageIO, written as JPEG into
						// memory, and decoded from those bytes. Any exception leaves the decoder
						// null.
						if (MessageIamgeLoader.isBMP(fileInputStream)) {
							fileInputStream.close();
							BufferedImage image = ImageIO.read(new File(url.toURI()));
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							ImageIO.write(image, "jpg", outputStream);
							decoder = this.getDecoder(
									new ByteArrayInputStream(outputStream.toByteArray()));
							outputStream.close();
						} else {
							fileInputStream.close();
						}
					} catch (Exception e) {
					}
				}
				return decoder;
			} else {
				GetMethod getMethod = new GetMethod(url.toString());
				try {
					int status = NetWorkManager.getDefaultHttpClient().executeMethod(getMethod);
					if (status != HttpStatus.SC_OK) {
						return null;
					}
					// Responses declaring more than 20 MiB (20,971,520 bytes) are skipped.
					if (getMethod.getResponseContentLength() > (1024 * 1024 * 20)) {
						return null;
					}
					byte responseBody[] = getMethod.getResponseBody();
					ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBody);
					ImageDecoder decoder = this.getDecoder(inputStream);
					if (decoder == null) {
						if (MessageIamgeLoader.isBMP(inputStream)) {
							BufferedImage image = ImageIO.read(inputStream);
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							ImageIO.write(image, "jpg", outputStream);
							inputStream = new ByteArrayInputStream(outputStream.toByteArray());
							decoder = this.getDecoder(inputStream);
							outputStream.close();

						}
					}
					return decoder;
				} catch (Exception ex) {
					return null;
				}
			}
		}
	}

	private static boolean isBMP(InputStream inputStream) {
		if (!inputStream.markSupported()) {
			inputStream = new BufferedInputStream(inputStream);
		}

		try {
			// The mark lets the stream reset after reading eight header bytes, so a later decode
			// still starts at byte zero.
			inputStream.mark(8);

			int c1 = inputStream.read();
			int c2 = inputStream.read();
			inputStream.read();
			inputStream.read();
			inputStream.read();
			inputStream.read();
			int c7 = inputStream.read();
			int c8 = inputStream.read();

			inputStream.reset();
			inputStream.mark(-1);
			// Matches ASCII "BM" followed by zero bytes at positions 7 and 8, which lie in the BMP
			// header's reserved field.
			if ((c1 == 66) && (c2 == 77) && (c7 == 0) && (c8 == 0)) {
				return true;
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
}
