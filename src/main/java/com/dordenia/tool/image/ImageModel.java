/*
 * Holds the state of one displayed image, and loads and saves it. setImage reads the file with
 * ImageIO and falls back to a CMYK decode converted to RGB. For a JPEG it keeps the EXIF
 * directories in a TiffOutputSet; for a HEIC it records the rotation from its metadata; other
 * files have their pixels turned by their orientation. It then resets the zoom to 100 and notifies
 * change listeners. Once the image is marked dirty, getImagePath writes the pixels back over the
 * original, reinserting the saved EXIF or updating the HEIC rotation, and clears the flag. The
 * zoom calculations step through a fixed table of percentages, bounded by the resulting pixel
 * size, and need a loaded image.
 */
package com.dordenia.tool.image;

import static com.dordenia.tool.image.constants.ImageHelper.DATA_NORMAL;
import static com.dordenia.tool.image.constants.ImageHelper.DATA_UNSUPPORT;

import com.dordenia.framework.rt.common.RuntimeUtils;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.framework.utils.ImageUtils.HeicMetadata;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * 
 * 内部数据管理类<br>
 * <p>File：ImageModel.java</p>
 * <p>Title: ImageModel</p>
 * <p>Description:ImageModel</p> 
 *
 */
public class ImageModel {
	private static Logger logger = OriLog.getLogger(ImageModel.class);

	/** 操作的图片文件 */
	private File file;
	/** 显示图片的数据 */
	private BufferedImage image;
	/** 其用于缓存/传入模块的主键 */
	private Object id;
	
	/** 当前缩放级别 */
	private int zoomLevel = 100;
	/** 是否全屏模式 */
	private boolean fullscreen;
	/** 是否支持翻页功能 */
	private boolean supportPage;
	/** 全屏模式下是否支持翻页功能 */
	private boolean supportFullPage;
	/**显示的图片是否最佳大小状态*/
	private boolean bestState;
	/** 用于保存图片Exif信息 */
	private TiffOutputSet outputSet;
	/** 是否更改等操作 */
	private boolean dirty;

	/** 缩放监听器 */
	private List<ChangeListener> listeners;
	/**
	 * A single event, with this model as its source, reused for every notification sent by
	 * fireChangeEvent.
	 */
	private ChangeEvent event;
	
	/** 放大缩小比例(整数类型) */
	private int[] zoomLevelArr = new int[]{ 1, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 175, 200, 225, 250, 275, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000,1200,1400,1600,2000, 2400, 2800 ,3200};
	/** 宽度和高度的各自的最大值 */
	private int pixSizeMax = 60000;
	/** 宽度和高度的各自的最小值 */
	private int pixSizeMin = 1;
	/** 图片的metadata */
	private HeicMetadata metadata;
	/** 记录旋转了多少度 */
	private int rotationDegree = 0;
	/** 文件扩展名 */
	private String fileExt;

	/**
	 * 构造函数<br>
	 * 
	 * @param fullscreen
	 *            是否全屏模式
	 * @param supportpage
	 *            是否支持翻页
	 */
	public ImageModel(boolean fullscreen, boolean supportpage) {
		this.fullscreen = fullscreen;
		this.supportPage = supportpage;
		// Paging in full screen starts enabled whatever the arguments are; only setSupportFullPage
		// changes it.
		this.supportFullPage = true;
		this.listeners = new ArrayList<ChangeListener>();
		this.event = new ChangeEvent(this);
	}

	/**
	 * 设置加载图片<br>
	 * 
	 * @param imagePath
	 *            图片文件路径
	 * @param id
	 *            图片主键
	 * */
	public int setImage(String imagePath, Object id) {
		// Returns 2 for a null or empty path and for a path that does not exist. Returns 4 when
		// memory stays short after a collection or when the read runs out of memory. Otherwise
		// returns DATA_NORMAL or DATA_UNSUPPORT.
		if (imagePath == null || imagePath.isEmpty()) {
			logger.error("image path is null");
			return 2;
		}
		// Memory is checked twice, with a forced collection in between, before the decode is
		// attempted.
		if (!RuntimeUtils.isMemoryEnough()) {
			System.gc();
			if (!RuntimeUtils.isMemoryEnough()) {
				logger.error("memory is not enough");
				return 4;
			}
		}
		File newFile = new File(imagePath);
		if (!newFile.exists()) {
			logger.error("image file does not exists : " + imagePath);
			return 2;
		}
		// Changes to the previous image do not belong to the file being loaded.
		file = newFile;
		this.dirty = false;
		// The lower-cased extension is later used by getImagePath as the ImageIO format name for
		// writing.
		fileExt = OFileTool.getExtensionName(file.getName().toLowerCase());
		try {
			// ImageIO.read returns null rather than throwing when no reader accepts the file, and
			// that case is reported as DATA_UNSUPPORT below.
			image = ImageIO.read(file);
		} catch (Throwable ex) {
			String exMsg = OriLog.logStack(ex);
			// An out-of-memory error is recognised from the logged stack text, because it arrives
			// here as a Throwable.
			if (exMsg.contains("java.lang.OutOfMemoryError")) {
				logger.error("deal with image init OOM !");
				return 4;
			}
			logger.error(exMsg);
			logger.error("image color model may be CMYK");
			// Any other read failure is treated as a CMYK image: ImageUtils decodes it, and it is
			// then drawn onto a TYPE_INT_RGB image of the same size.
			image = ImageUtils.createCMYKImage(imagePath);
			// 转换为RGB图片
			BufferedImage transImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = transImage.createGraphics();  
			g2d.drawImage(image, null, null); 
			g2d.dispose();  
			image = transImage;
		}
			
		try {
			if (image != null) {
				// Cleared first, so a non-JPEG file, or a JPEG whose EXIF cannot be read, does not
				// inherit the previous image's EXIF set.
				outputSet = null;
				if (ImageUtils.isJpgFormat(file)) {
					loadImageMetadata(file);
				}
				if (ImageUtils.isHeicFormat(file)) {
					metadata = ImageUtils.getMetaDataForHeic(file);
					// For HEIC the pixels stay as decoded and the rotation is only recorded;
					// getImagePath writes it back into the HEIC metadata.
					rotationDegree = ((Long)metadata.getRotateInfoMap().get("Rotation_Degree")).intValue();
				}else {
					// Other formats are turned at load time by their orientation degree, so the
					// pixels that are shown are already upright.
					int degree = ImageUtils.getOrientationDegree(file);
					if(degree != 0) {
						image = ImageUtils.rotateImage(image, degree);
					}
				}

				// Id and zoom are reset only after a successful load, and zoom
				// listeners are told the level is back to 100.
				this.id = id;
				this.dirty = false;
				this.zoomLevel = 100;
				fireChangeEvent();// 通知缩放组件数值变化

				return DATA_NORMAL;
			}
				
			logger.error("image object is null");
			return DATA_UNSUPPORT;
		} catch (Throwable ex) {
			String exMsg = OriLog.logStack(ex);
			if (exMsg.contains("java.lang.OutOfMemoryError")) {
				logger.error("deal with image init OOM !");
				return 4;
			}
			logger.error(exMsg);
			return DATA_UNSUPPORT;
		}

	}

	/***
	 * 返回当前图片路径，可能内部已发生改变 
	 * 包括图片旋转，格式转换等操作
	 * @return
	 */
	public String getImagePath() {
		// An unchanged file that still exists is returned without writing anything; a null image
		// with nothing to write gives null.
		if (file != null && file.exists() && !dirty) {
			return file.getAbsolutePath();
		} else if (image == null) {
			return null;
		}
		OutputStream os = null;
		File tmpImageFile = null;
		try {
			if (ImageUtils.isHeicFormat(file)) {
				boolean updateRet = false;
				// The temporary file sits beside the original and is named with the current
				// millisecond time, an '@' and the original name.
				tmpImageFile = new File(file.getParent() + File.separator + new Date().getTime() + "@" + file.getName());
				try {
					// A thrown exception is logged and then treated the same as a false result.
					updateRet = ImageUtils.updateRotationMetaDataForHeic(file, tmpImageFile, metadata, rotationDegree);
				} catch (Exception ex) {
					logger.error("getImagePath updateRotationMetaDataForHeic failed : " + OriLog.logStack(ex));
				}
				// The original is deleted and replaced only when the metadata update succeeded.
				// Otherwise null is returned.
				if (updateRet) {// 复写原先的文件
					String path = file.getAbsolutePath();
					boolean delRet = file.delete();
					if (delRet) {
						tmpImageFile.renameTo(new File(path));
					}
				} else {
					return null;
				}
			} else {
				if (outputSet == null) {
					// Without a saved EXIF set, the pixels overwrite the original file directly,
					// in the format named by its extension.
					ImageIO.write(image, fileExt, file);
				} else {

					// Pixels go to the temporary file first. That file is copied in memory with
					// the saved EXIF set reinserted; only then is the original deleted and
					// recreated from the copy. The finally block removes the temporary file.
					tmpImageFile = new File(file.getParent() + File.separator + new Date().getTime() + "@" + file.getName());

					ImageIO.write(image, fileExt, tmpImageFile);

					// 保留原有Exif信息
					// The pixels were turned by the EXIF orientation when loaded, so the saved
					// picture is upright: its orientation tag is dropped, or the next load would
					// turn it again.
					outputSet.removeField(TiffConstants.TIFF_TAG_ORIENTATION);
					ByteArrayOutputStream exifOs = new ByteArrayOutputStream();
					// The whole rewritten JPEG is built in memory, so the original can be deleted
					// before the new bytes are written.
					new ExifRewriter().updateExifMetadataLossless(tmpImageFile, exifOs, outputSet);
					String path = null;
					if (file.exists()) {
						path = file.getAbsolutePath();
						file.delete();
					}
					file = new File(path);
					os = new FileOutputStream(file);
					// The buffered wrapper replaces os, so the finally block closes the outer
					// stream, which also flushes the buffer.
					os = new BufferedOutputStream(os);
					exifOs.writeTo(os);
				}
			}

			// Only a completed write reaches this point, so a failed save leaves the model dirty
			// and the next call tries again.
			clearDirty();
			return file.getAbsolutePath();
		} catch (Throwable ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
					OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
				}
			}
			// Runs on every path, including the early null return for HEIC, so no timestamped file
			// is left behind.
			if (tmpImageFile != null && tmpImageFile.exists()) {// 删除临时文件
				tmpImageFile.delete();
			}
		}
		// Reached only after an exception, which has already been logged.
		return null;
	}

	/**
	 * Copies every EXIF directory of a JPEG into a fresh output set that getImagePath can
	 * reinsert. Any exception, for example a failed cast when the metadata is not JPEG metadata,
	 * leaves outputSet null, and saving then falls back to a plain ImageIO write.
	 */
	private void loadImageMetadata(File image) {
		outputSet = new TiffOutputSet();
		try {
			JpegImageMetadata metadata = (JpegImageMetadata) Sanselan
					.getMetadata(image);

			TiffImageMetadata exif = metadata.getExif();
			for (Object object : exif.getDirectories()) {
				TiffImageMetadata.Directory directory = (TiffImageMetadata.Directory) object;
				TiffOutputDirectory outputDirectory = directory
						.getOutputDirectory(0);
				outputSet.addDirectory(outputDirectory);
			}

		} catch (Exception ex) {
			logger.error("fetch metadata from image:" + image.getAbsolutePath()
					+ " failure!");
			outputSet = null;
		}
	}

	/**
	 * 计算放大的级别<br>
	 * 
	 * @param level
	 *            当前级别
	 * @return 放大所要的值
	 * */
	public Integer calcZoomInLevel(int level) {
		// Walks the ascending table and returns the first level above the current one whose scaled
		// width and height both lie between pixSizeMin and pixSizeMax. The current level need not
		// be in the table: 105 steps to 110. For a 4000 by 3000 image at level 1400, level 1600
		// gives a width of 64000, which is over 60000. Every later level is larger still, so null
		// is returned.
		for (int newLevel : zoomLevelArr) {
			if (newLevel > level) {
				// 最大或最小极限 判断
				int width = image.getWidth() * newLevel / 100;
				int height = image.getHeight() * newLevel / 100;
				if (width < pixSizeMin || width > pixSizeMax || height < pixSizeMin || height > pixSizeMax) {
					continue;
				}

				return newLevel;
			}
		}
		return null;
	}

	/**
	 * 计算缩小的级别<br>
	 * 
	 * @param level
	 *            当前级别
	 * @return 缩小所要的值
	 * */
	public Integer calcZoomOutLevel(int level) {
		// Walks the table downward and returns the first smaller level whose scaled size fits.
		// Integer division can shrink small images to nothing: a 50 pixel wide image at level 5
		// tries level 1, which gives a width of 0, so null is returned.
		for (int i = zoomLevelArr.length - 1; i >= 0; i--) {
			if (zoomLevelArr[i] < level) {
				Integer newLevel = zoomLevelArr[i];
				// 最大或最小极限 判断
				int width = image.getWidth() * newLevel / 100;
				int height = image.getHeight() * newLevel / 100;
				if (width < pixSizeMin || width > pixSizeMax || height < pixSizeMin || height > pixSizeMax) {
					continue;
				}
				return newLevel;
			}
		}
		return null;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Setting the flag to true is what makes getImagePath write the current pixels back instead of
	 * returning the original path.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void clearDirty() {
		this.dirty = false;
	}

	public TiffOutputSet getOutputSet() {
		return outputSet;
	}

	public void setOutputSet(TiffOutputSet outputSet) {
		this.outputSet = outputSet;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File imageFile) {
		this.file = imageFile;
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * A percentage of the original size; unlike a load, setting it here notifies no listeners.
	 */
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public boolean isSupportPage() {
		return supportPage;
	}

	public void setSupportPage(boolean supportPage) {
		this.supportPage = supportPage;
	}

	public boolean isSupportFullPage() {
		return supportFullPage;
	}

	public void setSupportFullPage(boolean supportFullPage) {
		this.supportFullPage = supportFullPage;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public boolean isBestState() {
		return bestState;
	}

	public void setBestState(boolean bestState) {
		this.bestState = bestState;
	}

	public void addChangeListener(ChangeListener l) {
		this.listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Listeners are called on the calling thread, in the order they were added, and all receive
	 * the same event object.
	 */
	protected void fireChangeEvent() {
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	public int getRotationDegree() {
		return rotationDegree;
	}

	/**
	 * Within this class it is read only when getImagePath saves a HEIC file.
	 */
	public void setRotationDegree(int rotationDegree) {
		this.rotationDegree = rotationDegree;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
}
