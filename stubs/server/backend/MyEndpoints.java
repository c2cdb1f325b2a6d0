package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblevik.yqtui.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): the My tab. MY_INFO, MY_STATE; profile edits
 * (MY_EDIT_ACCEPT, MY_EDIT_NICK, MY_EDIT_PHONE, MY_EDIT_PHOTO, MY_EDIT_SEX), MY_FEEDBACK;
 * verification (MY_CREDIT, MY_CREDIT_INFO) and its market lists (MY_DETAIL_MARKET_*); server
 * messages (MY_MESSAGE_LIST); rankings (MY_RANKING_DATA_LIST, MY_RANKING_ABILITY_LIST); my spreads
 * and tasks (MY_SPREAD_LIST, MY_TASK_LIST); kid accounts (USER_KID_ACCOUNT_LIST,
 * USER_KID_ACCOUNT_DETAIL, USER_ADD_KID_ACCOUNT, USER_ADD_KID_NAME, USER_DEL_KID_ACCOUNT,
 * USRE_RELIEVE_KID_ACCOUNT). Keeps messages (seed "messages"), verification histories (seed
 * "credit_logs"), the market lists (seed "market_types", "market_areas") and the uploads.
 */
public final class MyEndpoints {

    private static StandInServer server;

    private static final List<Message> lMessages = new ArrayList<>();
    private static int iNextMessageId = 1;
    /** User id → verification. */
    private static final Map<Integer, CreditApply> mCredits = new HashMap<>();
    private static final List<String> lMarketTypes = new ArrayList<>();
    private static final List<String> lMarketAreas = new ArrayList<>();
    /** User id → the industries / zones the user added to the lists. */
    private static final Map<Integer, List<String>> mCustomTypes = new HashMap<>();
    private static final Map<Integer, List<String>> mCustomAreas = new HashMap<>();
    /** Stored path (relative to the host) → the uploaded avatar's bytes. */
    private static final Map<String, byte[]> mUploads = new HashMap<>();
    private static int iNextUpload = 1;
    /** Feedback rows {user_id, contact_information, detail, time}, oldest first. */
    private static final List<Map<String, Object>> lFeedbacks = new ArrayList<>();
    /** Kid user id → the remark name the parent gave it. */
    private static final Map<Integer, String> mKidRemarks = new HashMap<>();

    static {
        JsonObject jsonSeed = Store.seed();
        lMessages.addAll(Store.seedList("messages", Message[].class));
        for (Message message : lMessages) {
            message.lTime = Store.dayStart(message.iDay) + 60 * message.iId;
            message.bRead = true;
            iNextMessageId = Math.max(iNextMessageId, message.iId + 1);
        }
        if (jsonSeed.has("credit_logs")) {
            for (JsonElement jsonItem : jsonSeed.getAsJsonArray("credit_logs")) {
                JsonObject jsonLog = jsonItem.getAsJsonObject();
                credit(jsonLog.get("user_id").getAsInt()).log(
                        Store.dayStart(jsonLog.get("day").getAsInt()) + 10 * 3600,
                        jsonLog.get("title").getAsString(), jsonLog.get("info").getAsString());
            }
        }
        lMarketTypes.addAll(Store.seedList("market_types", String[].class));
        lMarketAreas.addAll(Store.seedList("market_areas", String[].class));
    }

    private MyEndpoints() {
    }

    public static void register(StandInServer standIn) {
        server = standIn;
        standIn.route(Constants.MY_INFO, MyEndpoints::info);
        standIn.route(Constants.MY_STATE, MyEndpoints::state);
        standIn.route(Constants.MY_EDIT_ACCEPT, MyEndpoints::editAccept);
        standIn.route(Constants.MY_EDIT_NICK, MyEndpoints::editNick);
        standIn.route(Constants.MY_EDIT_PHONE, MyEndpoints::editPhone);
        standIn.route(Constants.MY_EDIT_PHOTO, MyEndpoints::editPhoto);
        standIn.route(Constants.MY_EDIT_SEX, MyEndpoints::editSex);
        standIn.route(Constants.MY_FEEDBACK, MyEndpoints::feedback);
        standIn.route(Constants.MY_CREDIT, MyEndpoints::credit);
        standIn.route(Constants.MY_CREDIT_INFO, MyEndpoints::creditInfo);
        standIn.route(Constants.MY_DETAIL_MARKET_TYPE_LIST, request -> marketList(request, true));
        standIn.route(Constants.MY_DETAIL_MARKET_ZONE_LIST, request -> marketList(request, false));
        standIn.route(Constants.MY_DETAIL_MARKET_ADD_TYPE, request -> marketAdd(request, true));
        standIn.route(Constants.MY_DETAIL_MARKET_ADD_AREA, request -> marketAdd(request, false));
        standIn.route(Constants.MY_DETAIL_MARKET_TYPE_CONFIRM, request -> marketConfirm(request, true));
        standIn.route(Constants.MY_DETAIL_MARKET_ZONE_CONFIRM, request -> marketConfirm(request, false));
        standIn.route(Constants.MY_MESSAGE_LIST, MyEndpoints::messageList);
        standIn.route(Constants.MY_RANKING_DATA_LIST, request -> ranking(request, false));
        standIn.route(Constants.MY_RANKING_ABILITY_LIST, request -> ranking(request, true));
        standIn.route(Constants.MY_SPREAD_LIST, MyEndpoints::spreadList);
        standIn.route(Constants.MY_TASK_LIST, MyEndpoints::taskList);
        standIn.route(Constants.USER_KID_ACCOUNT_LIST, MyEndpoints::kidList);
        standIn.route(Constants.USER_KID_ACCOUNT_DETAIL, MyEndpoints::kidDetail);
        standIn.route(Constants.USER_ADD_KID_ACCOUNT, MyEndpoints::addKid);
        standIn.route(Constants.USER_ADD_KID_NAME, MyEndpoints::kidName);
        standIn.route(Constants.USER_DEL_KID_ACCOUNT, MyEndpoints::delKid);
        standIn.route(Constants.USRE_RELIEVE_KID_ACCOUNT, MyEndpoints::relieveKid);
    }

    // ---- what a test or another group reads or does ----

    /** Sends the user a server message (MY_MESSAGE_LIST), unread. */
    public static Message addMessage(int iUserId, String strColumn, String strContent) {
        synchronized (Store.class) {
            Message message = new Message();
            message.iId = iNextMessageId++;
            message.iUserId = iUserId;
            message.strColumn = strColumn;
            message.strContent = strContent;
            message.lTime = Store.now();
            lMessages.add(message);
            return message;
        }
    }

    /** The user's verification (what MY_CREDIT received, the licence image, the history); created empty when missing. */
    public static CreditApply credit(int iUserId) {
        synchronized (Store.class) {
            CreditApply credit = mCredits.get(iUserId);
            if (credit == null) {
                credit = new CreditApply();
                credit.iUserId = iUserId;
                mCredits.put(iUserId, credit);
            }
            return credit;
        }
    }

    /**
     * The stand-in's reviewer: passes (credit state 3) or refuses (state 2, may apply again) the
     * user's verification, with a line in its history and a message.
     */
    public static void reviewCredit(int iUserId, boolean bPass, String strReason) {
        synchronized (Store.class) {
            User user = Store.user(iUserId);
            user.iCredit = bPass ? 3 : 2;
            String strInfo = bPass ? "恭喜，您的认证已通过" : "认证未通过：" + strReason;
            credit(iUserId).log(Store.now(), bPass ? "认证通过" : "认证未通过", strInfo);
            addMessage(iUserId, "认证通知", strInfo);
        }
    }

    /** The bytes of the user's avatar as MY_EDIT_PHOTO received it, or null. */
    public static byte[] headImage(int iUserId) {
        synchronized (Store.class) {
            User user = Store.user(iUserId);
            return user == null ? null : mUploads.get(user.strHead);
        }
    }

    /** Feedback rows {user_id, contact_information, detail, time}, oldest first. */
    public static List<Map<String, Object>> feedbacks() {
        synchronized (Store.class) {
            return new ArrayList<>(lFeedbacks);
        }
    }

    /** The remark name the parent gave the kid, or "". */
    public static String kidRemark(int iKidUserId) {
        synchronized (Store.class) {
            String strRemark = mKidRemarks.get(iKidUserId);
            return strRemark == null ? "" : strRemark;
        }
    }

    // ---- profile ----

    private static Reply info(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        return Reply.ok(AuthEndpoints.userData(user));
    }

    /**
     * The flags are 2 when there is something new: message_flag while a server message is unread.
     * The stand-in tracks no task or spread news, so those stay 1; friend_apply and team_apply
     * count the requests waiting for the user.
     */
    private static Reply state(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iMessageFlag = 1;
        for (Message message : lMessages) {
            if (message.iUserId == user.iUserId && !message.bRead) {
                iMessageFlag = 2;
            }
        }
        return Reply.ok(Reply.map(
                "gold_balance", user.iGold,
                "flags", Reply.map(
                        "message_flag", iMessageFlag,
                        "task_flag", 1,
                        "spread_flag", 1,
                        "friend_apply", FriendEndpoints.pendingApplies(user.iUserId).size(),
                        "team_apply", Store.pendingTeamApplies(user.iUserId))));
    }

    /** allow 1 = push on, 2 = off, for the session's user. */
    private static Reply editAccept(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iAllow = request.getInt("allow", 0);
        if (iAllow != 1 && iAllow != 2) {
            return Reply.fail(3, "参数错误");
        }
        user.iMessageAllow = iAllow;
        return Reply.ok("修改成功", null);
    }

    private static Reply editNick(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strNick = request.str("nick_name").trim();
        if (strNick.length() < 2 || strNick.length() > 16) {
            return Reply.fail(3, "昵称长度应为2-16个字符");
        }
        user.strNick = strNick;
        return Reply.ok("修改成功", null);
    }

    /** Needs the code COMMON_SEND_VERIFY_CODE (is_register 1) sent to the new number. */
    private static Reply editPhone(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strPhone = request.str("new_phone_number");
        if (!CommonEndpoints.isPhone(strPhone)) {
            return Reply.fail(3, "手机号码格式不正确");
        }
        if (Store.userByPhone(strPhone) != null) {
            return Reply.fail(4, "该手机号已注册");
        }
        if (!Store.useCode(strPhone, request.str("verify_code"))) {
            return Reply.fail(5, "验证码错误");
        }
        user.strPhone = strPhone;
        return Reply.ok("修改成功", null);
    }

    /** Keeps the uploaded user_head, serves it at a new address and makes it the avatar. */
    private static Reply editPhoto(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        byte[] image = request.mFiles.get("user_head");
        if (image == null || image.length == 0) {
            return Reply.fail(3, "请选择头像图片");
        }
        String strPath = "upload/head/" + user.iUserId + "_" + iNextUpload++ + ".jpeg";
        mUploads.put(strPath, image);
        server.route(Store.url(strPath), MyEndpoints::upload);
        user.strHead = strPath;
        return Reply.ok("上传成功", Reply.map("head_address", Store.url(strPath)));
    }

    private static Reply upload(Request request) {
        byte[] image = mUploads.get(request.strPath.substring(1));
        return image == null ? null : Reply.file("image/jpeg", image);
    }

    /** sex 1 男, 2 女, 3 保密. */
    private static Reply editSex(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iSex = request.getInt("sex", 0);
        if (iSex < 1 || iSex > 3) {
            return Reply.fail(3, "参数错误");
        }
        user.iSex = iSex;
        return Reply.ok("修改成功", null);
    }

    private static Reply feedback(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strDetail = request.str("detail").trim();
        if (strDetail.isEmpty()) {
            return Reply.fail(3, "内容不能为空");
        }
        lFeedbacks.add(Reply.map(
                "user_id", user.iUserId,
                "contact_information", request.str("contact_information"),
                "detail", strDetail,
                "time", Store.now()));
        return Reply.ok("提交成功", null);
    }

    // ---- verification ----

    /**
     * credit_type 1 (enterprise) needs name, phone, region+address, industries and the licence
     * image; 2 (personal) needs phone, place and industries. Not while an application waits or
     * after it passed. The bank and Alipay groups become the wallet's payout accounts; the state
     * turns 1 (waiting for the reviewer, see reviewCredit).
     */
    private static Reply credit(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        if (user.iCredit == 1) {
            return Reply.fail(3, "认证资料审核中，请勿重复提交");
        }
        if (user.iCredit == 3) {
            return Reply.fail(4, "您已通过认证");
        }
        int iType = request.getInt("credit_type", 0);
        if (iType != 1 && iType != 2) {
            return Reply.fail(5, "认证类型错误");
        }
        if (iType == 1 && request.str("co_name").isEmpty()) {
            return Reply.fail(6, "商户名称不能为空");
        }
        if (request.str("connect_phone").isEmpty() || request.str("spread_place").isEmpty()
                || request.str("good_field").isEmpty()) {
            return Reply.fail(7, "认证资料不完整");
        }
        byte[] licence = request.mFiles.get("credit_imgs1");
        if (iType == 1 && (licence == null || licence.length == 0)) {
            return Reply.fail(8, "请上传企业营业执照");
        }
        CreditApply credit = credit(user.iUserId);
        credit.mFields = new LinkedHashMap<>(request.mFields);
        credit.licence = licence;
        credit.strLicenceName = licence == null ? "" : request.mFileNames.get("credit_imgs1");
        credit.log(Store.now(), "提交认证", "您的认证资料已提交，请等待审核");
        WalletEndpoints.setCreditAccount(user.iUserId, 3, request.str("card_name1"), request.str("card_account1"),
                request.str("name1"));
        WalletEndpoints.setCreditAccount(user.iUserId, 1, "", request.str("card_account2"), request.str("name2"));
        user.iCredit = 1;
        user.iCreditType = iType;
        addMessage(user.iUserId, "认证通知", "您的认证资料已提交，请等待审核。");
        return Reply.ok("提交成功", null);
    }

    /** The credit state and the history, newest first. */
    private static Reply creditInfo(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Map<String, Object>> lLog = new ArrayList<>(credit(user.iUserId).lLog);
        List<Object> lRows = new ArrayList<>();
        for (int i = lLog.size() - 1; i >= 0; i--) {
            lRows.add(lLog.get(i));
        }
        return Reply.ok(Reply.map("credit", user.iCredit, "msg", lRows));
    }

    // ---- market lists ----

    /** The seeded industries (bTypes) or zones, then those the user added. */
    private static List<String> market(User user, boolean bTypes) {
        List<String> lResult = new ArrayList<>(bTypes ? lMarketTypes : lMarketAreas);
        List<String> lCustom = (bTypes ? mCustomTypes : mCustomAreas).get(user.iUserId);
        if (lCustom != null) {
            lResult.addAll(lCustom);
        }
        return lResult;
    }

    private static Reply marketList(Request request, boolean bTypes) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Object> lRows = new ArrayList<>();
        for (String strName : market(user, bTypes)) {
            lRows.add(Reply.map(bTypes ? "type_name" : "area_name", strName));
        }
        return Reply.ok(lRows);
    }

    private static Reply marketAdd(Request request, boolean bTypes) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strName = request.str(bTypes ? "type_name" : "area_name").trim();
        if (strName.isEmpty()) {
            return Reply.fail(3, "内容不能为空");
        }
        if (market(user, bTypes).contains(strName)) {
            return Reply.fail(4, bTypes ? "该行业已存在" : "该区域已存在");
        }
        Map<Integer, List<String>> mCustom = bTypes ? mCustomTypes : mCustomAreas;
        if (!mCustom.containsKey(user.iUserId)) {
            mCustom.put(user.iUserId, new ArrayList<String>());
        }
        mCustom.get(user.iUserId).add(strName);
        return Reply.ok("添加成功", null);
    }

    /** The picked names, joined with ",", become the user's market_types / market_ereas. */
    private static Reply marketConfirm(Request request, boolean bTypes) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strNames = request.str(bTypes ? "type_names" : "area_names").trim();
        if (bTypes) {
            user.strMarketTypes = strNames;
        } else {
            user.strMarketZones = strNames;
        }
        return Reply.ok("保存成功", null);
    }

    // ---- messages ----

    /** Newest first, length rows; type 2 continues below the message_id in sort. Listed ones count as read. */
    private static Reply messageList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        boolean bMore = "2".equals(request.str("type"));
        int iBefore = request.getInt("sort", 0);
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Object> lRows = new ArrayList<>();
        for (int i = lMessages.size() - 1; i >= 0 && lRows.size() < iLength; i--) {
            Message message = lMessages.get(i);
            if (message.iUserId == user.iUserId && (!bMore || message.iId < iBefore)) {
                message.bRead = true;
                lRows.add(Reply.map(
                        "message_id", message.iId,
                        "content", message.strContent,
                        "column", message.strColumn,
                        "created_time", message.lTime));
            }
        }
        return Reply.ok(Reply.map("message", lRows));
    }

    // ---- rankings ----

    /**
     * type 1 the last 7 days, 2 the last 30 days, 3 all time. The data board counts the customer
     * codes each user verified; the ability board counts those verified in the teams each user
     * owns. list: the board by count, at most length rows; empty while nobody has a count. me: the
     * user's own row (rank 0 = not on the board).
     */
    private static Reply ranking(Request request, boolean bAbility) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iType = request.getInt("type", 1);
        int iLength = Math.max(request.getInt("length", 20), 1);
        long lSince = iType == 1 ? Store.dayStart(-6) : iType == 2 ? Store.dayStart(-29) : 0;
        String strTitle = iType == 1 ? "周榜" : iType == 2 ? "月榜" : "总榜";
        String strStart = lSince > 0 ? strTitle + " " + Store.day(lSince) + " 至 " + Store.today()
                : strTitle + " 截至 " + Store.today();
        final Map<Integer, Integer> mCounts = new HashMap<>();
        for (Record record : Store.lRecords) {
            if (!record.isUsed() || record.lVerifyTime < lSince) {
                continue;
            }
            int iUserId = record.iUserId;
            if (bAbility) {
                Team team = Store.team(record.strTeamNumber);
                if (team == null) {
                    continue;
                }
                iUserId = team.iUserId;
            }
            Integer iCount = mCounts.get(iUserId);
            mCounts.put(iUserId, iCount == null ? 1 : iCount + 1);
        }
        List<Integer> lBoard = new ArrayList<>(mCounts.keySet());
        lBoard.sort((a, b) -> mCounts.get(a).equals(mCounts.get(b)) ? Integer.compare(a, b)
                : Integer.compare(mCounts.get(b), mCounts.get(a)));
        List<Object> lRows = new ArrayList<>();
        for (int i = 0; i < lBoard.size() && i < iLength; i++) {
            User person = Store.user(lBoard.get(i));
            if (person != null) {
                lRows.add(rankRow(person, i + 1, mCounts.get(person.iUserId)));
            }
        }
        int iMyRank = lBoard.indexOf(user.iUserId) + 1;
        Object me = rankRow(user, iMyRank, iMyRank == 0 ? 0 : mCounts.get(user.iUserId));
        return Reply.ok(Reply.map("start", strStart, "me", me, "list", lRows));
    }

    private static Map<String, Object> rankRow(User user, int iRank, int iTotal) {
        return Reply.map(
                "nick_name", user.strNick.isEmpty() ? user.strPhone : user.strNick,
                "total", iTotal,
                "rank", iRank,
                "head_address", Store.url(user.strHead));
    }

    // ---- my spreads and tasks ----

    /**
     * The spreads the user works in, applied to or was refused for, by sort; type 2 continues after
     * sort. process_status is the user's state in each (Store.spreadStatus).
     */
    private static Reply spreadList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iAfter = "2".equals(request.str("type")) ? request.getInt("sort", 0) : Integer.MIN_VALUE;
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Object> lRows = new ArrayList<>();
        for (Spread spread : Store.spreads()) {
            if (lRows.size() >= iLength) {
                break;
            }
            boolean bMine = Store.teamOf(user.iUserId, spread.iSpreadId) != null
                    || Store.member(user.iUserId, spread.iSpreadId) != null;
            if (bMine && spread.iSort > iAfter) {
                lRows.add(Reply.map(
                        "spread_id", spread.iSpreadId,
                        "sort", spread.iSort,
                        "icon_address", Store.url(spread.strIcon),
                        "spread_name", spread.strName,
                        "start_time", spread.lStartTime,
                        "end_time", spread.lEndTime,
                        "extension_place", spread.strPlace,
                        "reward_money", spread.iRewardMoney,
                        "process_status", Store.spreadStatus(user, spread),
                        "cycle_time", spread.strCycle));
            }
        }
        return Reply.ok(lRows);
    }

    /** The tasks the user has applied for, by sort; type 2 continues after sort; award_status as TaskAudit. */
    private static Reply taskList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iAfter = "2".equals(request.str("type")) ? request.getInt("sort", 0) : Integer.MIN_VALUE;
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Task> lTasks = new ArrayList<>(Store.lTasks);
        lTasks.sort((a, b) -> Integer.compare(a.iSort, b.iSort));
        List<Object> lRows = new ArrayList<>();
        for (Task task : lTasks) {
            if (lRows.size() >= iLength) {
                break;
            }
            TaskAudit audit = AppTaskEndpoints.taskAudit(user.iUserId, task.iTaskId);
            if (audit != null && audit.iStatus != 0 && task.iSort > iAfter) {
                lRows.add(Reply.map(
                        "task_id", task.iTaskId,
                        "sort", task.iSort,
                        "type", task.iType,
                        "icon_address", Store.url(task.strIcon),
                        "task_name", task.strName,
                        "goodField", task.strSubtitle,
                        "expires_time", Store.dayStart(task.iExpiresDay) + 86399,
                        "award_gold", task.iAwardGold,
                        "award_status", audit.iStatus));
            }
        }
        return Reply.ok(lRows);
    }

    // ---- kid accounts ----

    /** The user's kid, or null when iKidUserId is no kid of the user. */
    private static User kid(User user, int iKidUserId) {
        User kid = Store.user(iKidUserId);
        return kid != null && kid.iParentUserId == user.iUserId ? kid : null;
    }

    /** The accounts bound to the user; nick_name is the remark the user gave, else the kid's nick. */
    private static Reply kidList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Object> lRows = new ArrayList<>();
        for (User kid : Store.users()) {
            if (kid.iParentUserId == user.iUserId) {
                String strRemark = kidRemark(kid.iUserId);
                lRows.add(Reply.map(
                        "nick_name", strRemark.isEmpty() ? kid.strNick : strRemark,
                        "head_address", Store.url(kid.strHead),
                        "parent_user_id", kid.iParentUserId,
                        "user_id", kid.iUserId,
                        "phone_number", kid.strPhone));
            }
        }
        return Reply.ok(lRows);
    }

    /** parent_user_name is the remark the parent gave the kid (the screen's remark row). */
    private static Reply kidDetail(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        User kid = kid(user, request.getInt("user_id", 0));
        if (kid == null) {
            return Reply.fail(5, "该子账号不存在");
        }
        return Reply.ok(Reply.map(
                "nick_name", kid.strNick,
                "head_address", Store.url(kid.strHead),
                "parent_user_name", kidRemark(kid.iUserId),
                "parent_user_id", kid.iParentUserId,
                "phone_number", kid.strPhone));
    }

    /**
     * Binds the account of phone_number as the user's kid with the code COMMON_SEND_CODE (type 2)
     * sent to it. An account that already works in teams or holds money needs the user's
     * confirmation: step 1 answers 6 for it, the confirming step 2 (same phone and code) binds.
     */
    private static Reply addKid(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strPhone = request.str("phone_number");
        String strCode = request.str("verify_code");
        if (!CommonEndpoints.isPhone(strPhone)) {
            return Reply.fail(3, "手机号码格式不正确");
        }
        User kid = Store.userByPhone(strPhone);
        if (kid == null) {
            return Reply.fail(5, "该手机号未注册");
        }
        if (kid.iUserId == user.iUserId) {
            return Reply.fail(7, "不能绑定自己");
        }
        if (user.iParentUserId > 0) {
            return Reply.fail(9, "子账号不能绑定子账号");
        }
        if (kid.iParentUserId > 0) {
            return Reply.fail(8, "该账号已绑定主账号");
        }
        if (!strCode.equals(Store.lastCode(strPhone))) {
            return Reply.fail(4, "验证码错误");
        }
        if (!"2".equals(request.str("step")) && (Store.teamCount(kid.iUserId) > 0 || kid.dChargeMoney > 0)) {
            return Reply.fail(6, "该账号已有推广数据，绑定后将由您统一管理，确认绑定吗？");
        }
        Store.useCode(strPhone, strCode);
        kid.iParentUserId = user.iUserId;
        return Reply.ok("绑定成功", Reply.map("user_id", kid.iUserId));
    }

    private static Reply kidName(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strName = request.str("name").trim();
        if (strName.isEmpty()) {
            return Reply.fail(3, "字数太短");
        }
        User kid = kid(user, request.getInt("user_id", 0));
        if (kid == null) {
            return Reply.fail(5, "该子账号不存在");
        }
        mKidRemarks.put(kid.iUserId, strName);
        return Reply.ok("备注成功", null);
    }

    /** The parent unbinds a kid, with the code COMMON_SEND_CODE (type 3) sent to the parent's phone. */
    private static Reply delKid(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        if (!request.str("phone_number").equals(user.strPhone)) {
            return Reply.fail(3, "手机号码与当前账号不符");
        }
        User kid = Store.userByPhone(request.str("child_phone_number"));
        if (kid == null || kid.iParentUserId != user.iUserId) {
            return Reply.fail(5, "该子账号不存在");
        }
        if (!Store.useCode(user.strPhone, request.str("verify_code"))) {
            return Reply.fail(4, "验证码错误");
        }
        kid.iParentUserId = 0;
        mKidRemarks.remove(kid.iUserId);
        return Reply.ok("删除成功", null);
    }

    /** A kid leaves its parent, with the code COMMON_SEND_CODE (type 4) sent to the kid's own phone. */
    private static Reply relieveKid(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        if (user.iParentUserId <= 0) {
            return Reply.fail(5, "当前账号未绑定主账号");
        }
        if (!request.str("phone_number").equals(user.strPhone)) {
            return Reply.fail(3, "手机号码与当前账号不符");
        }
        if (!Store.useCode(user.strPhone, request.str("verify_code"))) {
            return Reply.fail(4, "验证码错误");
        }
        user.iParentUserId = 0;
        mKidRemarks.remove(user.iUserId);
        return Reply.ok("解绑成功", null);
    }
}
