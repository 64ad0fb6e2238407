/*
 * Caches circular avatar images in static maps shared by all callers, keyed by an ID and a radius
 * joined with a hyphen, so one source drawn at two radii gives two entries. The source bytes are
 * kept under the same key so a changed avatar can be detected. The default and unknown
 * placeholders are cut for each radius and cached in the same image map.
 */
package com.dordenia.app.contacts.main.model;

import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像缓存管理.
 */
public class ContactsCacheAvatarManager {

    private static final String DEFAULT_AVATAR_KEY = "default_avatar_key";
    private static final String UNKNOWN_AVATAR_KEY = "unknown_avatar_key";
    /**
     * Loaded once when the class is initialized, then cropped for each radius on demand.
     */
    private static final BufferedImage DEFAULT_IMAGE = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("basic/head/head.png");
    private static final BufferedImage UNKNOWN_IMAGE = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("basic/head/unknown.png");
    private static Map<String, BufferedImage> avatars = Collections.synchronizedMap(new HashMap<String, BufferedImage>());
    private static Map<String, byte[]> avatarArrays = Collections.synchronizedMap(new HashMap<String, byte[]>());

    public ContactsCacheAvatarManager() {
    }

    public static BufferedImage getAvatar(String id, int radius, byte[] b) {
        // Missing or empty bytes remove this key from both maps, so a later call with real bytes
        // rebuilds the image, and the default avatar is returned instead; a null or empty id skips
        // the removal.
        if (b == null || b.length == 0) {
            if (id != null && !id.isEmpty()) {
                avatars.remove(id + "-" + radius);
                avatarArrays.remove(id + "-" + radius);
            }
            return getDefaultAvator(radius);
        } else {
            String key = id + "-" + radius;
            BufferedImage avatar = avatars.get(key);
            // For id "u1" and radius 32 the key is "u1-32"; the image is rebuilt when nothing is
            // cached or when the new bytes differ in content from the stored array.
            if (avatar == null || !Arrays.equals(b, avatarArrays.get(key))) {
                avatar = createAvatar(b, radius);
                avatars.put(key, avatar);
                avatarArrays.put(key, b);
            }
            return avatar;
        }
    }

    public static BufferedImage getDefaultAvator(int radius) {
        String key = DEFAULT_AVATAR_KEY + "-" + radius;
        BufferedImage avatar = avatars.get(key);
        if (avatar == null) {
            avatar = createDefaultAvatar(radius);
            avatars.put(key, avatar);
        }
        return avatar;
    }

    public static BufferedImage getUnknownAvator(int radius) {
        String key = UNKNOWN_AVATAR_KEY + "-" + radius;
        BufferedImage avatar = avatars.get(key);
        if (avatar == null) {
            avatar = createUnknownAvator(radius);
            avatars.put(key, avatar);
        }
        return avatar;
    }

    private static BufferedImage createAvatar(byte[] b, int radius) {
        BufferedImage image = OFileTool.bytesToImage(b);
        return ImageUtils.cutCycleImage(image, radius);
    }

    private static BufferedImage createDefaultAvatar(int radius) {
        return ImageUtils.cutCycleImage(DEFAULT_IMAGE, radius);
    }

    private static BufferedImage createUnknownAvator(int radius) {
        return ImageUtils.cutCycleImage(UNKNOWN_IMAGE, radius);
    }
}
