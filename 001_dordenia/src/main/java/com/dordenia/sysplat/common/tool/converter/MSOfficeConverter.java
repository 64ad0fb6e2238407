/*
 * Pulls plain text out of Office document bytes with Apache POI. ExtractorFactory picks an
 * extractor from the bytes; the main text is appended first, then each embedded document's text
 * for OLE2 formats, each part ending with a newline. Null input or any exception returns null.
 */
package com.dordenia.sysplat.common.tool.converter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.poi.POIOLE2TextExtractor;
import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

public class MSOfficeConverter extends Converter {

    public MSOfficeConverter() {
        super(InDataType.MSOFFICE);
    }

    @Override
    public String getPlainText(byte[] content) {
        try {
            byte[] data = content;
            if (data == null) {
                return null;
            }
            InputStream in = new ByteArrayInputStream(data);
            if (in == null) {
                return null;
            }
            StringBuilder result = new StringBuilder();
            // 一次性地创建文本Extractor
            POITextExtractor extractor = ExtractorFactory.createExtractor(in);
            try {
                // 提取文件中的所有文字信息
                result.append(extractor.getText()).append("\n");

                // 如果文档包含内嵌文档，我们再用Extractor获取它们。
                // 不过这次，那些其内嵌文档的集合可以是空的，
                // 如果文档中不存在任何内嵌文档的话
                if (extractor instanceof POIOLE2TextExtractor) {
                    // 取得所有的内嵌文档的集合
                    POITextExtractor[] embd = ExtractorFactory.getEmbededDocsTextExtractors((POIOLE2TextExtractor) extractor);
                    try {
                        // Embedded text is appended in array order; an empty array adds nothing.
                        for (POITextExtractor textExtractor : embd) {
                            result.append(textExtractor.getText()).append("\n");
                        }
                    } finally {
                        // Runs in finally so every embedded extractor is closed even if getText
                        // fails partway.
                        for (POITextExtractor textExtractor : embd) {
                            closeQuietly(textExtractor);
                        }
                    }
                }
            } finally {
                closeQuietly(extractor);
            }
            
            in.close();
            return result.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Swallows close failures so that a successful extraction is not turned into null by the outer
     * catch.
     */
    private static void closeQuietly(POITextExtractor extractor) {
        if (extractor == null) {
            return;
        }
        try {
            extractor.close();
        } catch (Exception ignored) {
            // nothing more can be done here
        }
    }
}
