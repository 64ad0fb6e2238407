package com.dordenia.platform.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * 文件工具: text files read and written in a given encoding, folders listed and emptied, and file kinds told from
 * their first bytes.
 */
public class FileUtils {
    private static Logger log = Logger.getLogger(FileUtils.class);

    /** The text of the file in the encoding, or null when it cannot be read. */
    public static String readFromFile(String path, String encoding) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(encoding));
        } catch (IOException e) {
            log.error("read " + path + ": " + e.getMessage());
            return null;
        }
    }

    public static String getDataFromFile(String path) {
        return readFromFile(path, "UTF-8");
    }

    public static String getDataFromFile(String path, String encoding) {
        return readFromFile(path, encoding);
    }

    /** The text of the configuration file of that name (config/ under the working folder, else the classpath). */
    public static String getConfigData(String name) {
        File file = new File(System.getProperty("user.dir"), "config" + File.separator + name);
        if (file.isFile()) {
            return readFromFile(file.getPath(), "UTF-8");
        }
        InputStream in = FileUtils.class.getClassLoader().getResourceAsStream("config/" + name);
        if (in == null) {
            return null;
        }
        try (InputStream is = in) {
            return new String(toBytes(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("read config " + name + ": " + e.getMessage());
            return null;
        }
    }

    /** Writes the text to the file in the encoding, making its folders; false when it fails. */
    public static boolean writeToFile(String path, String data, String encoding) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(Charset.forName(encoding)));
            return true;
        } catch (IOException e) {
            log.error("write " + path + ": " + e.getMessage());
            return false;
        }
    }

    /** Writes what the stream holds to the file, making its folders; false when it fails. */
    public static boolean writeToFile(String path, InputStream in) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            log.error("write " + path + ": " + e.getMessage());
            return false;
        }
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            clearDirectory(file.getPath());
        }
        return file.delete();
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void clearDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** The files of the folder whose names match the wildcard pattern ("*.html", "*"); an empty array when none. */
    public static File[] getFiles(String path, String wildcard) {
        StringBuilder re = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        final Pattern p = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
        File[] files = new File(path).listFiles(new FileFilter() {
            public boolean accept(File f) {
                return f.isFile() && p.matcher(f.getName()).matches();
            }
        });
        return files == null ? new File[0] : files;
    }

    /** The name the system shows for the computer, the root of the file views. */
    public static String getComputerDispName() {
        FileSystemView view = FileSystemView.getFileSystemView();
        File[] roots = view.getRoots();
        return roots.length == 0 ? "" : view.getSystemDisplayName(roots[0]);
    }

    /** The kind of the data by its first bytes (jpg, png, gif, bmp, heic, pdf, zip, doc, rar, ...); null if unknown. */
    public static String getFileType(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        if (starts(data, 0xFF, 0xD8, 0xFF)) {
            return "jpg";
        } else if (starts(data, 0x89, 'P', 'N', 'G')) {
            return "png";
        } else if (starts(data, 'G', 'I', 'F', '8')) {
            return "gif";
        } else if (starts(data, 'B', 'M')) {
            return "bmp";
        } else if (starts(data, '%', 'P', 'D', 'F')) {
            return "pdf";
        } else if (starts(data, 'P', 'K', 3, 4)) {
            return "zip";
        } else if (starts(data, 0xD0, 0xCF, 0x11, 0xE0)) {
            return "doc";
        } else if (starts(data, 'R', 'a', 'r', '!')) {
            return "rar";
        } else if (starts(data, '{', '\\', 'r', 't')) {
            return "rtf";
        } else if (data.length >= 12 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') {
            String brand = new String(data, 8, 4, StandardCharsets.ISO_8859_1);
            return brand.startsWith("hei") || brand.startsWith("hev") || brand.equals("mif1") || brand.equals("msf1")
                    ? "heic" : "mp4";
        }
        String head = new String(data, 0, Math.min(data.length, 256), StandardCharsets.ISO_8859_1).trim().toLowerCase();
        if (head.startsWith("<!doctype html") || head.startsWith("<html")) {
            return "html";
        } else if (head.startsWith("<?xml")) {
            return "xml";
        }
        return null;
    }

    /** The application kind of the data as file extensions name it; "txt" when it is not known. */
    public static String getApplication(byte[] data) {
        String type = getFileType(data);
        return type == null ? "txt" : type;
    }

    private static boolean starts(byte[] data, int... head) {
        for (int i = 0; i < head.length; i++) {
            if ((data[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] toBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
