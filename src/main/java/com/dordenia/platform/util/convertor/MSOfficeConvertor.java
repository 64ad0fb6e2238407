/*
 * Extracts plain text from Office documents given as bytes, using Apache POI's ExtractorFactory,
 * which picks an extractor from the content itself. The main text comes first; then, only for OLE2
 * formats, the text of each embedded document follows. Each piece ends with a newline. Null input
 * or any failure gives null, and failures are logged.
 */
package com.dordenia.platform.util.convertor;

import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.poi.POIOLE2TextExtractor;
import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

public class MSOfficeConvertor extends Convertor {

    public String getTextData(byte[] content){
        try {
            if(content == null)
                return null;
            InputStream in = new ByteArrayInputStream(content);
            StringBuilder result = new StringBuilder();
            POITextExtractor extractor = ExtractorFactory.createExtractor(in);
            result.append(extractor.getText());
            result.append("\n");
            if (extractor instanceof POIOLE2TextExtractor) {
                POITextExtractor[] embeddedExtractors = ExtractorFactory.getEmbededDocsTextExtractors((POIOLE2TextExtractor) extractor);
                for (POITextExtractor textExtractor : embeddedExtractors) {
                    result.append(textExtractor.getText());
                    result.append("\n");
                }
            }
           in.close();
            return result.toString();
        }catch (Exception ex){
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }
}
