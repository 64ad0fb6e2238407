/*
 * Shows a centered status label over a five-step progress bar and, in doInit, runs the account
 * setup on a background thread. The thread registers the user from InitUICache, logs out and back
 * in, and writes the cached profile to the current user. It then posts the first time period,
 * loads app services and sends the disabled perception nodes. After clearing the cache it fires a
 * navigation change on the event thread. Every label and bar update goes through
 * updateProgressBar, so Swing components are only touched on the event thread.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.pips.PipsClientUtil;
import com.dordenia.framework.pips.PipsResponse;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class OInitExecutePane extends OInitBasePane {

    private static Logger logger = OriLog.getLogger(OInitExecutePane.class);

    private OProgressBar progressBar;
    private UIAdapterUtil adapterUtil;
    private JLabel executeInfo;

    public OInitExecutePane() {
        // A null layout is needed because calParameters places each child by an absolute
        // rectangle.
        setLayout(null);
        setOpaque(false);

        adapterUtil = UIAdapterUtil.getInstance();

        progressBar = new OProgressBar();
        // The bar counts five steps, matching the highest count 5 that doInit passes to
        // updateProgressBar.
        progressBar.setTcount(5);
        progressBar.setOrientation(1);
        progressBar.getUIModel().setForegroundColor(Color.WHITE);
        progressBar.getUIModel().setBackgroundColor(adapterUtil.getGlobalColor("SOFT_BLUE1"));

        // The progress bar already exists here because calParameters positions it alongside the
        // label.
        initComponents();
        calParameters();
        addComponents();
    }

    private void initComponents() {
        executeInfo = new JLabel();
        executeInfo.setForeground(adapterUtil.getGlobalColor("WHITE"));
        executeInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        executeInfo.setHorizontalAlignment(JLabel.CENTER);
    }

    private void calParameters() {
        Rectangle rectBlock = adapterUtil.getGlobalBlockParams("REGIST_INFO.CENTER");
        int barHeight = 6;
        // For a block 800 wide and 400 high: bar width 400 and barX 200; infoY 100, and with infoH
        // 20 the bar sits at y 140.
        int barWidth = (int) (rectBlock.getWidth() * 0.5);
        int barX = (int) ((rectBlock.getWidth() - barWidth) / 2);

        int infoY = (int) rectBlock.getHeight() / 4;
        int infoH = adapterUtil.getStringH(adapterUtil.getGlobalFont("BODY_FONT"));

        Rectangle executeInfoRect = new Rectangle(0, infoY, (int) rectBlock.getWidth(), infoH);
        setCompParams(executeInfo, executeInfoRect);

        Rectangle progressBarRect = new Rectangle(barX, infoY + 2 * infoH, barWidth, barHeight);
        setCompParams(progressBar, progressBarRect);

        // The pane's minimum height ends at the bar's bottom edge, e.g. 140 + 6 = 146.
        minHeight = progressBarRect.y + barHeight;
    }

    @Override
    public void doInit() {

        // The service calls block, so they run off the event thread; only the queued Runnables
        // touch the UI.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //开始执行操作
                logger.info("start init execute");
                updateProgressBar("开始执行初始化操作...", 0);
                try {
                    // The pause lets the first message show before the work begins.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    logger.error(ex);
                }

                logger.info("start create system user");
                //创建系统账号
                UserManageService service = UserManageService.getInstance();
                updateProgressBar("正在创建系统用户...", 1);
                // The returned uid is only logged, and a failed registration does not stop the
                // sequence.
                String uid = service.register(InitUICache.getUserName(), InitUICache.getPassword());
                logger.info("create useraccount uid：" + uid);

                //登出之后再登陆
                service.logout();

                String userName = InitUICache.getUserName();
                String password = InitUICache.getPassword();
                // The getCurrentUser and getToken calls below, and those in
                // createCurrentTimeperiod, come after this login; loginRet is only logged.
                boolean loginRet = service.login(userName, password);
                logger.info("user login username " + userName + " loginret " + loginRet);
                //更新用户信息
                DordeniaUser userInfo = service.getCurrentUser();
                userInfo.setHint(InitUICache.getHint());
                userInfo.setHintanswer(InitUICache.getHintAnswer());
                userInfo.setFullName(userName);
                String location = InitUICache.getLocation();
                // The cached location must contain a hyphen: the part before the first one becomes
                // the province and the next part the city.
                userInfo.setProvince(location.split("-")[0]);
                userInfo.setCity(location.split("-")[1]);
                userInfo.setJoinUserExpeProgram(InitUICache.getUserExpeProgram());
                userInfo.setActivetp("1");
                userInfo.setUserhead(OFileTool.imageToBytes((BufferedImage) InitUICache.getHeadPanel().getImage()));
                userInfo.setMobileNo(InitUICache.getMobile());
                userInfo.setMailAdd(InitUICache.getEmail());
                // The cached birthday string is parsed with the yyyy-MM-dd pattern.
                userInfo.setBirthday(OriDate.getDate(InitUICache.getBirthday(), "yyyy-MM-dd"));
                userInfo.setGender(InitUICache.getGender());
                // updateRet is only logged, so a failed update does not stop the sequence.
                boolean updateRet = service.updateUser(userInfo);
                logger.info("updateinfo updateret：" + updateRet);

                updateProgressBar("正在创建当前时间阶段...", 2);
                JSONObject tpRet = createCurrentTimeperiod();
                // createCurrentTimeperiod always returns an object, even on error, so toString is
                // safe to call here.
                logger.info("create current timeperiod：" + tpRet.toString());
                updateProgressBar("正在加载服务...", 3);
                ServiceBus.loadAppServices();
                logger.info("load app services");
                updateProgressBar("正在更新信息库参数配置...", 4);
                //更新感知结构
                updatePercNodesParams();
                //清除缓存对象
                InitUICache.clearCache();
                updateProgressBar("初始化执行完毕，正在进入系统...", 5);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    logger.error(ex);
                }
                // The event goes to listeners on the event thread, with index 0.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fireNavigationChanged(new NavigationChangeEvent(OInitExecutePane.this, 0));
                    }
                });
                logger.info("init execute finished , start go into system");
            }
        });
        t.start();
    }

    /**
     * Arguments are final so the queued Runnable can capture them; several calls run in the order
     * they were queued.
     */
    private void updateProgressBar(final String text,final int count) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                executeInfo.setText(text);
                progressBar.setProgress(count);
                progressBar.repaint();
            }
        });
    }

    /**
     * Posts the first time period (id 1, status 0, started now) and reports the outcome as
     * returncode and returnmsg. A 200 with a body also stores the period as current and adds the
     * body as result. A 200 without a body gives -3, any other code is passed through with its
     * message, and any Throwable gives -3 with the exception text.
     */
    private JSONObject createCurrentTimeperiod() {
        JSONObject retObj = new JSONObject();
        UserManageService service = UserManageService.getInstance();
        try {
            JSONObject data = new JSONObject();
            data.put("userName", service.getCurrentUser().getUserName());
            data.put("tpId", 1);
            data.put("tpName", "当前阶段");
            data.put("startDate", DataStoreUtil.getStringFromDate(new Date()));
            data.put("status", 0);
            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("pipstpl", InitUICache.getSelectedTemplateName());
            JSONObject liveInfo = new JSONObject();
            liveInfo.put("life", InitUICache.getLifeState());
            liveInfo.put("marry", InitUICache.getMaritalState());
            liveInfo.put("child", InitUICache.getChildState());
            // The live object and then the whole additionalInfo are stored as JSON strings, not
            // nested objects.
            additionalInfo.put("live", liveInfo.toString());
            //todo 特征信息
            additionalInfo.put("school", "");
            additionalInfo.put("work", "");
            data.put("additionalInfo", additionalInfo.toString());

            // Sent as a multipart form with the session token and the JSON as two string fields.
            Part[] parts = {new StringPart("token", service.getToken()),
                new StringPart("json", data.toString())};
            PipsResponse response = PipsClientUtil.post("/timep/", parts);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();
            if (code == 200) {
                if (body != null) {
                    // opt returns the stored integer 1, so the current period id is set to the
                    // string "1".
                    DordeniaSystem.getInstance().setCurTimeperiodId(String.valueOf(data.opt("tpId")));
                    DordeniaSystem.getInstance().setCurTimeperiodName(data.optString("tpName"));

                    retObj.put("result", body);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", -3);
                    retObj.put("returnmsg", "invalidate results");
                }
            } else {
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable ex) {
            // Building the error result can itself throw, so the stack is logged in both branches.
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return retObj;
    }

    /**
     * Sends the ids of the chosen life domain items whose node parameter is disabled as
     * setDisableList. A null or empty list sends nothing. Errors are logged and not rethrown, so
     * the init sequence goes on.
     */
    private void updatePercNodesParams() {
        List<PercNodeIconCheckBox> userChoosedParams = InitUICache.getLifeDomainItems();
        if (userChoosedParams == null || userChoosedParams.isEmpty()) {
            logger.error("userChoosedParams is empty");
            return;
        }
        try {
            JSONObject Info = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < userChoosedParams.size(); i++) {
                if (!userChoosedParams.get(i).getNodeParam().isEnabled()) {
                    // Only disabled nodes are listed; if all are enabled, an empty array is still
                    // sent.
                    array.put(userChoosedParams.get(i).getNodeParam().getNodeId());
                }
            }
            Info.put("setDisableList", array);
            Object ret = Service.execute("OriExplorerService.updateSensestru", Info, true);
            logger.info("updatePercNodesParams updateSensestru Ret:" + ret.toString());
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    @Override
    public String getNaviTitle() {
        return "4、执行初始化操作";
    }

    @Override
    public String getNaviTip() {
        return "";
    }
}
