/*
 * Turns raw document bytes into one plain-text string for the converter framework, registering
 * under the MSOFFICE input type. getPlainText wraps the bytes in an in-memory stream, lets the
 * factory build an extractor, collects main and embedded text, and closes each extractor through
 * closeQuietly.
 */
package com.dordenia.sysplat.common.tool.converter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.poi.POIOLE2TextExtractor;
import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

/**
 * Extracts plain text from Office documents. POI's ExtractorFactory picks the extractor from the
 * content.
 */
public class MSOfficeConverter extends Converter {
    public MSOfficeConverter() {
        super(InDataType.MSOFFICE);
    }

    @Override
    public String getPlainText(byte[] content) {
        // Null content or any failure while extracting returns null.
        try {
            byte[] data = content;
            if (data == null) {
                return null;
            }

            InputStream in = new ByteArrayInputStream(data);
            if (in == null) {
                return null;
            }

            // Main text "A" with one embedded document "B" gives "A\nB\n".
            StringBuilder result = new StringBuilder();

            POITextExtractor extractor = ExtractorFactory.createExtractor(in);
            try {
                result.append(extractor.getText());
                result.append("\n");
                // For OLE2 formats, each embedded document's text follows the main text. Every block
                // ends with a newline.
                if (extractor instanceof POIOLE2TextExtractor) {
                    // The embedded extractors get their own finally block, so they are closed even
                    // if one getText throws; the outer finally then closes the main extractor.
                    POITextExtractor[] embeddedExtractors = ExtractorFactory.getEmbededDocsTextExtractors((POIOLE2TextExtractor) extractor);
                    try {
                        for (POITextExtractor textExtractor : embeddedExtractors) {
                            result.append(textExtractor.getText());
                            result.append("\n");
                        }
                    } finally {
                        for (POITextExtractor textExtractor : embeddedExtractors) {
                            closeQuietly(textExtractor);
                        }
                    }
                }
            } finally {
                closeQuietly(extractor);
            }

            in.close();
            return result.toString();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Null is skipped and any exception from close is dropped, so one failed close neither stops
     * the loop from closing the rest nor replaces an exception already being thrown.
     */
    private static void closeQuietly(POITextExtractor extractor) {
        if (extractor == null) {
            return;
        }
        try {
            extractor.close();
        } catch (Exception e) {
        }
    }

}
