package com.dordenia.sysplat.common.tool.io;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * 文件工具: reading, writing, copying and deleting files, sizes for display, images to and from bytes, and the
 * encoding of text files.
 */
public class OFileTool {
    private static Logger log = Logger.getLogger(OFileTool.class);

    /** Characters Windows does not allow in a file name. */
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    public static Properties readProperties(File file) {
        Properties properties = new Properties();
        if (file == null || !file.isFile()) {
            return properties;
        }
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            log.error("read properties " + file + ": " + e.getMessage());
        }
        return properties;
    }

    public static boolean writeProperties(Properties properties, File file) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            log.error("write properties " + file + ": " + e.getMessage());
            return false;
        }
    }

    /** Copies the file (or a whole directory) to target, making the target's folders. */
    public static void copyFile(File source, File target) throws IOException {
        if (source.isDirectory()) {
            FileUtils.copyDirectory(source, target);
        } else {
            FileUtils.copyFile(source, target);
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the directory with all it holds. */
    public static boolean deleteDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        return FileUtils.deleteQuietly(dir);
    }

    /** Writes the bytes to the file name in the directory path (made when missing); returns the file. */
    public static File createFile(byte[] data, String path, String fileName) {
        File dir = new File(path);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            FileUtils.writeByteArrayToFile(file, data == null ? new byte[0] : data);
            return file;
        } catch (IOException e) {
            log.error("create file " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static byte[] getByte(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            log.error("read " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static BufferedImage bytesToImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            log.error("read image: " + e.getMessage());
            return null;
        }
    }

    public static byte[] imageToBytes(BufferedImage image) {
        return imageToBytes(image, "png");
    }

    /** The image written in the given format (png, jpg, gif, bmp). */
    public static byte[] imageToBytes(BufferedImage image, String format) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            BufferedImage img = image;
            if (("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format) || "bmp".equalsIgnoreCase(format))
                    && image.getColorModel().hasAlpha()) {
                img = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                img.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
            }
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            log.error("write image: " + e.getMessage());
            return null;
        }
        return out.toByteArray();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    /** The size in bytes of the file, or of all the files in the directory. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.isDirectory() ? FileUtils.sizeOfDirectory(file) : file.length();
    }

    public static long getFilesTotalSize(List<File> files) {
        long total = 0;
        if (files != null) {
            for (File f : files) {
                total += getFileSize(f);
            }
        }
        return total;
    }

    /** The size for display: bytes, KB, MB, GB with up to two decimals. */
    public static String byteCountToDisplaySize(long size) {
        return byteCountToDisplaySize(size, "#.##");
    }

    /** The size for display, the number written with the DecimalFormat pattern; "" (as its callers pass) writes it as the one-argument form does. */
    public static String byteCountToDisplaySize(long size, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern.isEmpty() ? "#.##" : pattern);
        if (size >= 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024 * 1024)) + "GB";
        } else if (size >= 1024L * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        } else if (size >= 1024L) {
            return df.format(size / 1024d) + "KB";
        }
        return size + "B";
    }

    public static String longToFileSize(long size) {
        return byteCountToDisplaySize(size);
    }

    public static String longToFileSize(Long size) {
        return size == null ? "" : byteCountToDisplaySize(size.longValue());
    }

    /** The extension of the file name without the dot, "" when it has none. */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > sep && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }

    /** The file name without its extension. */
    /**
     * The longest head of the text whose GBK encoding takes at most maxBytes bytes (file names
     * are limited in bytes, a Chinese character takes two).
     */
    public static String cutStrByGBK(String text, int maxBytes) {
        if (text == null) {
            return null;
        }
        java.nio.charset.Charset gbk = java.nio.charset.Charset.forName("GBK");
        int bytes = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int len = new String(Character.toChars(cp)).getBytes(gbk).length;
            if (bytes + len > maxBytes) {
                break;
            }
            bytes += len;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > sep ? fileName.substring(0, dot) : fileName;
    }

    /** The name with the characters Windows forbids in file names taken out. */
    public static String filterIllegalCharForWindows(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (ILLEGAL_CHARS.indexOf(c) < 0 && c >= ' ') {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /** A path that does not exist yet: "name(1).ext", "name(2).ext", ... beside the given one. */
    public static String getNewFilePathByNextNumber(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String ext = getExtensionName(file.getName());
        String base = getFileNameNoEx(file.getName());
        for (int i = 1;; i++) {
            File next = new File(file.getParentFile(), base + "(" + i + ")" + (ext.length() > 0 ? "." + ext : ""));
            if (!next.exists()) {
                return next.getPath();
            }
        }
    }

    /** The text of the file, read in its own encoding. */
    public static String getPlainTxtContent(String path) {
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), detectEncodingEx(path));
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (IOException e) {
            log.error("read " + path + ": " + e.getMessage());
            return "";
        }
    }

    /** The encoding of the text file found by its content (UTF-8 for plain ASCII), or null when it cannot be told. */
    public static String detectEncoding(String path) {
        UniversalDetector detector = new UniversalDetector(null);
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[4096];
            int n;
            boolean ascii = true;
            while ((n = in.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, n);
                for (int i = 0; i < n && ascii; i++) {
                    ascii = buf[i] >= 0;
                }
            }
            detector.dataEnd();
            String charset = detector.getDetectedCharset();
            return charset == null && ascii ? "UTF-8" : charset;
        } catch (IOException e) {
            log.error("detect encoding " + path + ": " + e.getMessage());
            return null;
        } finally {
            detector.reset();
        }
    }

    /** The encoding of the text file: its byte order mark, else found by content, else GBK. */
    public static String detectEncodingEx(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] bom = new byte[3];
            int n = in.read(bom);
            if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
                return "UTF-8";
            }
            if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
                return "UTF-16LE";
            }
            if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
                return "UTF-16BE";
            }
        } catch (IOException e) {
            log.error("detect encoding " + path + ": " + e.getMessage());
        }
        String encoding = detectEncoding(path);
        return encoding == null ? "GBK" : encoding;
    }

    public static String getFileEncoding(File file) {
        return detectEncodingEx(file.getPath());
    }

    /** Reads a four-byte (big-endian) number; -1 when the stream holds no more. */
    public static int readInt(InputStream in) {
        try {
            return new DataInputStream(in).readInt();
        } catch (IOException e) {
            return -1;
        }
    }

    /** Reads length bytes as UTF-8 text. */
    public static String readString(InputStream in, int length) {
        byte[] buf = new byte[Math.max(0, length)];
        try {
            new DataInputStream(in).readFully(buf);
        } catch (IOException e) {
            log.error("read string: " + e.getMessage());
            return null;
        }
        return new String(buf, StandardCharsets.UTF_8);
    }
}
