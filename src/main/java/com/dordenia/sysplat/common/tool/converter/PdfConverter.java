/*
 * Turns PDF bytes into plain text with PDFBox: the bytes are parsed into a document,
 * PDFTextStripper reads its text, and the document is closed in finally. Null input or any
 * exception gives null.
 */
package com.dordenia.sysplat.common.tool.converter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class PdfConverter extends Converter {
    public PdfConverter() {
        // The PDF input type is passed to Converter.
        super(InDataType.PDF);
    }

    @Override
    public String getPlainText(byte[] content) {
        PDDocument document = null;
        try {
            byte[] data = content;
            if (data == null) {
                return null;
            }

            InputStream in = new ByteArrayInputStream(data);
            if (in == null) {
                return null;
            }

            String result = null;

            PDFParser parser = new PDFParser(in);
            parser.parse();
            document = parser.getPDDocument();
            PDFTextStripper stripper = new PDFTextStripper();
            result = stripper.getText(document);
            in.close();
            return result;
        } catch (Exception e) {
        } finally {

            if (document != null) {
                try {
                    document.close();
                } catch (Exception e) {
                }
                document = null;
            }
        }

        // This line is reached only after an exception was caught and ignored.
        return null;
    }

}
