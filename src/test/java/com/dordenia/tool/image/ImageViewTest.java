/*
 * Drives ImageModel and ImagePane against JPEG and PNG files made in a JUnit temp directory. photo
 * builds a JPEG that carries EXIF orientation 6 and a camera name. The tests open it, check the
 * EXIF turn, rotate it on the Swing event thread, and read the written file back with ImageIO and
 * Sanselan. Every pane call runs inside invokeAndWait and hands its results out through arrays.
 */
package com.dordenia.tool.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TiffTagConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The image tool turns a photo by its EXIF orientation, zooms, rotates it and writes the
 * turned picture back with its EXIF kept; a file that is no image is refused.
 */
class ImageViewTest {

	@TempDir
	Path dir;

	/** A 40 x 20 JPEG whose EXIF names its camera and says "turn 90 degrees clockwise to view" (orientation 6). */
	private File photo() throws Exception {
		File plain = dir.resolve("plain.jpg").toFile();
		// The blank 40 x 20 picture is first written without EXIF; the rewriter below copies its
		// image data into photo.jpg with the new EXIF set added.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", plain);
		TiffOutputSet exif = new TiffOutputSet();
		TiffOutputDirectory root = exif.getOrCreateRootDirectory();
		root.add(TiffOutputField.create(TiffTagConstants.TIFF_TAG_ORIENTATION, exif.byteOrder, Integer.valueOf(6)));
		root.add(TiffOutputField.create(TiffTagConstants.TIFF_TAG_MAKE, exif.byteOrder, "TestCam"));
		File photo = dir.resolve("photo.jpg").toFile();
		// try-with-resources closes and flushes the buffered stream before any test reads the file
		// back.
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(photo))) {
			new ExifRewriter().updateExifMetadataLossless(plain, os, exif);
		}
		return photo;
	}

	@Test
	void photoIsTurnedByExifZoomedRotatedAndSavedWithItsExif() throws Exception {
		File photo = photo();
		ImageModel model = new ImageModel(false, false);
		assertEquals(0, model.setImage(photo.getPath(), "id"));
		// Orientation 6 swaps the sides, so the stored 40 x 20 pixels open 20 wide and 40 high.
		assertEquals(20, model.getImage().getWidth());
		assertEquals(110, model.calcZoomInLevel(100).intValue());

		Object[] result = new Object[3];
		SwingUtilities.invokeAndWait(() -> {
			ImagePane pane = new ImagePane();
			result[0] = pane.setImage(photo.getPath());
			// doRotate turns the shown 20 x 40 picture a quarter turn to 40 x 20. The test expects
			// the pane to be dirty afterwards and the picture to be written to the photo's
			// absolute path.
			pane.doRotate();
			result[1] = pane.isDirty();
			result[2] = pane.getImage();
		});
		assertEquals(0, result[0]);
		assertTrue((Boolean) result[1]);
		assertEquals(photo.getAbsolutePath(), result[2]);
		BufferedImage saved = ImageIO.read(photo);
		// The stored pixels were already 40 x 20 before the rotate. The rewrite is proven by the
		// dropped orientation tag and by the reopen below.
		assertEquals(40, saved.getWidth());
		assertEquals(20, saved.getHeight());
		// The EXIF is kept, less the orientation that the pixels now carry: the saved picture opens
		// as it was left.
		JpegImageMetadata meta = (JpegImageMetadata) Sanselan.getMetadata(photo);
		assertNotNull(meta.findEXIFValue(TiffTagConstants.TIFF_TAG_MAKE));
		assertNull(meta.findEXIFValue(TiffTagConstants.TIFF_TAG_ORIENTATION));
		ImageModel again = new ImageModel(false, false);
		assertEquals(0, again.setImage(photo.getPath(), "id"));
		// With no orientation tag left, a fresh model opens the file 40 wide, as the pane last
		// showed it.
		assertEquals(40, again.getImage().getWidth());
	}

	@Test
	void pngOpenedAfterAPhotoIsRotatedAndSavedInPlace() throws Exception {
		File photo = photo();
		File png = dir.resolve("shot.png").toFile();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		Object[] saved = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			ImagePane pane = new ImagePane();
			pane.setImage(photo.getPath());
			// Opening the PNG after the photo checks that the pane's save target follows the newly
			// opened file, so the rotate lands in shot.png and not in photo.jpg.
			pane.setImage(png.getPath());
			pane.doRotate();
			saved[0] = pane.getImage();
		});
		assertEquals(png.getAbsolutePath(), saved[0]);
		// The 40 x 20 PNG, turned a quarter turn, reads back 20 wide.
		assertEquals(20, ImageIO.read(png).getWidth());
	}

	@Test
	void fileThatIsNoImageIsRefused() throws Exception {
		File fake = dir.resolve("fake.png").toFile();
		Files.writeString(fake.toPath(), "not an image");
		int[] code = new int[1];
		boolean[] dirty = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			ImagePane pane = new ImagePane();
			code[0] = pane.setImage(fake.getPath());
			dirty[0] = pane.isDirty();
		});
		// Code 1 marks the refused file, and the pane stays clean.
		assertEquals(1, code[0]);
		assertFalse(dirty[0]);
	}
}
