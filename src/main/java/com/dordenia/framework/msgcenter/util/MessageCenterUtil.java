/*
 * Keeps a lazily built, process-wide cache of scaled message-center icons keyed by the public icon
 * constants, plus helpers that compose a message avatar, classify room messages and derive
 * message-to-data relations. The cache map is built on the first put or get, and clearAllCacheIcon
 * drops it so the next access reloads and rescales every built-in image. All three cache methods
 * synchronize on the class. createHeadIcon tiles up to four avatars into a 2x2 image and otherwise
 * falls back to the default round head image. createRelation yields one MessageRelation per data
 * id of a message.
 */
package com.dordenia.framework.msgcenter.util;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.entity.MessageRelation;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterUtil {
    /**
     * Supplies both the icon size and every image resource used below.
     */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    // 默认图标
    public static final String DEFAULT_ICON = "default_icon";

    // 默认头像
    public static final String DEFAULT_HEAD_ICON = "default_head_icon";

    // 系统
    public static final String SYSTEM_ICON = "system_icon";

    // 会员
    public static final String VIP_ICON = "vip_icon";

    // 同步
    public static final String SYNC_ICON = "sync_icon";

    // 邮件
    public static final String MAIL_ICON = "mail_icon";

    // 云盘
    public static final String CLOUDSPACE_ICON = "cloudspace_icon";

    // 缓存的图标
    private static Map<String, BufferedImage> iconMap;

    // 图标大小
    public static final int ICON_SIZE = adapter.getGlobalBaseSize("MSGCENTER_MSG_ICON_SIZE");

    /**
     * 功能描述：客户端缓存消息图标
     *
     * @param key  图标名称（其实准确的说应该定义个ID）
     * @param icon 头像
     */
    public static synchronized void putCacheIcon(String key, BufferedImage icon) {
        // 延迟加载，当需要用到的时候再加载资源，且只加载一次
        if (iconMap == null) {
            // Building the map before the put means even a first put preloads all seven built-in
            // icons, and a put with one of the constant keys replaces the built-in image.
            iconMap = createCacheIconMap();
        }
        iconMap.put(key, icon);
    }

    /**
     * 功能描述：客户端获取缓存图标
     *
     * @param key :图标名称
     * @return 返回取到的图标
     */
    public static synchronized BufferedImage getCacheIcon(String key) {
        if (iconMap == null) {
            iconMap = createCacheIconMap();
        }
        // Returns null for any key that was neither preloaded nor put.
        return iconMap.get(key);
    }

    /**
     * 功能描述：清除客户端缓存图标
     */
    public static synchronized void clearAllCacheIcon() {
        if (iconMap != null) {
            iconMap.clear();
            // Nulling the field, not just clearing it, makes the next get or put rebuild and
            // rescale the built-in icons.
            iconMap = null;
        }
    }

    /**
     * 功能描述：创建缓存图片的MAP，提供给其他方法初始化图片之用
     */
    private static synchronized Map<String, BufferedImage> createCacheIconMap() {
        // Every entry is scaled to ICON_SIZE, which is read once at class initialization.
        // SYSTEM_ICON and DEFAULT_ICON load the same file; the head icon is cut to a circle
        // instead of zoomed.
        Map<String, BufferedImage> map = new HashMap<String, BufferedImage>();
        map.put(SYSTEM_ICON, ImageUtils.zoomImage((BufferedImage) adapter.getGlobalImage("/desktop/msgcenter/default_icon.png"), ICON_SIZE));
        map.put(VIP_ICON, ImageUtils.zoomImage((BufferedImage) adapter.getGlobalImage("/desktop/msgcenter/vip_icon.png"), ICON_SIZE));
        map.put(SYNC_ICON, ImageUtils.zoomImage((BufferedImage) adapter.getGlobalImage("/desktop/msgcenter/sync_icon.png"), ICON_SIZE));
        map.put(MAIL_ICON, ImageUtils.zoomImage((BufferedImage) adapter.getGlobalImage("/desktop/msgcenter/mail_icon.png"), ICON_SIZE));
        map.put(CLOUDSPACE_ICON, ImageUtils.zoomImage((BufferedImage) adapter.getGlobalImage("/desktop/msgcenter/space_icon.png"), ICON_SIZE));
        map.put(DEFAULT_HEAD_ICON, ImageUtils.cutCycleImage((BufferedImage) adapter.getGlobalImage("basic/head/head.png"), ICON_SIZE));
        map.put(DEFAULT_ICON, ImageUtils.zoomImage((BufferedImage) adapter.getGlobalImage("/desktop/msgcenter/default_icon.png"), ICON_SIZE));
        return map;
    }

    /**
     * 功能描述：用于获取消息头像图标
     */
    public static BufferedImage createHeadIcon(List<BufferedImage> imageList) {
        BufferedImage image = null;
        // A null or empty list skips composition and reaches the default head image below.
        if (imageList != null && !imageList.isEmpty()) {
            // 头像图片集长度为1，直接取图标
            if (imageList.size() == 1) {
                // A single image is returned as is, without scaling.
                image = imageList.get(0);
            } else {
                // 多张头像时，拼合成四格图片
                BufferedImage[] parts = new BufferedImage[4]; // 图片数组
                BufferedImage[] imgArr0;
                BufferedImage[] imgArr1;
                BufferedImage[] imgArr2;
                BufferedImage[] imgArr3;
                // Each source is cut into a 2-by-2 grid and each chosen piece keeps the slot index
                // it had in its source. With two images, slots 0 and 1 come from the first and
                // slots 2 and 3 from the second.
                if (imageList.size() == 2) {
                    // 依次取四个图片
                    imgArr0 = ImageUtils.splitImage(imageList.get(0), 2, 2);// 按行列将图片分割成四个小图片
                    imgArr1 = ImageUtils.splitImage(imageList.get(1), 2, 2);// 按行列将图片分割成四个小图片
                    parts[0] = imgArr0[0];
                    parts[1] = imgArr0[1];
                    parts[2] = imgArr1[2];
                    parts[3] = imgArr1[3];
                } else if (imageList.size() == 3) {
                    // 依次取四个图片
                    imgArr0 = ImageUtils.splitImage(imageList.get(0), 2, 2);// 按行列将图片分割成四个小图片
                    imgArr1 = ImageUtils.splitImage(imageList.get(1), 2, 2);// 按行列将图片分割成四个小图片
                    imgArr2 = ImageUtils.splitImage(imageList.get(2), 2, 2);// 按行列将图片分割成四个小图片
                    parts[0] = imgArr0[0];
                    parts[1] = imgArr0[1];
                    parts[2] = imgArr1[2];
                    parts[3] = imgArr2[3];
                } else {
                    // 依次取四个图片
                    imgArr0 = ImageUtils.splitImage(imageList.get(0), 2, 2);// 按行列将图片分割成四个小图片
                    imgArr1 = ImageUtils.splitImage(imageList.get(1), 2, 2);// 按行列将图片分割成四个小图片
                    imgArr2 = ImageUtils.splitImage(imageList.get(2), 2, 2);// 按行列将图片分割成四个小图片
                    imgArr3 = ImageUtils.splitImage(imageList.get(3), 2, 2);// 按行列将图片分割成四个小图片
                    parts[0] = imgArr0[0];
                    parts[1] = imgArr1[1];
                    parts[2] = imgArr2[2];
                    parts[3] = imgArr3[3];
                }
                // Reassembles the four pieces as a 2-by-2 grid in slot order.
                image = ImageUtils.mergeImage(parts, 2, 2);
            }
        }
        // Also reached when the single listed image is null, since that value is passed through
        // unchanged.
        if (image == null) {
            image = (BufferedImage) adapter.getGlobalImage("basic/head/head.png");
            image = ImageUtils.cutCycleImage(image, ICON_SIZE);
        }
        return image;
    }

    /**
     * 功能描述：查找消息对应分组
     *
     * @param message 消息
     * @return int:分组ID
     */
    public static int findMessageGroup(Message message) {
        return 1;
    }

    /**
     * 功能描述：判断是否是群组消息（分组ID为9或10）
     *
     * @param message :消息对象
     * @return 是:返回true,否:返回false
     */
    public static boolean isRoomMessage(Message message) {
        // Group ids 9 and 10 are the only ones treated as room messages.
        if (message.getGroupId() == 9 ||
                message.getGroupId() == 10) {
            return true;
        }
        return false;
    }

    /**
     * 功能描述：把消息和业务数据建立关系
     *
     * @param message:消息
     * @return 返回消息和业务数据的关系
     */
    public static List<MessageRelation> createRelation(Message message) {
        List<MessageRelation> list = new ArrayList<MessageRelation>();
        List<String> dataIds = message.getDataIds();
        // Always returns a list; it is empty when the message has null or no data ids.
        if ((dataIds != null) && !dataIds.isEmpty()) {
            String msgId = message.getId();
            String moduleId = message.getModuleId();
            int bizType = message.getBizType();
            boolean isDeletable = message.isDeletable();
            int groupId = message.getGroupId();
            for (String dataId : dataIds) {
                MessageRelation mr = new MessageRelation();
                // Each relation gets a fresh global id and copies the message id, module, business
                // type, group and deletable flag, so one message with three data ids yields three
                // relations.
                mr.setId(DataStoreUtil.createGlobalID());
                mr.setMsgId(msgId);
                mr.setDataId(dataId);
                mr.setModuleId(moduleId);
                mr.setBizType(bizType);
                mr.setGroupId(groupId);
                mr.setDeletable(isDeletable);
                list.add(mr);
            }
        }
        return list;
    }
}
