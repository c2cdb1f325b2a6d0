package backend;

import com.oblevik.yqtui.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend (test code): the Spread tab and the spread screens. SPREAD_LIST,
 * SPREAD_DETAIL, SPREAD_TOPIC, SPREAD_APPLY, SPREAD_APPLY_HOT_LIST, SPREAD_APPLY_SHANGHU_INFO,
 * SPREAD_AUTH_DETAIL, SPREAD_RE_OPEN. Keeps the merchant profiles (seed "merchants") and the
 * spread audit records; a user's state in a spread is Store.spreadStatus.
 */
public final class SpreadEndpoints {

    private static final List<Merchant> lMerchants = new ArrayList<>();
    private static final List<SpreadAudit> lAudits = new ArrayList<>();
    private static int iNextAuditId = 1;

    static {
        lMerchants.addAll(Store.seedList("merchants", Merchant[].class));
    }

    private SpreadEndpoints() {
    }

    public static void register(StandInServer server) {
        server.route(Constants.SPREAD_LIST, SpreadEndpoints::list);
        server.route(Constants.SPREAD_DETAIL, SpreadEndpoints::detail);
        server.route(Constants.SPREAD_TOPIC, SpreadEndpoints::topic);
        server.route(Constants.SPREAD_APPLY, SpreadEndpoints::apply);
        server.route(Constants.SPREAD_APPLY_HOT_LIST, SpreadEndpoints::hotList);
        server.route(Constants.SPREAD_APPLY_SHANGHU_INFO, SpreadEndpoints::shanghuInfo);
        server.route(Constants.SPREAD_AUTH_DETAIL, SpreadEndpoints::authDetail);
        server.route(Constants.SPREAD_RE_OPEN, SpreadEndpoints::reOpen);
    }

    /**
     * The user's merchant profile. A user without a seeded one is shown from the account: nick
     * name as company, own phone, market types and zones.
     */
    public static Merchant merchant(User user) {
        synchronized (Store.class) {
            for (Merchant merchant : lMerchants) {
                if (merchant.iUserId == user.iUserId) {
                    return merchant;
                }
            }
            Merchant merchant = new Merchant();
            merchant.iUserId = user.iUserId;
            merchant.strCoName = user.strNick;
            merchant.strConnectPhone = user.strPhone;
            merchant.strGoodField = user.strMarketTypes;
            merchant.strSpreadPlace = user.strMarketZones;
            return merchant;
        }
    }

    /** A merchant (a team's owner, or one who asks to join) as merchant lists show them. */
    private static Map<String, Object> merchantData(User owner) {
        Merchant merchant = merchant(owner);
        return Reply.map(
                "head_address", Store.url(owner.strHead),
                "nick_name", owner.strNick,
                "co_name", merchant.strCoName,
                "connect_phone", merchant.strConnectPhone,
                "good_field", merchant.strGoodField,
                "spread_place", merchant.strSpreadPlace);
    }

    /** The teams of the spread run by verified merchants (credit state 3). */
    private static List<Team> merchantTeams(Spread spread) {
        List<Team> lResult = new ArrayList<>();
        for (Team team : Store.teams()) {
            User owner = Store.user(team.iUserId);
            if (team.iSpreadId == spread.iSpreadId && owner != null && owner.iCredit == 3) {
                lResult.add(team);
            }
        }
        return lResult;
    }

    /** Everyone who has applied to the spread: team owners and members of its teams, any state. */
    private static int applicants(Spread spread) {
        Set<Integer> setUsers = new LinkedHashSet<>();
        for (Team team : Store.teams()) {
            if (team.iSpreadId == spread.iSpreadId) {
                setUsers.add(team.iUserId);
                for (Member member : Store.members(team.strTeamNumber)) {
                    setUsers.add(member.iUserId);
                }
            }
        }
        return setUsers.size();
    }

    /**
     * The home list: modules on the first request (type 1), then spreads page by page. Guests get
     * it too; spread_status is the user's state in each spread (Store.spreadStatus).
     */
    private static Reply list(Request request) {
        User user = request.user();
        int iPage = Math.max(request.getInt("page", 1), 1);
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Object> lModules = new ArrayList<>();
        if (!"2".equals(request.str("type"))) {
            for (Module module : Store.modules("spread")) {
                lModules.add(module.toData());
            }
        }
        List<Spread> lSpreads = Store.spreads();
        int iFrom = Math.min((iPage - 1) * iLength, lSpreads.size());
        int iTo = Math.min(iFrom + iLength, lSpreads.size());
        List<Object> lRows = new ArrayList<>();
        for (Spread spread : lSpreads.subList(iFrom, iTo)) {
            lRows.add(Reply.map(
                    "spread_id", spread.iSpreadId,
                    "sort", spread.iSort,
                    "icon_address", Store.url(spread.strIcon),
                    "spread_name", spread.strName,
                    "start_time", spread.lStartTime,
                    "expires_time", spread.lExpiresTime,
                    "extension_place", spread.strPlace,
                    "add_time", spread.strCycle,
                    "reward_money", spread.iRewardMoney,
                    "spread_status", Store.spreadStatus(user, spread),
                    "bycode", spread.iByCode));
        }
        return Reply.ok(Reply.map("module", lModules, "spread", lRows));
    }

    /** One spread with the user's state in it and its merchants (hotlist); guests get it too. */
    private static Reply detail(Request request) {
        User user = request.user();
        Spread spread = Store.spread(request.getInt("spread_id", -1));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        int iStatus = Store.spreadStatus(user, spread);
        Team team = user == null ? null : Store.teamOf(user.iUserId, spread.iSpreadId);
        List<Object> lHot = new ArrayList<>();
        for (Team merchantTeam : merchantTeams(spread)) {
            Map<String, Object> mItem = merchantData(Store.user(merchantTeam.iUserId));
            mItem.put("apply_time", Store.day(spread.lStartTime));
            lHot.add(mItem);
        }
        return Reply.ok(Reply.map(
                "spread_id", spread.iSpreadId,
                "icon_address", Store.url(spread.strIcon),
                "spread_name", spread.strName,
                "apply_people_times", applicants(spread),
                "start_time", spread.lStartTime,
                "end_time", spread.lEndTime,
                "expires_time", spread.lExpiresTime,
                "extension_place", spread.strPlace,
                "reward_money", spread.iRewardMoney,
                "description_app", Store.url(spread.strDescriptionUrl),
                "add_time", spread.strCycle,
                "verify_today", team == null ? 0
                        : Store.verifiedCount(team.strTeamNumber, user.iUserId, Store.dayStart(0)),
                "spread_status", iStatus,
                "re_click", iStatus == 3 ? 1 : 0,
                "bycode", spread.iByCode,
                "summary", spread.strSummary,
                "download_url", "",
                "operate_url", Store.url(spread.strOperateUrl),
                "d", Store.today(),
                "app_id", 0,
                "hotlist", lHot));
    }

    /** A topic of spreads (topic_type 3), in the topic's order; sort is the place in the topic. */
    private static Reply topic(Request request) {
        User user = request.user();
        Topic topic = Store.topic(request.getInt("topic_id", 0));
        if (topic == null || topic.iTopicType != 3) {
            return Reply.fail(3, "专题不存在");
        }
        int iAfter = "2".equals(request.str("type")) ? request.getInt("sort", 0) : 0;
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Object> lRows = new ArrayList<>();
        for (int i = 0; i < topic.lIds.size() && lRows.size() < iLength; i++) {
            Spread spread = Store.spread(topic.lIds.get(i));
            if (spread == null || i + 1 <= iAfter) {
                continue;
            }
            lRows.add(Reply.map(
                    "spread_id", spread.iSpreadId,
                    "sort", i + 1,
                    "icon_address", Store.url(spread.strIcon),
                    "spread_name", spread.strName,
                    "start_time", spread.lStartTime,
                    "end_time", spread.lExpiresTime,
                    "extension_place", spread.strPlace,
                    "cycle_time", spread.strCycle,
                    "reward_money", spread.iRewardMoney,
                    "status", Store.spreadStatus(user, spread),
                    "bycode", spread.iByCode));
        }
        return Reply.ok(Reply.map("spread", Reply.map(
                "topicInfo", lRows,
                "topicPic", Store.url(topic.strPic),
                "topicDetail", topic.strDetail)));
    }

    /**
     * Applying in one request: a verified merchant opens their own team for the spread, so
     * the spread runs for them at once. A refused application of theirs is dropped.
     */
    private static Reply apply(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        switch (Store.spreadStatus(user, spread)) {
            case 4:
                return Reply.fail(4, "推广已结束");
            case 1:
                return Reply.fail(5, "申请正在审核中");
            case 2:
                return Reply.fail(6, "您已加入该推广");
            default:
                break;
        }
        if (user.iCredit != 3) {
            return Reply.fail(7, "请先进行商户认证");
        }
        Member refused = Store.member(user.iUserId, spread.iSpreadId);
        if (refused != null) {
            Store.lMembers.remove(refused);
        }
        int iNumber = 100000;
        for (Team team : Store.teams()) {
            try {
                iNumber = Math.max(iNumber, Integer.parseInt(team.strTeamNumber));
            } catch (NumberFormatException e) {
                // a team number that is not a number takes no part in numbering
            }
        }
        Team team = new Team();
        team.strTeamNumber = String.valueOf(iNumber + 1);
        team.iSpreadId = spread.iSpreadId;
        team.iUserId = user.iUserId;
        Store.lTeams.add(team);
        return Reply.ok("申请成功", Reply.map("spread_id", spread.iSpreadId, "team_number", team.strTeamNumber));
    }

    /** The merchants the user may ask to join for the spread (their own team left out). */
    private static Reply hotList(Request request) {
        User user = request.user();
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        List<Object> lRows = new ArrayList<>();
        for (Team team : merchantTeams(spread)) {
            if (user != null && team.iUserId == user.iUserId) {
                continue;
            }
            Map<String, Object> mItem = merchantData(Store.user(team.iUserId));
            mItem.put("team_number", team.strTeamNumber);
            mItem.put("user_id", team.iUserId);
            mItem.put("spread_id", spread.iSpreadId);
            lRows.add(mItem);
        }
        return Reply.ok(lRows);
    }

    /**
     * The merchant behind a number: a team's owner (the parent's info), or the user who asks to
     * join (a join request, named by TeamEndpoints.applyNumber).
     */
    private static Reply shanghuInfo(Request request) {
        if (request.user() == null) {
            return Reply.expired();
        }
        Team team = Store.team(request.str("team_number"));
        Member member = team == null ? TeamEndpoints.applyMember(request.str("team_number")) : null;
        User merchant = team != null ? Store.user(team.iUserId) : member != null ? Store.user(member.iUserId) : null;
        if (merchant == null) {
            return Reply.fail(3, "团队不存在");
        }
        return Reply.ok(merchantData(merchant));
    }

    /** The user's audit record of the spread, made on first sight. */
    private static SpreadAudit audit(User user, Spread spread) {
        for (SpreadAudit audit : lAudits) {
            if (audit.iUserId == user.iUserId && audit.iSpreadId == spread.iSpreadId) {
                return audit;
            }
        }
        SpreadAudit audit = new SpreadAudit();
        audit.iId = iNextAuditId++;
        audit.iUserId = user.iUserId;
        audit.iSpreadId = spread.iSpreadId;
        lAudits.add(audit);
        return audit;
    }

    /** The log lines of the user's present state in the spread. */
    private static List<Map<String, Object>> stateLog(User user, Spread spread) {
        List<Map<String, Object>> lLog = new ArrayList<>();
        Member member = Store.member(user.iUserId, spread.iSpreadId);
        Team team = Store.teamOf(user.iUserId, spread.iSpreadId);
        if (team != null && team.iUserId == user.iUserId) {
            lLog.add(Reply.map("time", spread.lStartTime, "title", "开通推广",
                    "info", "您的团队编号：" + team.strTeamNumber));
        } else if (member != null) {
            lLog.add(Reply.map("time", member.lAddTime, "title", "申请推广",
                    "info", "已提交加入团队" + member.strTeamNumber + "的申请，等待团队负责人审核"));
            if (member.iStatus == 2) {
                lLog.add(Reply.map("time", member.lAddTime, "title", "审核通过",
                        "info", "您已加入团队" + member.strTeamNumber));
            } else if (member.iStatus == 3) {
                lLog.add(Reply.map("time", member.lAddTime, "title", "审核未通过",
                        "info", "团队负责人拒绝了您的申请"));
            }
        }
        if (spread.isEnded()) {
            lLog.add(Reply.map("time", spread.lExpiresTime, "title", "推广已结束", "info", spread.strName + "已结束"));
        }
        return lLog;
    }

    /**
     * The user's application to the spread: process_status is the user's state (0 not applied,
     * 1 waiting, 2 running, 3 refused, 4 ended); a refused one may be reopened (re_click 1).
     */
    private static Reply authDetail(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        SpreadAudit audit = audit(user, spread);
        int iStatus = Store.spreadStatus(user, spread);
        List<Map<String, Object>> lLog = new ArrayList<>(audit.lLog);
        lLog.addAll(stateLog(user, spread));
        return Reply.ok(Reply.map(
                "info", Reply.map(
                        "spread_id", spread.iSpreadId,
                        "id", audit.iId,
                        "icon_address", Store.url(spread.strIcon),
                        "spread_name", spread.strName,
                        "apply_time", applicants(spread),
                        "start_time", spread.lStartTime,
                        "end_time", spread.lEndTime,
                        "expires_time", spread.lExpiresTime,
                        "extension_place", spread.strPlace,
                        "reward_money", spread.iRewardMoney,
                        "description", spread.strSummary,
                        "cycle_time", spread.strCycle,
                        "process_status", iStatus,
                        "re_click", iStatus == 3 ? 1 : 0),
                "msg", lLog));
    }

    /** Reopens a refused application (by audit id): the refusal is dropped and the user may apply again. */
    private static Reply reOpen(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iId = request.getInt("id", 0);
        SpreadAudit found = null;
        for (SpreadAudit audit : lAudits) {
            if (audit.iId == iId && audit.iUserId == user.iUserId) {
                found = audit;
            }
        }
        Spread spread = found == null ? null : Store.spread(found.iSpreadId);
        if (spread == null) {
            return Reply.fail(3, "申请记录不存在");
        }
        if (Store.spreadStatus(user, spread) != 3) {
            return Reply.fail(4, "当前状态不能重新开启");
        }
        found.lLog.addAll(stateLog(user, spread));
        Store.lMembers.remove(Store.member(user.iUserId, spread.iSpreadId));
        found.lLog.add(Reply.map("time", Store.now(), "title", "重新开启", "info", "您可以重新申请该推广"));
        return Reply.ok("重新开启成功", null);
    }
}
