package com.dordenia.sysplat.common.tool.converter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.dordenia.sysplat.common.tool.io.OFileTool;

/**
 * Picks the Converter for a file by its extension.
 */
public class ConverterFactory {

    /** The plain text of the file (pdf, Office, html or text); null for another kind or unreadable content. */
    public static String getPlainText(String path) throws IOException {
        String ext = OFileTool.getExtensionName(path).toLowerCase();
        Converter converter;
        if (ext.equals("pdf")) {
            converter = new PdfConverter();
        } else if (ext.matches("docx?|xlsx?|pptx?|wps|et|dps")) {
            converter = new MSOfficeConverter();
        } else if (ext.matches("html?|xhtml|mht")) {
            converter = new HtmlConverter();
        } else if (ext.equals("txt")) {
            return OFileTool.getPlainTxtContent(path);
        } else {
            return null;
        }
        return converter.getPlainText(Files.readAllBytes(new File(path).toPath()));
    }
}
