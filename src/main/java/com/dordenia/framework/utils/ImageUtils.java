/*
 * Static image helpers built on Java2D, ImageIO, Thumbnailator and metadata-extractor. Most
 * drawing methods paint the input into a fresh BufferedImage; zoomImage does the bilinear resize
 * that scaleImage and the square overload reuse. The format checks read only the first bytes
 * through readHead, which returns null for short, missing or unreadable files. getImageCreatedTime
 * and getOrientationDegree return null or 0 instead of throwing.
 */
package com.dordenia.framework.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;

/**
 * <p>
 * Description: [图片处理: 圆形头像、缩放、分割与拼接、旋转、缩略图, 以及JPG/HEIC格式与EXIF信息]
 * </p>
 */
public class ImageUtils {

	private static Logger logger = Logger.getLogger(ImageUtils.class);

	/**
	 * 描 述: [把图片缩放到 size x size 并裁成圆形(圆外透明)]
	 */
	public static BufferedImage cutCycleImage(BufferedImage image, int size) {
		// ARGB is needed so that the area outside the circle can be transparent.
		BufferedImage ret = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = ret.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The filled circle acts as the mask: with SrcIn set next, the image lands only where this
		// fill left alpha, so the antialiased edge stays soft. The order of fill, composite and
		// draw matters.
		g.fill(new Ellipse2D.Double(0, 0, size, size));
		g.setComposite(AlphaComposite.SrcIn);
		g.drawImage(image, 0, 0, size, size, null);
		g.dispose();
		return ret;
	}

	/**
	 * 描 述: [把图片缩放为 size x size]
	 */
	public static BufferedImage zoomImage(BufferedImage image, int size) {
		return zoomImage(image, size, size);
	}

	/**
	 * 描 述: [把图片缩放为 width x height(不保持比例)]
	 */
	public static BufferedImage zoomImage(BufferedImage image, int width, int height) {
		// Math.max(1, ...) keeps each side at least 1 pixel because BufferedImage rejects a zero
		// size; a width of 0 or below becomes 1.
		BufferedImage ret = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = ret.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, ret.getWidth(), ret.getHeight(), null);
		g.dispose();
		return ret;
	}

	/**
	 * 描 述: [保持比例把图片缩放到 width x height 之内]
	 */
	public static BufferedImage scaleImage(BufferedImage image, int width, int height) {
		// The smaller ratio makes both sides fit. For example, 800x600 into 200x200 gives
		// min(0.25, 0.333) = 0.25, which yields 200x150.
		double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		return zoomImage(image, (int) Math.round(image.getWidth() * scale), (int) Math.round(image.getHeight() * scale));
	}

	/**
	 * 描 述: [按行列把图片切成 rows x cols 块, 按行依次排列]
	 */
	public static BufferedImage[] splitImage(BufferedImage image, int rows, int cols) {
		// rows and cols must be positive. Integer division drops leftover pixels, so a 100x50
		// image split into 2 rows and 3 columns gives 33x25 tiles, and the last pixel column is in
		// no tile.
		int w = image.getWidth() / cols;
		int h = image.getHeight() / rows;
		BufferedImage[] parts = new BufferedImage[rows * cols];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Tiles come from getSubimage, so they share pixel data with the source, and
				// drawing on a tile changes the source. With 3 columns, row 1, column 2 goes to
				// parts[5].
				parts[r * cols + c] = image.getSubimage(c * w, r * h, w, h);
			}
		}
		return parts;
	}

	/**
	 * 描 述: [把按行排列的图片块拼成 rows x cols 的一张图, 每块取第一块的尺寸; 空块留空]
	 */
	public static BufferedImage mergeImage(BufferedImage[] parts, int rows, int cols) {
		// parts[0] must not be null; its size sets every cell, and other parts are stretched to
		// fit it.
		int w = parts[0].getWidth();
		int h = parts[0].getHeight();
		BufferedImage ret = new BufferedImage(w * cols, h * rows, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = ret.createGraphics();
		for (int i = 0; i < parts.length && i < rows * cols; i++) {
			if (parts[i] != null) {
				// Index i goes to column i % cols and row i / cols; with 3 columns, i=4 lands at
				// (w, h). Parts beyond rows*cols are ignored, and null or missing cells stay
				// transparent.
				g.drawImage(parts[i], (i % cols) * w, (i / cols) * h, w, h, null);
			}
		}
		g.dispose();
		return ret;
	}

	/**
	 * 描 述: [把图片顺时针旋转 degree 度; 不透明的图片仍不透明(可再存为JPG)]
	 */
	public static BufferedImage rotateImage(BufferedImage image, int degree) {
		double rad = Math.toRadians(degree);
		double sin = Math.abs(Math.sin(rad));
		double cos = Math.abs(Math.cos(rad));
		int w = image.getWidth();
		int h = image.getHeight();
		// The canvas is the bounding box of the rotated rectangle: 400x300 at 90 degrees gives
		// 300x400, and at 45 degrees it gives a square of round(700*0.7071)=495.
		int nw = (int) Math.round(w * cos + h * sin);
		int nh = (int) Math.round(h * cos + w * sin);
		// An opaque source gets an RGB canvas, so corners the turned image leaves uncovered are
		// black, not transparent.
		BufferedImage ret = new BufferedImage(nw, nh, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = ret.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		AffineTransform at = new AffineTransform();
		// The steps apply to the image in reverse order: move its center to the origin, rotate,
		// then move it to the canvas center. In Java2D's downward y axis, a positive angle turns
		// clockwise.
		at.translate(nw / 2.0, nh / 2.0);
		at.rotate(rad);
		at.translate(-w / 2.0, -h / 2.0);
		g.drawImage(image, at, null);
		g.dispose();
		return ret;
	}

	/**
	 * 描 述: [图片文件的缩略图; force为true时缩放为 width x height, 否则保持比例]
	 */
	public static BufferedImage thumbnailImage(File file, int width, int height, boolean force) throws Exception {
		// Thumbnailator reads the file itself, and any of its exceptions pass through to the
		// caller.
		return Thumbnails.of(file).size(width, height).keepAspectRatio(!force).asBufferedImage();
	}

	/**
	 * 描 述: [按扩展名判断是否JPG]
	 */
	public static boolean isJpgFormat(String ext) {
		return "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext);
	}

	/**
	 * 描 述: [按文件头判断是否JPG]
	 */
	public static boolean isJpgFormat(File file) {
		byte[] head = readHead(file, 3);
		// Masking with 0xff compares the bytes as unsigned; a file shorter than 3 bytes gives a
		// null head and false.
		return head != null && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff;
	}

	/**
	 * 描 述: [按扩展名判断是否HEIC/HEIF]
	 */
	public static boolean isHeicFormat(String ext) {
		return "heic".equalsIgnoreCase(ext) || "heif".equalsIgnoreCase(ext);
	}

	/**
	 * 描 述: [按文件头(ftyp品牌)判断是否HEIC/HEIF]
	 */
	public static boolean isHeicFormat(File file) {
		byte[] head = readHead(file, 12);
		// Bytes 4 to 7 must spell ftyp, and bytes 8 to 11 are the brand checked below; a file
		// shorter than 12 bytes returns false.
		if (head == null || !"ftyp".equals(new String(head, 4, 4))) {
			return false;
		}
		String brand = new String(head, 8, 4);
		return brand.equals("heic") || brand.equals("heix") || brand.equals("hevc") || brand.equals("hevx")
				|| brand.equals("mif1") || brand.equals("msf1");
	}

	/**
	 * 描 述: [照片的拍摄时间(EXIF), 没有时为null]
	 */
	public static Date getImageCreatedTime(File file) {
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(file);
			ExifSubIFDDirectory dir = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
			// A missing directory or any read failure gives null; failures are logged at info
			// level.
			return dir == null ? null : dir.getDateOriginal();
		} catch (Exception e) {
			logger.info(file + " has no exif time: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 描 述: [照片按EXIF方向需顺时针旋转的角度: 0、90、180或270]
	 */
	public static int getOrientationDegree(File file) {
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(file);
			ExifIFD0Directory dir = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
			if (dir == null || !dir.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
				return 0;
			}
			// EXIF orientation values 3, 6 and 8 map to 180, 90 and 270; any other value, a
			// missing tag or a read error gives 0.
			switch (dir.getInt(ExifIFD0Directory.TAG_ORIENTATION)) {
			case 3:
				return 180;
			case 6:
				return 90;
			case 8:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 描 述: [读取CMYK色彩的JPG(ImageIO不能直接转换), 按CMYK换算为RGB图片; 读不出时为null]
	 */
	public static BufferedImage createCMYKImage(String path) {
		File file = new File(path);
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				// readRaster returns raw samples without color conversion, which lets four-channel
				// data through; fewer than 4 bands is treated as not CMYK and returns null.
				Raster raster = reader.readRaster(0, null);
				if (raster.getNumBands() < 4) {
					return null;
				}
				// Photoshop (Adobe APP14) stores CMYK inverted.
				boolean inverted = hasAdobeMarker(file);
				int w = raster.getWidth();
				int h = raster.getHeight();
				BufferedImage ret = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				int[] px = new int[4];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						raster.getPixel(x, y, px);
						int c = inverted ? 255 - px[0] : px[0];
						int m = inverted ? 255 - px[1] : px[1];
						int ye = inverted ? 255 - px[2] : px[2];
						int k = inverted ? 255 - px[3] : px[3];
						// Each channel is (255 - C)(255 - K) / 255. Stored values 0, 255, 255, 0
						// give r=255, g=0, b=0 (red); when inverted, stored 255, 0, 0, 255 gives
						// the same red.
						int r = (255 - c) * (255 - k) / 255;
						int g = (255 - m) * (255 - k) / 255;
						int b = (255 - ye) * (255 - k) / 255;
						ret.setRGB(x, y, (r << 16) | (g << 8) | b);
					}
				}
				return ret;
			} finally {
				// The reader is disposed even on the early null return, and the stream is closed
				// by try-with-resources.
				reader.dispose();
			}
		} catch (Exception e) {
			logger.error("read cmyk image failed: " + path, e);
			return null;
		}
	}

	private static boolean hasAdobeMarker(File file) {
		// Scans at most the first 64 KiB; an empty file yields a zero-length head and returns
		// false.
		byte[] head = readHead(file, (int) Math.min(file.length(), 65536));
		if (head == null) {
			return false;
		}
		for (int i = 0; i + 8 < head.length; i++) {
			// Looks for bytes 0xFF 0xEE whose offsets 4 to 8 match the letters tested; the bound i
			// + 8 < length keeps every read inside the array.
			if ((head[i] & 0xff) == 0xff && (head[i + 1] & 0xff) == 0xee && head[i + 4] == 'A' && head[i + 5] == 'd'
					&& head[i + 6] == 'o' && head[i + 7] == 'b' && head[i + 8] == 'e') {
				return true;
			}
		}
		return false;
	}

	/**
	 * 描 述: [HEIC图片的元数据, 带旋转信息("Rotation_Degree": 顺时针角度, Long)]
	 */
	public static HeicMetadata getMetaDataForHeic(File file) throws Exception {
		HeicMetadata metadata = new HeicMetadata(ImageMetadataReader.readMetadata(file));
		// The orientation is read from the file a second time, and a failure there gives 0; only
		// the first readMetadata call can throw.
		metadata.getRotateInfoMap().put("Rotation_Degree", Long.valueOf(getOrientationDegree(file)));
		return metadata;
	}

	/**
	 * 描 述: [把旋转角度写入HEIC文件另存到target; 没有能写HEIC的库, 总是返回false(原文件不变)]
	 */
	public static boolean updateRotationMetaDataForHeic(File source, File target, HeicMetadata metadata, int degree) {
		logger.info("no HEIC writer: rotation " + degree + " of " + source + " is not written");
		return false;
	}

	/**
	 * HEIC元数据: metadata-extractor读出的目录加旋转信息
	 */
	public static class HeicMetadata {

		private final Metadata metadata;
		/**
		 * The getter hands out this live, unsynchronized HashMap, which is how getMetaDataForHeic
		 * adds Rotation_Degree.
		 */
		private final Map<String, Object> rotateInfoMap = new HashMap<String, Object>();

		public HeicMetadata(Metadata metadata) {
			this.metadata = metadata;
		}

		public Metadata getMetadata() {
			return metadata;
		}

		public Map<String, Object> getRotateInfoMap() {
			return rotateInfoMap;
		}
	}

	private static byte[] readHead(File file, int len) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] head = new byte[len];
			int n = in.readNBytes(head, 0, len);
			// readNBytes reads until it has len bytes or reaches end of file, so a shorter file
			// returns null rather than a partly filled array; any I/O error also gives null.
			return n == len ? head : null;
		} catch (Exception e) {
			return null;
		}
	}
}
