/*
 * Keeps the list of abilities the current user may use, caching it as JSON in local config so
 * answers are available before the cloud replies. The singleton loads the cached copy when first
 * created, then registers a push listener that refreshes from the cloud on init and on one other
 * push type. A refresh whose JSON differs from the cache stores it, swaps the list in and fires a
 * user-changed event; an unchanged or failed fetch changes nothing.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.cloud.CloudUserManageCloudAccessor;
import com.dordenia.framework.user.constants.AccessPushEventType;
import com.dordenia.framework.user.data.UserAbility;
import com.dordenia.framework.user.db.CloudUserManageDbAccessor;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.platform.util.log.OriLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AccessManager implements AccessPushEventType {
    private final Logger logger = OriLog.getLogger(AccessManager.class);
    private static AccessManager inst;
    private boolean needReload;
    private List<UserAbility> abilities;
    /**
     * JSON form of abilities as last stored; compared with freshly fetched JSON to detect real
     * changes.
     */
    private String abilitiesStr;
    /**
     * Snake-case naming and ignoring unknown fields let cloud JSON carrying extra fields still map
     * onto UserAbility.
     */
    private final ObjectMapper objectMapper =
            new ObjectMapper()
                    .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private CloudUserManageDbAccessor dbAccessor = new CloudUserManageDbAccessor();
    private CloudUserManageCloudAccessor cloudAccessor = new CloudUserManageCloudAccessor();

    private static final String LOCAL_CONFIG_ID = "access_abilities";

    public synchronized static AccessManager getInstance(){
        if(inst==null) inst = new AccessManager();
        return inst;
    }

    private AccessManager(){
        abilitiesStr = dbAccessor.getCloudConfig(LOCAL_CONFIG_ID);
        // An empty or missing cache leaves abilities null, so isAccessableAbility answers false
        // until a reload succeeds; a parse failure is only logged, with the same result.
        if (!StringUtils.isEmpty(abilitiesStr)){
            try {
                abilities = objectMapper.readValue(abilitiesStr,
                        new TypeReference<List<UserAbility>>() {});
            } catch (JsonProcessingException ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        PushService.getInstance().addPushListener(event -> {
            if (event.getType().intValue() == PushEvent.EVENT_TYPE_INIT || event.getType().intValue() == 30111101){
                reloadFromCloud();
            }
        });
    }

    private synchronized void checkLoad(){
        if (needReload){
            List<UserAbility> tmpAbilities = cloudAccessor.getAbilities(
                    CloudUserManager.getInstance().getAccessTicket());
            // A null fetch keeps the current list and cache untouched, yet needReload is still
            // cleared below.
            if (tmpAbilities != null){
                try {
                    String tmpStr = objectMapper.writeValueAsString(tmpAbilities);
                    // Comparing serialized strings skips the store write and the event when the
                    // cloud list is unchanged.
                    if (!tmpStr.equals(abilitiesStr)){
                        dbAccessor.setCloudConfig(LOCAL_CONFIG_ID, tmpStr);
                        abilitiesStr = tmpStr;
                        abilities = tmpAbilities;
                        //通知用户数据更改
                        UserListenerManager.getInstance().fireUserStateChanged(
                                new UserChangedEvent(3, null));
                    }
                } catch (JsonProcessingException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }

            needReload = false;
        }
    }

    /**
     * Shares its monitor with checkLoad, so concurrent reloads run one after another.
     */
    public synchronized void reloadFromCloud(){
        this.needReload = true;
        checkLoad();
    }


    public boolean isAccessableAbility(String abilityId){
        if (abilities != null){
            // Access needs a matching id and either no expiry or an expiry after now; an ability
            // that expired one minute ago is rejected.
            return abilities.stream().anyMatch(ability -> ability.getAbilityId().equals(abilityId)
                    && (ability.getExpireTime() == null || ability.getExpireTime().after(new Date())));
        }
        return false;
    }
}
