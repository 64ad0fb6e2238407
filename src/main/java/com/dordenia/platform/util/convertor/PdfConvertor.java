/*
 * Extracts text from PDF bytes with PDFBox: PDFParser parses the stream, and PDFTextStripper reads
 * the text of the parsed document. The document is closed in finally whether extraction succeeded
 * or not. Null input or any exception gives null, and the exception is logged.
 */
package com.dordenia.platform.util.convertor;

import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class PdfConvertor extends Convertor{
    public String getTextData(byte[] content){
        PDDocument document = null;
        try {
            if(content == null)
                return null;
            InputStream in = new ByteArrayInputStream(content);
            String result = null;
            // Raising the PDFStreamEngine logger to ERROR hides its lower-level messages; the
            // change is global and stays after this call returns.
            Logger logger = OriLog.getLogger("org.apache.pdfbox.util.PDFStreamEngine");
            logger.setLevel(Level.ERROR);
            PDFParser parser = new PDFParser(in);
            parser.parse();
            document = parser.getPDDocument();
            PDFTextStripper stripper = new PDFTextStripper();
            result = stripper.getText(document);
            in.close();
            return result;
        }catch (Exception ex){
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }finally {
            // A failure to close is logged but does not change the value already chosen for
            // return.
            if(document != null) {
                try {
                    document.close();
                } catch (Exception ex) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                }
                document = null;
            }
        }
    }


}
