/*
 * Reads an image file's embedded metadata with the metadata-extractor library and turns three tags
 * into MetaData entries: the image description becomes the base-info key "_localtitle", the artist
 * becomes "_protagonist", and the original capture time becomes a Date under the property key
 * "createdtime". extract checks that the file exists, then lets parseMetaData fill the list it
 * returns.
 */
package com.dordenia.sysplat.common.tool.converter.metadata;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageExtractor extends Extractor {

    public ImageExtractor() {
    }

    /**
     * Any failure while reading is swallowed, so callers get an empty list, or whatever entries
     * were already added before the failure, and never an exception.
     */
    @Override
    public List<MetaData> extract(String filename) {
        List<MetaData> ret = new ArrayList<>();
        try {
            File imgFile = new File(filename);
            if (imgFile.exists()) {
                parseMetaData(imgFile, ret);
            }
        } catch (ImageProcessingException ex) {
            return ret;
        } catch (IOException ex) {
            return ret;
        } catch (Throwable e) {
            return ret;
        }
        return ret;
    }

    protected void parseMetaData(File imgFile, List<MetaData> out) throws ImageProcessingException, IOException {
        Metadata metadata = ImageMetadataReader.readMetadata(imgFile);
        for (Directory directory : metadata.getDirectories()) {
            for (Tag tag : directory.getTags()) {
                String name = tag.getTagName();
                String value = tag.getDescription();
                MetaData outmetadata = null;
                // Matching uses the tag's display name, so a tag that appears in several
                // directories adds one entry each time.
                if (name.equals("Image Description")) {
                    outmetadata = new MetaData("_localtitle", MetaData.MetaInType.BASEINFO, value);
                } else if (name.equals("Artist")) {
                    outmetadata = new MetaData("_protagonist", MetaData.MetaInType.BASEINFO, value);
                } else if (name.equals("Date/Time Original")) {
                    // A capture time that cannot be parsed adds no entry instead of adding a null
                    // date.
                    Date dt = strToDate(value);
                    if (dt != null) {
                        outmetadata = new MetaData("createdtime", MetaData.MetaInType.PROPERTY, dt);
                    }
                }
                if (outmetadata != null) {
                    out.add(outmetadata);
                }
            }
        }
    }

    private Date strToDate(String input) {
        Date dt = null;
        // EXIF-style stamp with colons in the date part, e.g. "2020:03:15 08:30:00"; a new
        // formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        try {
            dt = format.parse(input);
        } catch (ParseException ex) {
        } catch (Throwable e) {
        }
        return dt;
    }
}
