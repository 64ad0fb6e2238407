/*
 * Reads image file metadata with the metadata-extractor library and maps three tags to MetaData
 * entries: the image description and the artist as base info, and the original date and time as a
 * Date property. extract runs parseMetaData, which walks every tag of every directory and appends
 * matches to the caller's list.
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

    @Override
    public List<MetaData> extract(String filename) {
        List<MetaData> ret = new ArrayList<MetaData>();

        try {
            File imgFile = new File(filename);
            // A missing file gives an empty list. Any error while reading is swallowed, which
            // leaves whatever entries were added before it.
            if (imgFile.exists()) {
                parseMetaData(imgFile, ret);
            }
        } catch (ImageProcessingException e) {
        } catch (IOException e) {
        } catch (Throwable e) {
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
                // Tags are matched by their display name, and the library's description string
                // becomes the value.
                if (name.equals("Image Description")) {
                    outmetadata = new MetaData("_localtitle", MetaData.MetaInType.BASEINFO, value);
                } else if (name.equals("Artist")) {
                    outmetadata = new MetaData("_protagonist", MetaData.MetaInType.BASEINFO, value);
                } else if (name.equals("Date/Time Original")) {
                    Date dt = strToDate(value);
                    // A date that does not parse is left out rather than stored as text.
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
        // This is the colon-separated date pattern EXIF uses; a null or unparseable input yields
        // null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        try {
            dt = format.parse(input);
        } catch (ParseException e) {
        } catch (Throwable e) {
        }

        return dt;
    }
}
