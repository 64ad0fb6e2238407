/*
 * Registers an ImageIO reader provider that recognizes HEIC input by sniffing the first 20 bytes
 * of an ImageInputStream and, on a match, creates HeicImageReader instances. canDecodeInput marks
 * and resets the stream, so other providers probing the same stream see it at its original
 * position.
 */
package com.dordenia.framework.io.image.heic;

import com.dordenia.platform.util.FileUtils;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang.StringUtils;

public class HeicImageReaderSpi extends ImageReaderSpi {

    private static String[] names = {"HEIC", "heic"};

    private static String[] entensions = {"HEIC", "heic"};

    private static String[] MIMETypes = {"image/heic"};

    public HeicImageReaderSpi() {
        // Declares ImageInputStream as the only accepted input type, which is why canDecodeInput
        // rejects every other source; no writers or metadata formats are declared.
        super("Dordenia", "1.0", names, entensions, MIMETypes, "com.dordenia.framework.io.image.heic.HeicImageReader", new Class[]{ImageInputStream.class}, null, false, null, null, null, null, false, null, null, null, null);

    }

    public boolean canDecodeInput(Object source) throws IOException {
        if (!(source instanceof ImageInputStream)) {
            return false;
        }

        ImageInputStream iis = (ImageInputStream) source;
        iis.mark();

        try {
            byte[] imgBytes = new byte[20];
            // readFully throws EOFException when fewer than 20 bytes remain, so a short stream
            // raises an exception instead of returning false; the finally block still resets the
            // position.
            iis.readFully(imgBytes);

            String fileType = FileUtils.getFileType(imgBytes);
            if ((!StringUtils.isEmpty(fileType)) && (fileType.equals("heic"))) {
                return true;
            }
            return false;
        } finally {
            // restore the stream position for the next reader probe
            iis.reset();
        }
    }

    public ImageReader createReaderInstance(Object extension) throws IOException {
        // The extension argument is ignored; each call returns a new reader bound to this
        // provider.
        return new HeicImageReader(this);
    }

    public String getDescription(Locale locale) {
        return "Dordenia Heic Reader";
    }


}
