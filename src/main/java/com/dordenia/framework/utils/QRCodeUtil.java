/*
 * Turns text into a black-and-white QR image, optionally with a picture drawn over its centre, and
 * can save it as a JPEG. createQRCode encodes the text, paints each module as a pixel, then hands
 * the image to insertLogo, which draws the picture in place. encode calls createQRCode with the
 * default size and no picture.
 */
package com.dordenia.framework.utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * <p>
 * Description: [生成二维码图片, 可在中间放一个标志图]
 * </p>
 */
public class QRCodeUtil {

	/** 默认二维码尺寸 */
	private static final int QRCODE_SIZE = 300;

	/** 标志图的最大尺寸 */
	private static final int LOGO_SIZE = 60;

	/**
	 * 描 述: [生成 width x height 的二维码; logoPath不为空时在中间放标志图, needCompress时把标志图缩到最大尺寸之内]
	 */
	public static BufferedImage createQRCode(String content, String logoPath, boolean needCompress, int width, int height)
			throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Highest error correction, so the code can still be read with its centre covered.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A quiet zone of one module around the symbol.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		// Sized from the matrix, which can differ from the requested width and height.
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		// A missing path, or one that is not a file, is silently skipped.
		if (logoPath != null && new File(logoPath).isFile()) {
			insertLogo(image, logoPath, needCompress);
		}
		return image;
	}

	/**
	 * 描 述: [把内容的二维码存为 destPath 下的 fileName.jpg]
	 */
	public static void encode(String content, String destPath, String fileName, boolean needCompress) throws Exception {
		BufferedImage image = createQRCode(content, null, needCompress, QRCODE_SIZE, QRCODE_SIZE);
		File dir = new File(destPath);
		dir.mkdirs();
		ImageIO.write(image, "jpg", new File(dir, fileName + ".jpg"));
	}

	private static void insertLogo(BufferedImage image, String logoPath, boolean needCompress) throws Exception {
		Image logo = ImageIO.read(new File(logoPath));
		int w = logo.getWidth(null);
		int h = logo.getHeight(null);
		// Each side is capped on its own, so the aspect ratio is not kept: a 120x80 picture
		// becomes 60x60, and a 40x90 one becomes 40x60.
		if (needCompress && (w > LOGO_SIZE || h > LOGO_SIZE)) {
			w = Math.min(w, LOGO_SIZE);
			h = Math.min(h, LOGO_SIZE);
		}
		Graphics2D g = image.createGraphics();
		// Centres the picture: on a 300-pixel code with a 60-pixel picture, it starts at
		// (300-60)/2 = 120.
		g.drawImage(logo, (image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h, null);
		g.dispose();
	}
}
