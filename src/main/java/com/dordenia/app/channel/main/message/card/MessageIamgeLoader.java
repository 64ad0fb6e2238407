/*
 * Caches images by the text of their URL and builds each missing one as a ToolkitImage over a
 * custom URL image source. get() looks up the key's toString(), creates and stores an image on a
 * miss, and then calls shrink() to keep at most 50 entries. The inner source changes only the
 * decoder lookup. When the stock lookup finds no decoder, it points the superclass at a new URL
 * through reflection and looks up a decoder again.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.util.ChannelAppFileUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;

import sun.awt.image.ImageDecoder;
import sun.awt.image.ToolkitImage;
import sun.awt.image.URLImageSource;

public class MessageIamgeLoader extends Hashtable<Object, Object> {
	public MessageIamgeLoader() {
		super(50);
		// Registers this instance with ChannelCache, so other code can reach this same cache.
		ChannelCache.setClassSingle(this);
	}

	@Override
	public synchronized Object get(Object key) {
		// Entries are stored under key.toString(), so a String and a URL with the same text share
		// one entry; on a miss the key is cast to URL, so any other key type that misses throws
		// ClassCastException.
		Object get = super.get(key.toString());
		if (get == null) {
			ToolkitImage image = new ToolkitImage(new MessageImageSource((URL) key));
			if (image != null) {
				put(key.toString(), image);
				// Trimming happens after the insert, so the entry just added is counted and may
				// itself be removed.
				shrink();
				return image;
			}
		}
		return get;
	}

	public synchronized void shrink() {
		// Example: with 53 entries ovr is 3 and three keys are removed in Hashtable iteration
		// order, which is neither insertion nor access order; at 50 or fewer entries the loop body
		// never runs.
		int ovr = size() - 50;
		Iterator<?> it = keySet().iterator();
		while (it.hasNext() && (ovr-- > 0)) {
			it.next();
			it.remove();
		}
	}

	private class MessageImageSource extends URLImageSource {
		private URL url;

		public MessageImageSource(URL url) {
			super(url);
			this.url = url;
		}

		@Override
		protected ImageDecoder getDecoder() {
			ImageDecoder decoder = super.getDecoder();
			// Retry only when the stock lookup found no decoder. An https URL is retried over https,
			// and a URL ending in "bmp" (case-sensitive) is converted to a temporary jpg file and
			// loaded from there.
			if (decoder == null) {
				URL newUrl = null;
				if (url.getProtocol() != null && url.getProtocol().equalsIgnoreCase("https")) { // https协议
					try {
						newUrl = new URL(url.toString().replaceFirst(url.getProtocol(), "https"));
					} catch (Exception ex) {
						return null;
					}
				} else if (url.toString().endsWith("bmp")) { // bmp文件，转成jpg
					InputStream openStream = null;
					try {
						openStream = url.openStream();
						// The BMP is decoded with ImageIO and written as JPEG to a temporary path
						// with ".jpg" appended; that local file's URL becomes the new source.
						String newFile = ChannelAppFileUtil.getTempFilePath() + ".jpg";
						BufferedImage read = ImageIO.read(openStream);
						ImageIO.write(read, "jpg", new File(newFile));
						newUrl = new File(newFile).toURI().toURL();
					} catch (Exception e) {
						return null;
					} finally {
						if (openStream != null) {
							try {
								openStream.close();
							} catch (IOException e1) {
							}
						}
					}
				}

				if (newUrl != null) {
					try {
						// url and conn are fields of URLImageSource, not of this class, so
						// reflection is the only way to change them. Resetting conn keeps the
						// second super.getDecoder() call from reusing the connection of the old
						// URL.
						Field field = URLImageSource.class.getDeclaredField("url");
						field.setAccessible(true);
						field.set(this, newUrl);
						
						field = URLImageSource.class.getDeclaredField("conn");
						field.setAccessible(true);
						field.set(this, null);

						decoder = super.getDecoder();
					} catch (Exception e) {
						return null;
					}
				}
			}

			return decoder;
		}

	}
}
