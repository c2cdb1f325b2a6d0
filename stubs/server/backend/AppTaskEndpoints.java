package backend;

import com.google.gson.JsonElement;
import com.oblevik.yqtui.utils.Constants;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend (test code): apps and tasks. APP_LIST, APP_DETAIL, APP_NOTIFY,
 * APP_TOPIC, TASK_LIST, TASK_TOPIC, TASK_DETAIL, TASK_APPLY, TASK_AUTH_DETAIL, TASK_GET_GOLD,
 * TASK_RE_OPEN; also the files the seed names (static/*.apk: a small byte body, static/*.png: a
 * solid square made here). Keeps each user's progress with apps (seed "app_uses") and their task
 * applications (seed "task_audits").
 */
public final class AppTaskEndpoints {

    private static final List<AppUse> lAppUses = new ArrayList<>();
    private static final List<TaskAudit> lTaskAudits = new ArrayList<>();
    private static int iNextAuditId = 1;

    static {
        lAppUses.addAll(Store.seedList("app_uses", AppUse[].class));
        lTaskAudits.addAll(Store.seedList("task_audits", TaskAudit[].class));
        for (TaskAudit audit : lTaskAudits) {
            iNextAuditId = Math.max(iNextAuditId, audit.iId + 1);
            long lTime = Store.dayStart(audit.iDay) + 10 * 3600;
            audit.log(lTime, "提交任务", "已提交任务截图，等待审核");
            if (audit.iStatus == 2) {
                audit.log(lTime + 3600, "审核未通过", "截图与任务要求不符");
            } else if (audit.iStatus >= 3) {
                audit.log(lTime + 3600, "审核通过", "任务审核通过，可领取金币");
            }
            if (audit.iStatus == 4) {
                Task task = Store.task(audit.iTaskId);
                audit.log(lTime + 7200, "领取金币", "+" + (task == null ? 0 : task.iAwardGold) + "金币");
            }
        }
    }

    private AppTaskEndpoints() {
    }

    public static void register(StandInServer server) {
        server.route(Constants.APP_LIST, AppTaskEndpoints::appList);
        server.route(Constants.APP_DETAIL, AppTaskEndpoints::appDetail);
        server.route(Constants.APP_NOTIFY, AppTaskEndpoints::appNotify);
        server.route(Constants.APP_TOPIC, AppTaskEndpoints::appTopic);
        server.route(Constants.TASK_LIST, AppTaskEndpoints::taskList);
        server.route(Constants.TASK_TOPIC, AppTaskEndpoints::taskTopic);
        server.route(Constants.TASK_DETAIL, AppTaskEndpoints::taskDetail);
        server.route(Constants.TASK_APPLY, AppTaskEndpoints::taskApply);
        server.route(Constants.TASK_AUTH_DETAIL, AppTaskEndpoints::taskAuthDetail);
        server.route(Constants.TASK_GET_GOLD, AppTaskEndpoints::taskGetGold);
        server.route(Constants.TASK_RE_OPEN, AppTaskEndpoints::taskReOpen);
        Set<String> setFiles = new LinkedHashSet<>();
        collectFiles(Store.seed(), setFiles);
        setFiles.add(Constants.LOGO_URL);
        for (String strFile : setFiles) {
            server.route(Store.url(strFile), AppTaskEndpoints::file);
        }
    }

    // ---- what a test reads or does ----

    /** The user's progress with the app (0-4, see AppUse). */
    public static int appStatus(int iUserId, int iAppId) {
        synchronized (Store.class) {
            AppUse use = appUse(iUserId, iAppId, false);
            return use == null ? 0 : use.iStatus;
        }
    }

    /** The user's application for the task (fields and screenshots TASK_APPLY received), or null. */
    public static TaskAudit taskAudit(int iUserId, int iTaskId) {
        synchronized (Store.class) {
            return audit(iUserId, iTaskId, false);
        }
    }

    /**
     * The stand-in's reviewer: passes (gold to claim) or refuses (may be reopened) an application
     * waiting for review. False when none is waiting.
     */
    public static boolean reviewTask(int iUserId, int iTaskId, boolean bPass, String strReason) {
        synchronized (Store.class) {
            TaskAudit audit = audit(iUserId, iTaskId, false);
            if (audit == null || audit.iStatus != 1) {
                return false;
            }
            if (bPass) {
                audit.iStatus = 3;
                audit.log(Store.now(), "审核通过", "任务审核通过，可领取金币");
            } else {
                audit.iStatus = 2;
                audit.iReClick = 1;
                audit.log(Store.now(), "审核未通过", strReason);
            }
            return true;
        }
    }

    /** Adds a WeChat task at the end of the task centre (e.g. to fill more than one page). */
    public static Task addTask(String strName) {
        synchronized (Store.class) {
            Task task = new Task();
            for (Task other : Store.lTasks) {
                task.iTaskId = Math.max(task.iTaskId, other.iTaskId);
                task.iSort = Math.max(task.iSort, other.iSort);
            }
            task.iTaskId++;
            task.iSort++;
            task.iType = 2;
            task.strName = strName;
            task.strSubtitle = "关注后截图上传";
            task.strIcon = "static/task2.png";
            task.iExpiresDay = 30;
            task.iAwardGold = 10;
            task.strAccount = "account" + task.iTaskId;
            Store.lTasks.add(task);
            return task;
        }
    }

    /** The bytes served for an APK address (e.g. "static/app1.apk"); they depend on the file name only. */
    public static byte[] apk(String strPath) {
        String strName = strPath.substring(strPath.lastIndexOf('/') + 1);
        byte[] line = ("stand-in package " + strName + "\n").getBytes(StandardCharsets.UTF_8);
        // A real APK is a ZIP archive; these 4096 bytes are repeated text, so Android's package
        // installer cannot install the downloaded file.
        byte[] body = new byte[4096];
        for (int i = 0; i < body.length; i++) {
            body[i] = line[i % line.length];
        }
        return body;
    }

    // ---- state ----

    private static AppUse appUse(int iUserId, int iAppId, boolean bCreate) {
        for (AppUse use : lAppUses) {
            if (use.iUserId == iUserId && use.iAppId == iAppId) {
                return use;
            }
        }
        if (!bCreate) {
            return null;
        }
        AppUse use = new AppUse();
        use.iUserId = iUserId;
        use.iAppId = iAppId;
        lAppUses.add(use);
        return use;
    }

    private static TaskAudit audit(int iUserId, int iTaskId, boolean bCreate) {
        for (TaskAudit audit : lTaskAudits) {
            if (audit.iUserId == iUserId && audit.iTaskId == iTaskId) {
                return audit;
            }
        }
        if (!bCreate) {
            return null;
        }
        TaskAudit audit = new TaskAudit();
        audit.iId = iNextAuditId++;
        audit.iUserId = iUserId;
        audit.iTaskId = iTaskId;
        lTaskAudits.add(audit);
        return audit;
    }

    private static int taskStatus(User user, Task task) {
        TaskAudit audit = user == null ? null : audit(user.iUserId, task.iTaskId, false);
        return audit == null ? 0 : audit.iStatus;
    }

    private static long expiresTime(Task task) {
        return Store.dayStart(task.iExpiresDay) + 86399;
    }

    // ---- apps ----

    private static Map<String, Object> appItem(App app) {
        return Reply.map(
                "app_id", app.iAppId,
                "sort", app.iSort,
                "app_name", app.strName,
                "icon_address", Store.url(app.strIcon),
                "brief", app.strBrief,
                "size", app.strSize,
                "package_name", app.strPackageName,
                "award_gold", app.iAwardGold,
                "down_times", app.iDownTimes);
    }

    /** The app home list: modules on the first request (type 1), then apps after the given sort. */
    private static Reply appList(Request request) {
        List<Object> lModules = new ArrayList<>();
        if (!"2".equals(request.str("type"))) {
            for (Module module : Store.modules("app")) {
                lModules.add(module.toData());
            }
        }
        int iAfter = "2".equals(request.str("type")) ? request.getInt("sort", 0) : 0;
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<App> lApps = new ArrayList<>(Store.lApps);
        lApps.sort((a, b) -> Integer.compare(a.iSort, b.iSort));
        List<Object> lRows = new ArrayList<>();
        for (App app : lApps) {
            if (app.iSort > iAfter && lRows.size() < iLength) {
                lRows.add(appItem(app));
            }
        }
        return Reply.ok(Reply.map("module", lModules, "app", lRows));
    }

    /** One app; status is the user's progress with it (3 gold to claim, 4 claimed), 0 for guests. */
    private static Reply appDetail(Request request) {
        User user = request.user();
        App app = Store.app(request.getInt("app_id", 0));
        if (app == null) {
            return Reply.fail(3, "应用不存在");
        }
        List<String> lScreenshots = new ArrayList<>();
        for (String strScreenshot : app.lScreenshots) {
            lScreenshots.add(Store.url(strScreenshot));
        }
        AppUse use = user == null ? null : appUse(user.iUserId, app.iAppId, false);
        Map<String, Object> mData = appItem(app);
        mData.put("version_code", app.strVersion);
        mData.put("updated_at", Store.dayStart(app.iUpdatedDay) + 10 * 3600);
        mData.put("detail", app.strDetail);
        mData.put("award_description", app.strAwardDescription);
        mData.put("package_address", Store.url(app.strPackageAddress));
        mData.put("status", use == null ? 0 : use.iStatus);
        mData.put("screen_shoot_address", lScreenshots);
        mData.put("label", new ArrayList<>(app.lLabels));
        return Reply.ok(mData);
    }

    /**
     * An app event: 1 download started, 2 installed, 3 opened (the gold may then be claimed), 4
     * claim the gold (once). Progress never goes back; a download counts in down_times.
     */
    private static Reply appNotify(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        App app = Store.app(request.getInt("app_id", 0));
        if (app == null) {
            return Reply.fail(3, "应用不存在");
        }
        int iType = request.getInt("type", 0);
        if (iType < 1 || iType > 4) {
            return Reply.fail(4, "参数错误");
        }
        AppUse use = appUse(user.iUserId, app.iAppId, true);
        int iGold = 0;
        if (iType == 4) {
            if (use.iStatus == 4) {
                return Reply.fail(5, "已领取过该应用的金币");
            }
            if (use.iStatus < 3) {
                return Reply.fail(6, "请先下载安装并打开应用");
            }
            iGold = app.iAwardGold;
            user.iGold += iGold;
            use.iStatus = 4;
        } else {
            if (iType == 1) {
                app.iDownTimes++;
            }
            use.iStatus = Math.max(use.iStatus, iType);
        }
        return Reply.ok(Reply.map("status", use.iStatus, "gold_balance", user.iGold, "app_gold", iGold));
    }

    /** A topic of apps (topic_type 1), in the topic's order; sort is the place in the topic. */
    private static Reply appTopic(Request request) {
        Topic topic = Store.topic(request.getInt("topic_id", 0));
        if (topic == null || topic.iTopicType != 1) {
            return Reply.fail(3, "专题不存在");
        }
        int iAfter = "2".equals(request.str("type")) ? request.getInt("sort", 0) : 0;
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Object> lRows = new ArrayList<>();
        for (int i = 0; i < topic.lIds.size() && lRows.size() < iLength; i++) {
            App app = Store.app(topic.lIds.get(i));
            if (app == null || i + 1 <= iAfter) {
                continue;
            }
            Map<String, Object> mItem = appItem(app);
            mItem.put("sort", i + 1);
            lRows.add(mItem);
        }
        return Reply.ok(Reply.map("app", Reply.map(
                "topicInfo", lRows,
                "topicPic", Store.url(topic.strPic),
                "topicDetail", topic.strDetail)));
    }

    // ---- tasks ----

    private static Map<String, Object> taskItem(User user, Task task) {
        return Reply.map(
                "task_id", task.iTaskId,
                "sort", task.iSort,
                "type", task.iType,
                "task_name", task.strName,
                "goodField", task.strSubtitle,
                "icon_address", Store.url(task.strIcon),
                "expires_time", expiresTime(task),
                "award_gold", task.iAwardGold,
                "award_status", taskStatus(user, task));
    }

    /** The task centre: modules on the first request (type 1), then tasks after the given sort. */
    private static Reply taskList(Request request) {
        User user = request.user();
        List<Object> lModules = new ArrayList<>();
        if (!"2".equals(request.str("type"))) {
            for (Module module : Store.modules("task")) {
                lModules.add(module.toData());
            }
        }
        int iAfter = "2".equals(request.str("type")) ? request.getInt("sort", 0) : 0;
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Task> lTasks = new ArrayList<>(Store.lTasks);
        lTasks.sort((a, b) -> Integer.compare(a.iSort, b.iSort));
        List<Object> lRows = new ArrayList<>();
        for (Task task : lTasks) {
            if (task.iSort > iAfter && lRows.size() < iLength) {
                lRows.add(taskItem(user, task));
            }
        }
        return Reply.ok(Reply.map("module", lModules, "task", lRows));
    }

    /** A topic of tasks (topic_type 2), in the topic's order; sort is the place in the topic. */
    private static Reply taskTopic(Request request) {
        User user = request.user();
        Topic topic = Store.topic(request.getInt("topic_id", 0));
        if (topic == null || topic.iTopicType != 2) {
            return Reply.fail(3, "专题不存在");
        }
        int iAfter = "2".equals(request.str("type")) ? request.getInt("sort", 0) : 0;
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Object> lRows = new ArrayList<>();
        for (int i = 0; i < topic.lIds.size() && lRows.size() < iLength; i++) {
            Task task = Store.task(topic.lIds.get(i));
            if (task == null || i + 1 <= iAfter) {
                continue;
            }
            Map<String, Object> mItem = taskItem(user, task);
            mItem.put("sort", i + 1);
            lRows.add(mItem);
        }
        return Reply.ok(Reply.map(
                "topicInfo", lRows,
                "topicPic", Store.url(topic.strPic),
                "topicDetail", topic.strDetail));
    }

    private static Map<String, Object> taskData(User user, Task task) {
        Map<String, Object> mData = taskItem(user, task);
        mData.put("down_type", task.strDownType);
        mData.put("down_address", task.strDownAddress);
        mData.put("account_number", task.strAccount);
        mData.put("award_description", task.strAwardDescription);
        mData.put("description", task.strDescription);
        return mData;
    }

    /** One task; award_status is the user's state in it (0 for guests). */
    private static Reply taskDetail(Request request) {
        Task task = Store.task(request.getInt("task_id", 0));
        if (task == null) {
            return Reply.fail(3, "任务不存在");
        }
        return Reply.ok(taskData(request.user(), task));
    }

    /** Multipart: screenshots (screen_shoot_address_<i>), task_id, account_number; puts the task in review. */
    private static Reply taskApply(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Task task = Store.task(request.getInt("task_id", 0));
        if (task == null) {
            return Reply.fail(3, "任务不存在");
        }
        switch (taskStatus(user, task)) {
            case 1:
                return Reply.fail(4, "任务正在审核中，请勿重复提交");
            case 3:
            case 4:
                return Reply.fail(5, "任务已完成");
            default:
                break;
        }
        if (expiresTime(task) < Store.now()) {
            return Reply.fail(6, "任务已过期");
        }
        if (request.mFiles.isEmpty()) {
            return Reply.fail(7, "请上传截图信息");
        }
        TaskAudit audit = audit(user.iUserId, task.iTaskId, true);
        audit.iStatus = 1;
        audit.iReClick = 0;
        audit.mFields.clear();
        audit.mFields.putAll(request.mFields);
        audit.mScreenshots.clear();
        audit.mScreenshots.putAll(request.mFiles);
        audit.mScreenshotNames.clear();
        audit.mScreenshotNames.putAll(request.mFileNames);
        audit.log(Store.now(), "提交任务", "已提交" + request.mFiles.size() + "张截图，等待审核");
        return Reply.ok("提交成功", Reply.map("gold_balance", user.iGold));
    }

    /** The user's application for the task and its log; a user who never applied gets state 0 and no log. */
    private static Reply taskAuthDetail(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Task task = Store.task(request.getInt("task_id", 0));
        if (task == null) {
            return Reply.fail(3, "任务不存在");
        }
        TaskAudit audit = audit(user.iUserId, task.iTaskId, false);
        Map<String, Object> mInfo = taskData(user, task);
        mInfo.put("id", audit == null ? 0 : audit.iId);
        mInfo.put("re_click", audit == null ? 0 : audit.iReClick);
        return Reply.ok(Reply.map("info", mInfo, "msg", audit == null ? new ArrayList<>() : audit.lLog));
    }

    /** Pays the task's gold once its application has passed review; once only. */
    private static Reply taskGetGold(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Task task = Store.task(request.getInt("task_id", 0));
        if (task == null) {
            return Reply.fail(3, "任务不存在");
        }
        TaskAudit audit = audit(user.iUserId, task.iTaskId, false);
        if (audit != null && audit.iStatus == 4) {
            return Reply.fail(5, "已领取过该任务的金币");
        }
        if (audit == null || audit.iStatus != 3) {
            return Reply.fail(4, "任务尚未审核通过");
        }
        audit.iStatus = 4;
        user.iGold += task.iAwardGold;
        audit.log(Store.now(), "领取金币", "+" + task.iAwardGold + "金币");
        return Reply.ok("领取成功", Reply.map("gold_balance", user.iGold, "task_gold", task.iAwardGold));
    }

    /** Reopens a refused application (by audit id): the task may be applied for again. */
    private static Reply taskReOpen(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iId = request.getInt("id", 0);
        TaskAudit found = null;
        for (TaskAudit audit : lTaskAudits) {
            if (audit.iId == iId && audit.iUserId == user.iUserId) {
                found = audit;
            }
        }
        if (found == null) {
            return Reply.fail(3, "申请记录不存在");
        }
        if (found.iStatus != 2 || found.iReClick != 1) {
            return Reply.fail(4, "当前状态不能重新开启");
        }
        found.iStatus = 0;
        found.iReClick = 0;
        found.log(Store.now(), "重新开启", "您可以重新提交该任务");
        return Reply.ok("重新开启成功", null);
    }

    // ---- files ----

    /** Every "static/....png" and "static/....apk" string anywhere in the seed. */
    private static void collectFiles(JsonElement json, Set<String> setFiles) {
        if (json == null || json.isJsonNull()) {
            return;
        }
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                collectFiles(entry.getValue(), setFiles);
            }
        } else if (json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                collectFiles(item, setFiles);
            }
        } else if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            String strValue = json.getAsString();
            if (strValue.startsWith("static/") && (strValue.endsWith(".png") || strValue.endsWith(".apk"))) {
                setFiles.add(strValue);
            }
        }
    }

    /** GET of a seeded file: an APK's bytes, or a 48 px square of one colour picked by the name. */
    private static Reply file(Request request) {
        String strPath = request.strPath.substring(1);
        if (strPath.endsWith(".apk")) {
            return Reply.file("application/vnd.android.package-archive", apk(strPath));
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int iColor = Color.HSBtoRGB((strPath.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, iColor);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Reply.file("image/png", out.toByteArray());
    }
}
