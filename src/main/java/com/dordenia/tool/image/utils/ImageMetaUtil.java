package com.dordenia.tool.image.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;

public class ImageMetaUtil {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    public static Date getImgeCreatedTime(File imageFile) {
        try {
            // Non-JPEG or unreadable files fail here or in the cast and fall to the catch,
            // returning null.
            JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(imageFile);
            if (metadata != null) {
                // 按优先级依次查找时间标签
                TagInfo[] tagInfos = {
                        ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL,
                        ExifTagConstants.EXIF_TAG_CREATE_DATE,
                        ExifTagConstants.EXIF_TAG_MODIFY_DATE
                };
                // Tags drive the outer loop so that priority order wins over item order.
                for (TagInfo tagInfo : tagInfos) {
                    for (Object object : metadata.getItems()) {
                        TiffImageMetadata.Item item = (TiffImageMetadata.Item) object;
                        if (item.getTiffField().tagInfo.tag == tagInfo.tag) {
                            // The first tag found decides the result. If its text does not match
                            // the pattern, the result is null and lower tags are not tried.
                            return dateFormat.parse(item.getTiffField().getStringValue());
                        }
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

}
