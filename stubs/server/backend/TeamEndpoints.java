package backend;

import com.oblevik.yqtui.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend (test code): the Team tab and the team screens. VERIFY_MY_LIST,
 * VERIFY_DEFAULT_LIST, VERIFY_DEFAULT_SWITCH; customer codes (VERIFY, VERIFY_CHECK,
 * VERIFY_CHECK_OK, VERIFY_CODE_CHECK) and their records (VERIFY_LIST_DETAIL, VERIFY_LIST_STATS);
 * teams (VERIFY_DETAIL, VERIFY_TEAM_LIST, VERIFY_GROUP_DETAIL, VERIFY_CREATE,
 * VERIFY_CREATE_SET_CHECK, VERIFY_QUIT, VERIFY_DEL_TEAM_MEMBERS, VERIFY_APPLY); search and
 * history (VERIFY_TEAM_SEARCH, VERIFY_TEAM_HISTORY, VERIFY_TEAM_HISTORY_CLEAR); join requests
 * (VERIFY_TEAM_JOIN, VERIFY_TEAM_APPLY_LIST, VERIFY_APPLY_DO, VERIFY_TEAM_APPLY_CLEAR); friends
 * (VERIFY_FRIEND_DETAIL, VERIFY_FRIEND_APPLY, VERIFY_DEL_FRIEND); the responsible person
 * (SPREAD_SET_PARENT, SPREAD_SET_PARENT_CONFIRM, SPREAD_APPLY_BOSS).
 * Keeps each user's search history, the join requests owners have cleared, and the merchant
 * contracts (seed "contracts").
 */
public final class TeamEndpoints {

    /** Rows per VERIFY_MY_LIST, VERIFY_LIST_STATS and VERIFY_TEAM_LIST page. */
    private static final int PAGE_LENGTH = 10;
    /** Rows per VERIFY_LIST_DETAIL page. */
    private static final int DETAIL_PAGE_LENGTH = 20;
    /** charge_type of the reward a verified code pays (9 收入打款). */
    static final int CHARGE_VERIFY = 9;

    /** User id → team numbers found by their searches, newest first. */
    private static final Map<Integer, List<String>> mHistory = new HashMap<>();
    /** Join requests the team owner has cleared from their request list. */
    private static final Set<Member> setCleared = Collections.newSetFromMap(new IdentityHashMap<Member, Boolean>());
    private static final List<Contract> lContracts = new ArrayList<>();

    static {
        lContracts.addAll(Store.seedList("contracts", Contract[].class));
    }

    private TeamEndpoints() {
    }

    public static void register(StandInServer server) {
        server.route(Constants.VERIFY_MY_LIST, TeamEndpoints::myList);
        server.route(Constants.VERIFY_DEFAULT_LIST, TeamEndpoints::defaultList);
        server.route(Constants.VERIFY_DEFAULT_SWITCH, TeamEndpoints::defaultSwitch);
        server.route(Constants.VERIFY, TeamEndpoints::verify);
        server.route(Constants.VERIFY_CHECK, TeamEndpoints::check);
        server.route(Constants.VERIFY_CODE_CHECK, TeamEndpoints::check);
        server.route(Constants.VERIFY_CHECK_OK, TeamEndpoints::checkOk);
        server.route(Constants.VERIFY_LIST_DETAIL, TeamEndpoints::listDetail);
        server.route(Constants.VERIFY_LIST_STATS, TeamEndpoints::listStats);
        server.route(Constants.VERIFY_DETAIL, TeamEndpoints::detail);
        server.route(Constants.VERIFY_TEAM_LIST, TeamEndpoints::teamList);
        server.route(Constants.VERIFY_GROUP_DETAIL, TeamEndpoints::groupDetail);
        server.route(Constants.VERIFY_CREATE, TeamEndpoints::create);
        server.route(Constants.VERIFY_CREATE_SET_CHECK, TeamEndpoints::createSetCheck);
        server.route(Constants.VERIFY_QUIT, TeamEndpoints::quit);
        server.route(Constants.VERIFY_DEL_TEAM_MEMBERS, TeamEndpoints::delTeamMembers);
        server.route(Constants.VERIFY_APPLY, TeamEndpoints::invite);
        server.route(Constants.VERIFY_TEAM_SEARCH, TeamEndpoints::search);
        server.route(Constants.VERIFY_TEAM_HISTORY, TeamEndpoints::history);
        server.route(Constants.VERIFY_TEAM_HISTORY_CLEAR, TeamEndpoints::historyClear);
        server.route(Constants.VERIFY_TEAM_JOIN, TeamEndpoints::join);
        server.route(Constants.VERIFY_TEAM_APPLY_LIST, TeamEndpoints::applyList);
        server.route(Constants.VERIFY_APPLY_DO, TeamEndpoints::applyDo);
        server.route(Constants.VERIFY_TEAM_APPLY_CLEAR, TeamEndpoints::applyClear);
        server.route(Constants.VERIFY_FRIEND_DETAIL, TeamEndpoints::friendDetail);
        server.route(Constants.VERIFY_FRIEND_APPLY, TeamEndpoints::friendApply);
        server.route(Constants.VERIFY_DEL_FRIEND, TeamEndpoints::delFriend);
        server.route(Constants.SPREAD_SET_PARENT, TeamEndpoints::setParent);
        server.route(Constants.SPREAD_SET_PARENT_CONFIRM, TeamEndpoints::setParentConfirm);
        server.route(Constants.SPREAD_APPLY_BOSS, TeamEndpoints::applyBoss);
    }

    /**
     * The spread's state on the Team tab: 1 running and verified by codes ("验证"), 2 running
     * without codes ("无验证"), 4 ended.
     */
    static int verifyStatus(Spread spread) {
        if (spread.isEnded()) {
            return 4;
        }
        return spread.iByCode == 1 ? 1 : 2;
    }

    /** The user's membership state in the spread's team: 2 joined (also for the owner). */
    private static int memberStatus(User user, Team team) {
        if (team.iUserId == user.iUserId) {
            return 2;
        }
        Member member = Store.member(user.iUserId, team.iSpreadId);
        return member == null ? 2 : member.iStatus;
    }

    /** The user's spreads (the ones they work in) with their team's counts; page 0 gives all of them. */
    private static Reply myList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        long lToday = Store.dayStart(0);
        List<Spread> lMine = Store.spreadsOf(user.iUserId);
        int iPage = request.getInt("page", 1);
        int iFrom = iPage <= 0 ? 0 : Math.min((iPage - 1) * PAGE_LENGTH, lMine.size());
        int iTo = iPage <= 0 ? lMine.size() : Math.min(iFrom + PAGE_LENGTH, lMine.size());
        List<Object> lRows = new ArrayList<>();
        for (Spread spread : lMine.subList(iFrom, iTo)) {
            Team team = Store.teamOf(user.iUserId, spread.iSpreadId);
            lRows.add(Reply.map(
                    "spread_id", spread.iSpreadId,
                    "icon_address", Store.url(spread.strIcon),
                    "spread_name", spread.strName,
                    "spread_status", verifyStatus(spread),
                    "status", memberStatus(user, team),
                    "bycode", spread.iByCode,
                    "extension_place", spread.strPlace,
                    "add_time", spread.strCycle,
                    "expires_time", spread.lExpiresTime,
                    "verify_today", Store.verifiedCount(team.strTeamNumber, 0, lToday),
                    "verify_total", Store.verifiedCount(team.strTeamNumber, 0, 0),
                    "my_today", Store.verifiedCount(team.strTeamNumber, user.iUserId, lToday),
                    "reward_money", spread.iRewardMoney));
        }
        Map<String, Object> mDefault = Reply.map();
        Spread defaultSpread = Store.defaultSpread(user);
        if (defaultSpread != null) {
            Team team = Store.teamOf(user.iUserId, defaultSpread.iSpreadId);
            mDefault = Reply.map(
                    "spread_id", defaultSpread.iSpreadId,
                    "bycode", defaultSpread.iByCode,
                    "spread_name", defaultSpread.strName,
                    "icon_address", Store.url(defaultSpread.strIcon),
                    "status", memberStatus(user, team),
                    "spread_status", verifyStatus(defaultSpread),
                    "verify_total", Store.verifiedCount(team.strTeamNumber, 0, 0),
                    "verify_today", Store.verifiedCount(team.strTeamNumber, 0, lToday),
                    "my_today", Store.verifiedCount(team.strTeamNumber, user.iUserId, lToday));
        }
        return Reply.ok(Reply.map("spread", lRows, "default", mDefault, "d", Store.today()));
    }

    /** The spreads the default can be switched to; icon_address stays relative to the host here. */
    private static Reply defaultList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread defaultSpread = Store.defaultSpread(user);
        long lToday = Store.dayStart(0);
        List<Object> lRows = new ArrayList<>();
        for (Spread spread : Store.spreadsOf(user.iUserId)) {
            Team team = Store.teamOf(user.iUserId, spread.iSpreadId);
            lRows.add(Reply.map(
                    "spread_id", spread.iSpreadId,
                    "icon_address", spread.strIcon,
                    "is_default", spread == defaultSpread ? 1 : 0,
                    "spread_name", spread.strName,
                    "verify_today", Store.verifiedCount(team.strTeamNumber, 0, lToday)));
        }
        return Reply.ok(lRows);
    }

    // ---- shared rules ----

    /** The team's state in team lists and details: 4 ended, else 2 running. */
    private static int teamSpreadStatus(Spread spread) {
        return spread.isEnded() ? 4 : 2;
    }

    /** The teams that work under the team (their parent_team_number is its number). */
    static List<Team> subTeams(Team team) {
        List<Team> lResult = new ArrayList<>();
        for (Team sub : Store.teams()) {
            if (sub.strParentTeamNumber.equals(team.strTeamNumber)) {
                lResult.add(sub);
            }
        }
        return lResult;
    }

    /** The joined members of the team (status 2), the owner not counted. */
    private static List<Member> joined(Team team) {
        List<Member> lResult = new ArrayList<>();
        for (Member member : Store.members(team.strTeamNumber)) {
            if (member.iStatus == 2) {
                lResult.add(member);
            }
        }
        return lResult;
    }

    /** The team's size: its owner, its joined members and the teams under it. */
    static int teamScale(Team team) {
        return 1 + joined(team).size() + subTeams(team).size();
    }

    /**
     * The user's state towards a team (join_status): 4 the spread has ended; 2 owns it, has joined
     * it, or works in the spread under another team; 5 runs an own team of the spread with no
     * responsible person yet (may make this team's owner theirs); 1 a request is waiting; 3 this
     * team refused the user; 0 may ask to join.
     */
    static int joinStatus(User user, Team team) {
        Spread spread = Store.spread(team.iSpreadId);
        if (spread == null || spread.isEnded()) {
            return 4;
        }
        if (team.iUserId == user.iUserId) {
            return 2;
        }
        Team mine = Store.teamOf(user.iUserId, team.iSpreadId);
        if (mine != null) {
            return mine.iUserId == user.iUserId && mine.strParentTeamNumber.isEmpty() ? 5 : 2;
        }
        Member member = Store.member(user.iUserId, team.iSpreadId);
        if (member == null) {
            return 0;
        }
        if (member.strTeamNumber.equals(team.strTeamNumber)) {
            return member.iStatus;
        }
        return member.iStatus == 1 ? 1 : 0;
    }

    /** A team as the search and history lists show it; join_status 5 is shown as 0 (加入团队) there. */
    private static Map<String, Object> teamItem(User user, Team team) {
        Spread spread = Store.spread(team.iSpreadId);
        User owner = Store.user(team.iUserId);
        int iJoinStatus = joinStatus(user, team);
        return Reply.map(
                "spread_id", spread.iSpreadId,
                "icon_address", Store.url(spread.strIcon),
                "spread_name", spread.strName,
                "nick_name", owner == null ? "" : owner.strNick,
                "team_scale", teamScale(team),
                "spread_status", verifyStatus(spread),
                "join_status", iJoinStatus == 5 ? 0 : iJoinStatus,
                "bycode", spread.iByCode,
                "team_number", team.strTeamNumber,
                "credit_type", owner == null ? 0 : owner.iCreditType);
    }

    /** A new team of the spread owned by the user, numbered after the highest number. */
    private static Team newTeam(Spread spread, User user, String strParentTeamNumber) {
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
        team.strParentTeamNumber = strParentTeamNumber;
        Store.lTeams.add(team);
        return team;
    }

    /**
     * The number a join request is known by in the owner's request list (its team_number there,
     * also sent to SPREAD_APPLY_SHANGHU_INFO and VERIFY_APPLY_DO): "<team>-<user id>".
     */
    public static String applyNumber(Member member) {
        return member.strTeamNumber + "-" + member.iUserId;
    }

    /** The join request of an applyNumber, or null. */
    public static Member applyMember(String strNumber) {
        synchronized (Store.class) {
            int iAt = strNumber == null ? -1 : strNumber.lastIndexOf('-');
            if (iAt < 0) {
                return null;
            }
            for (Member member : Store.lMembers) {
                if (applyNumber(member).equals(strNumber)) {
                    return member;
                }
            }
            return null;
        }
    }

    /** The user ids of a comma list; what is not a number is left out. */
    private static List<Integer> ids(String strIds) {
        List<Integer> lIds = new ArrayList<>();
        for (String strId : strIds.split(",")) {
            try {
                lIds.add(Integer.parseInt(strId.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return lIds;
    }

    // ---- default spread ----

    private static Reply defaultSwitch(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iSpreadId = request.getInt("spread_id", 0);
        if (Store.spread(iSpreadId) == null || Store.teamOf(user.iUserId, iSpreadId) == null) {
            return Reply.fail(3, "您未加入该推广");
        }
        user.iDefaultSpreadId = iSpreadId;
        return Reply.ok("切换成功", null);
    }

    // ---- customer codes ----

    /** The nick of who verified the code ("验证人" on the app's screens), "" while unused. */
    private static String verifierNick(Record record) {
        User verifier = Store.user(record.iUserId);
        return verifier == null ? "" : verifier.strNick;
    }

    /** The code as VERIFY answers it (also for a code already used). */
    private static Map<String, Object> codeData(Record record) {
        return Reply.map(
                "code", record.strCode,
                "nick_name", verifierNick(record),
                "updated_at", Store.time(record.lVerifyTime),
                "price", record.dPrice);
    }

    /**
     * The unused or used code the user may verify, or the refusal: 3 not in a team of the spread or
     * no such code, 4 the spread has ended. The caller answers a used code itself.
     */
    private static Object codeOrRefusal(User user, Request request) {
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        if (Store.teamOf(user.iUserId, spread.iSpreadId) == null) {
            return Reply.fail(3, "请先加入团队，然后再核销");
        }
        if (spread.isEnded()) {
            return Reply.fail(4, "该推广已结束");
        }
        Record record = Store.record(spread.iSpreadId, request.str("code").trim());
        if (record == null) {
            return Reply.fail(3, "验证码错误");
        }
        return record;
    }

    /** Marks the code used by the user in their team and pays its price to them (balance and income log). */
    private static void use(User user, Record record) {
        Spread spread = Store.spread(record.iSpreadId);
        record.iUserId = user.iUserId;
        record.strTeamNumber = Store.teamOf(user.iUserId, record.iSpreadId).strTeamNumber;
        record.lVerifyTime = Store.now();
        user.dChargeMoney += record.dPrice;
        Store.addIncome(user.iUserId, spread.iSpreadId, CHARGE_VERIFY, record.dPrice,
                spread.strName + "核销收入", user.strNick);
    }

    /** 1 verified, 2 already used (both with the code's data), else a refusal. */
    private static Reply verify(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Object result = codeOrRefusal(user, request);
        if (result instanceof Reply) {
            return (Reply) result;
        }
        Record record = (Record) result;
        if (record.isUsed()) {
            return Reply.fail(2, "验证码已被使用").with("data", codeData(record));
        }
        use(user, record);
        return Reply.ok("验证成功", codeData(record));
    }

    /** VERIFY_CHECK and VERIFY_CODE_CHECK: 1 the code may be verified, 2 it is used; nothing changes. */
    private static Reply check(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Object result = codeOrRefusal(user, request);
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (((Record) result).isUsed()) {
            return Reply.fail(2, "验证码已被使用");
        }
        return Reply.ok("验证码有效", null);
    }

    /** Verifies a scanned code as VERIFY does. */
    private static Reply checkOk(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Object result = codeOrRefusal(user, request);
        if (result instanceof Reply) {
            return (Reply) result;
        }
        Record record = (Record) result;
        if (record.isUsed()) {
            return Reply.fail(2, "验证码已被使用");
        }
        use(user, record);
        return Reply.ok("核销成功", null);
    }

    // ---- records ----

    /**
     * The used codes of the spread, newest first: team 1 the ones the user verified, team 2 the
     * ones of the team the user works in.
     */
    private static List<Record> records(Spread spread, int iUserId, int iTeam) {
        Team team = Store.teamOf(iUserId, spread.iSpreadId);
        List<Record> lResult = new ArrayList<>();
        for (Record record : Store.lRecords) {
            if (!record.isUsed() || record.iSpreadId != spread.iSpreadId) {
                continue;
            }
            if (iTeam == 2 ? team != null && record.strTeamNumber.equals(team.strTeamNumber)
                    : record.iUserId == iUserId) {
                lResult.add(record);
            }
        }
        lResult.sort((a, b) -> Long.compare(b.lVerifyTime, a.lVerifyTime));
        return lResult;
    }

    /** The codes of one day (d, today when not sent), 20 a page; user_id 0 means the user. */
    private static Reply listDetail(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        int iUserId = request.getInt("user_id", 0);
        String strDay = request.str("d").trim();
        if (strDay.isEmpty()) {
            strDay = Store.today();
        }
        List<Record> lDay = new ArrayList<>();
        for (Record record : records(spread, iUserId > 0 ? iUserId : user.iUserId, request.getInt("team", 1))) {
            if (Store.day(record.lVerifyTime).equals(strDay)) {
                lDay.add(record);
            }
        }
        int iFrom = Math.min((Math.max(request.getInt("page", 1), 1) - 1) * DETAIL_PAGE_LENGTH, lDay.size());
        List<Object> lRows = new ArrayList<>();
        for (Record record : lDay.subList(iFrom, Math.min(iFrom + DETAIL_PAGE_LENGTH, lDay.size()))) {
            lRows.add(Reply.map(
                    "updated_at", Store.time(record.lVerifyTime),
                    "code", record.strCode,
                    "nick_name", verifierNick(record)));
        }
        return Reply.ok(Reply.map("verifylist", lRows));
    }

    /**
     * A member's counts per day, from today (or the spread's last day) back to its first day, 10
     * days a page; user_id 0 means the user.
     */
    private static Reply listStats(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        int iUserId = request.getInt("user_id", 0);
        User member = Store.user(iUserId > 0 ? iUserId : user.iUserId);
        if (member == null) {
            return Reply.fail(4, "用户不存在");
        }
        List<Record> lRecords = records(spread, member.iUserId, request.getInt("team", 1));
        List<Object> lDays = new ArrayList<>();
        int iSkip = (Math.max(request.getInt("page", 1), 1) - 1) * PAGE_LENGTH;
        for (int iDay = 0; Store.dayStart(iDay) + 86399 >= spread.lStartTime && lDays.size() < PAGE_LENGTH; iDay--) {
            if (Store.dayStart(iDay) > spread.lExpiresTime) {
                continue;
            }
            if (iSkip > 0) {
                iSkip--;
                continue;
            }
            String strDay = Store.day(Store.dayStart(iDay));
            int iCount = 0;
            for (Record record : lRecords) {
                if (Store.day(record.lVerifyTime).equals(strDay)) {
                    iCount++;
                }
            }
            lDays.add(Reply.map("d", strDay, "c", iCount));
        }
        Team team = Store.teamOf(member.iUserId, spread.iSpreadId);
        return Reply.ok(Reply.map(
                "nick_name", member.strNick,
                "team_scale", team == null ? 0 : teamScale(team),
                "renew", Store.time(Store.now()),
                "verify_total", lRecords.size(),
                "spreadInfo", Reply.map(
                        "spread_name", spread.strName,
                        "icon_address", Store.url(spread.strIcon),
                        "spread_id", spread.iSpreadId),
                "verify_list", lDays));
    }

    // ---- teams ----

    /**
     * The user's team of the spread: the owner of the team above it (for a member, the team they
     * joined), its income for the user (the income log of the spread) and its size.
     */
    private static Reply detail(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        Team team = Store.teamOf(user.iUserId, spread.iSpreadId);
        if (team == null) {
            return Reply.fail(4, "您还未加入该推广的团队");
        }
        Team parent = team.iUserId == user.iUserId ? Store.team(team.strParentTeamNumber) : team;
        User parentOwner = parent == null ? null : Store.user(parent.iUserId);
        double dTotal = 0;
        double dToday = 0;
        long lToday = Store.dayStart(0);
        for (Income income : Store.incomes(user.iUserId, spread.iSpreadId)) {
            dTotal += income.dMoney;
            if (income.lTime >= lToday) {
                dToday += income.dMoney;
            }
        }
        return Reply.ok(Reply.map(
                "spread_id", spread.iSpreadId,
                "head_address", parentOwner == null ? "" : Store.url(parentOwner.strHead),
                "spread_name", spread.strName,
                "spread_status", teamSpreadStatus(spread),
                "income_total", dTotal,
                "income_today", dToday,
                "team_number", team.strTeamNumber,
                "parent_user_name", parentOwner == null ? "" : parentOwner.strNick,
                "team_scale", teamScale(team),
                "parent_team_number", parent == null ? "" : parent.strTeamNumber,
                "notice", team.strNotice,
                "bycode", spread.iByCode,
                "credit_type", parentOwner == null ? 0 : parentOwner.iCreditType));
    }

    /** Two shapes: with page the data page, else the code list. */
    private static Reply teamList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Team team = Store.team(request.str("team_number"));
        if (team == null) {
            return Reply.fail(3, "团队不存在");
        }
        return request.get("page") != null ? teamData(request, user, team) : teamCodes(request, team);
    }

    /**
     * Accounts first (the user as "我" when in the team, the owner, the joined members; childcount
     * of them), then the teams under it; 10 rows a page.
     */
    private static Reply teamData(Request request, User user, Team team) {
        Spread spread = Store.spread(team.iSpreadId);
        User owner = Store.user(team.iUserId);
        long lToday = Store.dayStart(0);
        List<Integer> lAccounts = new ArrayList<>();
        lAccounts.add(team.iUserId);
        for (Member member : joined(team)) {
            lAccounts.add(member.iUserId);
        }
        if (lAccounts.remove(Integer.valueOf(user.iUserId))) {
            lAccounts.add(0, user.iUserId);
        }
        List<Map<String, Object>> lRows = new ArrayList<>();
        for (int iUserId : lAccounts) {
            User account = Store.user(iUserId);
            lRows.add(Reply.map(
                    "user_id", iUserId,
                    "user_name", iUserId == user.iUserId ? "我" : account == null ? "" : account.strNick,
                    "team_number", team.strTeamNumber,
                    "team_scale", 1,
                    "verify_today", Store.verifiedCount(team.strTeamNumber, iUserId, lToday),
                    "verify_total", Store.verifiedCount(team.strTeamNumber, iUserId, 0)));
        }
        for (Team sub : subTeams(team)) {
            User subOwner = Store.user(sub.iUserId);
            lRows.add(Reply.map(
                    "user_id", sub.iUserId,
                    "user_name", subOwner == null ? "" : subOwner.strNick,
                    "team_number", sub.strTeamNumber,
                    "team_scale", teamScale(sub),
                    "verify_today", Store.verifiedCount(sub.strTeamNumber, 0, lToday),
                    "verify_total", Store.verifiedCount(sub.strTeamNumber, 0, 0)));
        }
        int iFrom = Math.min((Math.max(request.getInt("page", 1), 1) - 1) * PAGE_LENGTH, lRows.size());
        return Reply.ok(Reply.map(
                "nick_name", owner == null ? "" : owner.strNick,
                "team_scale", teamScale(team),
                "verify_today", Store.verifiedCount(team.strTeamNumber, 0, lToday),
                "verify_total", Store.verifiedCount(team.strTeamNumber, 0, 0),
                "user_id", team.iUserId,
                "childcount", lAccounts.size(),
                "spreadInfo", Reply.map(
                        "icon_address", Store.url(spread.strIcon),
                        "bycode", spread.iByCode,
                        "spread_status", teamSpreadStatus(spread),
                        "spread_id", spread.iSpreadId,
                        "spread_name", spread.strName),
                "datalist", new ArrayList<>(lRows.subList(iFrom, Math.min(iFrom + PAGE_LENGTH, lRows.size())))));
    }

    /** The team's verified codes, newest first; sort is the place in that order (type 2: after sort). */
    private static Reply teamCodes(Request request, Team team) {
        User owner = Store.user(team.iUserId);
        long lToday = Store.dayStart(0);
        int iToday = Store.verifiedCount(team.strTeamNumber, 0, lToday);
        int iFrom = "2".equals(request.str("type")) ? Math.max(request.getInt("sort", 0), 0) : 0;
        int iLength = Math.max(request.getInt("length", PAGE_LENGTH), 1);
        List<Record> lCodes = new ArrayList<>();
        for (Record record : Store.lRecords) {
            if (record.isUsed() && record.strTeamNumber.equals(team.strTeamNumber)) {
                lCodes.add(record);
            }
        }
        lCodes.sort((a, b) -> Long.compare(b.lVerifyTime, a.lVerifyTime));
        List<Object> lRows = new ArrayList<>();
        for (int i = iFrom; i < Math.min(iFrom + iLength, lCodes.size()); i++) {
            Record record = lCodes.get(i);
            User verifier = Store.user(record.iUserId);
            lRows.add(Reply.map(
                    "sort", i + 1,
                    "user_id", record.iUserId,
                    "user_name", verifier == null ? "" : verifier.strNick,
                    "code", record.strCode,
                    "use_time", Store.time(record.lVerifyTime)));
        }
        return Reply.ok(Reply.map(
                "head_address", owner == null ? "" : Store.url(owner.strHead),
                "team_user_name", owner == null ? "" : owner.strNick,
                "team_scale", teamScale(team),
                "verify_total", Store.verifiedCount(team.strTeamNumber, 0, 0),
                "verify_today", iToday,
                "verify_yestoday", Store.verifiedCount(team.strTeamNumber, 0, Store.dayStart(-1)) - iToday,
                "verify_list", lRows));
    }

    /** One team as its detail screen shows it, with the user's join_status towards it. */
    private static Reply groupDetail(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Team team = Store.team(request.str("team_number"));
        Spread spread = team == null ? null : Store.spread(team.iSpreadId);
        User owner = team == null ? null : Store.user(team.iUserId);
        if (spread == null || owner == null) {
            return Reply.fail(3, "团队不存在");
        }
        return Reply.ok(Reply.map(
                "spread_id", spread.iSpreadId,
                "spread_name", spread.strName,
                "progress_status", verifyStatus(spread),
                "icon_address", Store.url(spread.strIcon),
                "team_number", team.strTeamNumber,
                "team_scale", teamScale(team),
                "join_status", joinStatus(user, team),
                "phone_number", owner.strPhone,
                "head_address", Store.url(owner.strHead),
                "parent_user_name", owner.strNick,
                "team_user_id", owner.iUserId,
                "credit_type", owner.iCreditType,
                "expires_time", Store.day(spread.lExpiresTime),
                "extension_place", spread.strPlace,
                "apply_check", team.iCheck));
    }

    /** The team the user owns for the spread, or null. */
    private static Team ownTeam(User user, int iSpreadId) {
        Team team = Store.teamOf(user.iUserId, iSpreadId);
        return team != null && team.iUserId == user.iUserId ? team : null;
    }

    /** The owner's team of the spread: whether joining needs review, and its joined members. */
    private static Reply create(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Team team = ownTeam(user, request.getInt("spread_id", 0));
        if (team == null) {
            return Reply.fail(3, "您还没有该推广的团队");
        }
        List<Object> lRows = new ArrayList<>();
        for (Member member : joined(team)) {
            User account = Store.user(member.iUserId);
            if (account != null) {
                lRows.add(Reply.map(
                        "user_id", account.iUserId,
                        "head_address", Store.url(account.strHead),
                        "nick_name", account.strNick,
                        "phone_number", account.strPhone,
                        "credit_type", account.iCreditType));
            }
        }
        return Reply.ok(Reply.map("is_check", team.iCheck, "team", lRows));
    }

    /** is_check 1: joining needs the owner's review; 2: joins at once. */
    private static Reply createSetCheck(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Team team = ownTeam(user, request.getInt("spread_id", 0));
        if (team == null) {
            return Reply.fail(3, "您还没有该推广的团队");
        }
        int iCheck = request.getInt("is_check", 0);
        if (iCheck != 1 && iCheck != 2) {
            return Reply.fail(4, "参数错误");
        }
        team.iCheck = iCheck;
        return Reply.ok("设置成功", null);
    }

    /** A member leaves the team; an owner leaves the team above theirs (an owner of a top team can't). */
    private static Reply quit(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iSpreadId = request.getInt("spread_id", 0);
        Team team = Store.teamOf(user.iUserId, iSpreadId);
        if (team == null) {
            return Reply.fail(3, "您未加入该推广的团队");
        }
        if (team.iUserId == user.iUserId) {
            if (team.strParentTeamNumber.isEmpty()) {
                return Reply.fail(4, "团队负责人不能退出团队");
            }
            team.strParentTeamNumber = "";
        } else {
            Store.lMembers.remove(Store.member(user.iUserId, iSpreadId));
        }
        return Reply.ok("退出成功", null);
    }

    /** The owner removes members (any state) from their team of the spread. */
    private static Reply delTeamMembers(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Team team = ownTeam(user, request.getInt("spread_id", 0));
        if (team == null) {
            return Reply.fail(3, "您还没有该推广的团队");
        }
        List<Integer> lIds = ids(request.str("user_ids"));
        int iRemoved = 0;
        for (Member member : Store.members(team.strTeamNumber)) {
            if (lIds.contains(member.iUserId)) {
                Store.lMembers.remove(member);
                iRemoved++;
            }
        }
        if (iRemoved == 0) {
            return Reply.fail(4, "所选成员不在团队中");
        }
        return Reply.ok("删除成功", null);
    }

    /** The owner puts friends into the team at once; those already in the spread are left out. */
    private static Reply invite(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Team team = Store.team(request.str("team_number"));
        if (team == null || team.iUserId != user.iUserId) {
            return Reply.fail(3, "只有团队负责人可以邀请成员");
        }
        int iAdded = 0;
        for (int iUserId : ids(request.str("user_ids"))) {
            User friend = Store.user(iUserId);
            if (friend == null || iUserId == user.iUserId || Store.teamOf(iUserId, team.iSpreadId) != null) {
                continue;
            }
            Member old = Store.member(iUserId, team.iSpreadId);
            if (old != null) {
                Store.lMembers.remove(old);
            }
            Member member = new Member();
            member.strTeamNumber = team.strTeamNumber;
            member.iUserId = iUserId;
            member.iStatus = 2;
            member.lAddTime = Store.now();
            Store.lMembers.add(member);
            iAdded++;
        }
        if (iAdded == 0) {
            return Reply.fail(4, "所选好友都已加入该推广");
        }
        return Reply.ok("邀请成功", null);
    }

    // ---- search and history ----

    /** Puts the teams at the top of the user's history. */
    private static void remember(User user, List<Team> lTeams) {
        List<String> lHistory = mHistory.get(user.iUserId);
        if (lHistory == null) {
            lHistory = new ArrayList<>();
            mHistory.put(user.iUserId, lHistory);
        }
        for (int i = lTeams.size() - 1; i >= 0; i--) {
            lHistory.remove(lTeams.get(i).strTeamNumber);
            lHistory.add(0, lTeams.get(i).strTeamNumber);
        }
    }

    /** The team numbers of the user's search history, newest first (what VERIFY_TEAM_HISTORY lists). */
    public static List<String> history(int iUserId) {
        synchronized (Store.class) {
            List<String> lHistory = mHistory.get(iUserId);
            return lHistory == null ? new ArrayList<String>() : new ArrayList<>(lHistory);
        }
    }

    /**
     * With spread_id: the spread's merchants (verified owners, the user's own team left out)
     * whose team number, name, company or phone holds the keyword. Without: the teams whose
     * number is the keyword or whose spread name holds it. Both go into the user's history.
     */
    private static Reply search(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strKeyword = request.str("keyword").trim();
        if (strKeyword.isEmpty()) {
            return Reply.fail(3, "请输入搜索内容");
        }
        List<Team> lFound = new ArrayList<>();
        List<Object> lRows = new ArrayList<>();
        if (request.get("spread_id") != null) {
            int iSpreadId = request.getInt("spread_id", 0);
            for (Team team : Store.teams()) {
                User owner = Store.user(team.iUserId);
                if (team.iSpreadId != iSpreadId || owner == null || owner.iCredit != 3 || owner == user) {
                    continue;
                }
                Merchant merchant = SpreadEndpoints.merchant(owner);
                if (team.strTeamNumber.contains(strKeyword) || owner.strNick.contains(strKeyword)
                        || merchant.strCoName.contains(strKeyword) || merchant.strConnectPhone.contains(strKeyword)) {
                    lFound.add(team);
                    lRows.add(Reply.map(
                            "head_address", Store.url(owner.strHead),
                            "nick_name", owner.strNick,
                            "co_name", merchant.strCoName,
                            "connect_phone", merchant.strConnectPhone,
                            "good_field", merchant.strGoodField,
                            "spread_place", merchant.strSpreadPlace,
                            "team_number", team.strTeamNumber,
                            "user_id", owner.iUserId,
                            "spread_id", team.iSpreadId));
                }
            }
            remember(user, lFound);
            return Reply.ok(lRows);
        }
        for (Team team : Store.teams()) {
            Spread spread = Store.spread(team.iSpreadId);
            if (spread != null && (team.strTeamNumber.equals(strKeyword) || spread.strName.contains(strKeyword))) {
                lFound.add(team);
                lRows.add(teamItem(user, team));
            }
        }
        remember(user, lFound);
        return Reply.ok(Reply.map("team", lRows));
    }

    private static Reply history(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Object> lRows = new ArrayList<>();
        for (String strNumber : history(user.iUserId)) {
            Team team = Store.team(strNumber);
            if (team != null && Store.spread(team.iSpreadId) != null) {
                lRows.add(teamItem(user, team));
            }
        }
        return Reply.ok(Reply.map("team", lRows));
    }

    private static Reply historyClear(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        mHistory.remove(user.iUserId);
        return Reply.ok("清除成功", null);
    }

    // ---- join requests ----

    /** A join answer: data.status (the join_status now) goes with every retcode. */
    private static Reply joinReply(int iRetCode, String strInfo, int iStatus) {
        Reply reply = iRetCode == 1 ? Reply.ok(strInfo, null) : Reply.fail(iRetCode, strInfo);
        return reply.with("data", Reply.map("status", iStatus));
    }

    /**
     * Asks to join a team of the spread spread_id (a team of another spread is not found): waits for
     * the owner's review (status 1) when the team has is_check 1, else joins at once (2). team_number
     * "0" signs the spread directly: a verified merchant gets a team of their own. A refusal
     * of the user before is dropped.
     */
    private static Reply join(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strNumber = request.str("team_number").trim();
        Team team = null;
        Spread spread;
        if ("0".equals(strNumber)) {
            spread = Store.spread(request.getInt("spread_id", 0));
            if (spread == null) {
                return joinReply(3, "推广不存在", 0);
            }
        } else {
            team = Store.team(strNumber);
            if (team != null && team.iSpreadId != request.getInt("spread_id", 0)) {
                team = null;
            }
            spread = team == null ? null : Store.spread(team.iSpreadId);
            if (spread == null) {
                return joinReply(3, "团队不存在", 0);
            }
        }
        if (spread.isEnded()) {
            return joinReply(4, "该推广已结束", 4);
        }
        if (Store.teamOf(user.iUserId, spread.iSpreadId) != null) {
            return joinReply(5, "您已加入该推广的团队", team == null ? 2 : joinStatus(user, team));
        }
        Member old = Store.member(user.iUserId, spread.iSpreadId);
        if (old != null && old.iStatus == 1) {
            return joinReply(6, "您的申请正在审核中", 1);
        }
        if (team == null && user.iCredit != 3) {
            return joinReply(7, "请先进行商户认证", 0);
        }
        if (old != null) {
            Store.lMembers.remove(old);
        }
        if (team == null) {
            newTeam(spread, user, "");
            return joinReply(1, "签约成功", 2);
        }
        Member member = new Member();
        member.strTeamNumber = team.strTeamNumber;
        member.iUserId = user.iUserId;
        member.iStatus = team.iCheck == 1 ? 1 : 2;
        member.lAddTime = Store.now();
        Store.lMembers.add(member);
        return joinReply(1, member.iStatus == 1 ? "申请已发送，等待团队负责人审核" : "已成功加入团队", member.iStatus);
    }

    /**
     * The requests to join the user's teams (of one spread when spread_id > 0), newest first, not
     * cleared ones; sort is the place in the list (type 2: after sort). No requests: data "".
     */
    private static Reply applyList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iSpreadId = request.getInt("spread_id", 0);
        List<Member> lRequests = new ArrayList<>();
        for (Team team : Store.teams()) {
            if (team.iUserId != user.iUserId || (iSpreadId > 0 && team.iSpreadId != iSpreadId)) {
                continue;
            }
            for (Member member : Store.members(team.strTeamNumber)) {
                if (!setCleared.contains(member)) {
                    lRequests.add(member);
                }
            }
        }
        lRequests.sort((a, b) -> Long.compare(b.lAddTime, a.lAddTime));
        int iFrom = "2".equals(request.str("type")) ? Math.max(request.getInt("sort", 0), 0) : 0;
        int iTo = Math.min(iFrom + Math.max(request.getInt("length", PAGE_LENGTH), 1), lRequests.size());
        List<Object> lRows = new ArrayList<>();
        for (int i = iFrom; i < iTo; i++) {
            Member member = lRequests.get(i);
            Spread spread = Store.spread(Store.team(member.strTeamNumber).iSpreadId);
            User applicant = Store.user(member.iUserId);
            lRows.add(Reply.map(
                    "sort", i + 1,
                    "spread_id", spread.iSpreadId,
                    "head_address", applicant == null ? "" : Store.url(applicant.strHead),
                    "spread_name", spread.strName,
                    "nick_name", applicant == null ? "" : applicant.strNick,
                    "team_number", applyNumber(member),
                    "apply_text", member.strApplyText,
                    "status", member.iStatus,
                    "credit_type", applicant == null ? 0 : applicant.iCreditType));
        }
        if (lRows.isEmpty()) {
            return Reply.ok("");
        }
        return Reply.ok(Reply.map("team", lRows));
    }

    /** The owner accepts (allow 2) or refuses (3) a waiting request, named by its applyNumber. */
    private static Reply applyDo(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Member member = applyMember(request.str("team_number"));
        Team team = member == null ? null : Store.team(member.strTeamNumber);
        if (team == null || team.iUserId != user.iUserId) {
            return Reply.fail(3, "申请不存在");
        }
        int iAllow = request.getInt("allow", 0);
        if (iAllow != 2 && iAllow != 3) {
            return Reply.fail(4, "参数错误");
        }
        if (member.iStatus != 1) {
            return Reply.fail(5, "该申请已处理");
        }
        member.iStatus = iAllow;
        return Reply.ok(iAllow == 2 ? "已同意加入" : "已拒绝申请", null);
    }

    /** Empties the owner's request list: handled requests leave the list, waiting ones are dropped. */
    private static Reply applyClear(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        for (Team team : Store.teams()) {
            if (team.iUserId != user.iUserId) {
                continue;
            }
            for (Member member : Store.members(team.strTeamNumber)) {
                if (member.iStatus == 1) {
                    Store.lMembers.remove(member);
                } else {
                    setCleared.add(member);
                }
            }
        }
        return Reply.ok("清空成功", null);
    }

    // ---- friends ----

    /** A person with the user's remark for them; is_friend 1 when they are friends. */
    private static Reply friendDetail(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        User person = Store.user(request.getInt("user_id", 0));
        if (person == null) {
            return Reply.fail(3, "用户不存在");
        }
        Friend friend = Store.friend(user.iUserId, person.iUserId);
        return Reply.ok(Reply.map(
                "user_id", person.iUserId,
                "nick_name", person.strNick,
                "sex", person.iSex,
                "head_address", Store.url(person.strHead),
                "friend_name", friend == null ? "" : friend.strRemark,
                "phone_number", person.strPhone,
                "is_friend", Store.areFriends(user.iUserId, person.iUserId) ? 1 : 0,
                "credit_type", person.iCreditType));
    }

    /** A refusal whose text the app reads from data. */
    private static Reply failData(int iRetCode, String strInfo) {
        return Reply.fail(iRetCode, strInfo).with("data", strInfo);
    }

    /** Asks to be friends (a waiting row of the user, replaced when asked again); refusals in data. */
    private static Reply friendApply(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        User person = Store.user(request.getInt("friend_user_id", 0));
        if (person == null) {
            return failData(3, "用户不存在");
        }
        if (person.iUserId == user.iUserId) {
            return failData(4, "添加失败，不允许添加自己为好友");
        }
        if (Store.areFriends(user.iUserId, person.iUserId)) {
            return failData(5, "你们已经是好友了");
        }
        Friend friend = Store.friend(user.iUserId, person.iUserId);
        if (friend == null) {
            friend = new Friend();
            friend.iUserId = user.iUserId;
            friend.iFriendUserId = person.iUserId;
            Store.lFriends.add(friend);
        }
        friend.strRemark = request.str("friend_name");
        friend.strRemarkPhone = request.str("friend_phone_number");
        friend.strApplyText = request.str("apply_text");
        friend.iStatus = 1;
        friend.lTime = Store.now();
        return Reply.ok("好友申请已发送", null);
    }

    /** Ends a friendship (both sides' rows). */
    private static Reply delFriend(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Integer> lIds = ids(request.str("user_ids"));
        int iRemoved = 0;
        for (int iUserId : lIds) {
            if (Store.areFriends(user.iUserId, iUserId)) {
                Store.lFriends.remove(Store.friend(user.iUserId, iUserId));
                Store.lFriends.remove(Store.friend(iUserId, user.iUserId));
                iRemoved++;
            }
        }
        if (iRemoved == 0) {
            return Reply.fail(3, "对方不是您的好友");
        }
        return Reply.ok("删除成功", null);
    }

    // ---- the responsible person ----

    /** Finds the person of a phone number who works in the spread (staff). */
    private static Reply setParent(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        String strPhone = request.str("code").trim();
        if (strPhone.isEmpty()) {
            return Reply.fail(4, "手机号不能为空");
        }
        User person = Store.userByPhone(strPhone);
        if (person == null) {
            return Reply.fail(5, "该手机号未注册");
        }
        if (person.iUserId == user.iUserId) {
            return Reply.fail(6, "不能设置自己为负责人");
        }
        if (Store.teamOf(person.iUserId, spread.iSpreadId) == null) {
            return Reply.fail(7, "对方未加入该推广");
        }
        return Reply.ok(Reply.map(
                "spread_id", spread.iSpreadId,
                "team_user_id", person.iUserId,
                "credit_type", person.iCreditType,
                "sex", person.iSex,
                "nick_name", person.strNick,
                "phone_number", person.strPhone,
                "head_address", Store.url(person.strHead)));
    }

    /**
     * Puts the user's own team of the spread under the team of team_user_id (a user without a team
     * in the spread gets one there). Refusals in data.
     */
    private static Reply setParentConfirm(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return failData(3, "推广不存在");
        }
        int iParentUserId = request.getInt("team_user_id", 0);
        if (iParentUserId == user.iUserId) {
            return failData(4, "不能设置自己为负责人");
        }
        Team parent = Store.teamOf(iParentUserId, spread.iSpreadId);
        if (parent == null) {
            return failData(5, "负责人未加入该推广");
        }
        Team mine = Store.teamOf(user.iUserId, spread.iSpreadId);
        if (mine == null) {
            Member old = Store.member(user.iUserId, spread.iSpreadId);
            if (old != null && old.iStatus == 1) {
                return failData(6, "您的申请正在审核中");
            }
            if (old != null) {
                Store.lMembers.remove(old);
            }
            newTeam(spread, user, parent.strTeamNumber);
            return Reply.ok("设置成功", null);
        }
        if (mine.iUserId != user.iUserId) {
            return failData(7, "您已加入其他团队");
        }
        if (!mine.strParentTeamNumber.isEmpty()) {
            return failData(8, "您已设置负责人");
        }
        for (Team above = parent; above != null; above = Store.team(above.strParentTeamNumber)) {
            if (above == mine) {
                return failData(9, "不能设置下级为负责人");
            }
        }
        mine.strParentTeamNumber = parent.strTeamNumber;
        return Reply.ok("设置成功", null);
    }

    /**
     * A verified merchant runs the spread as a responsible person by a free contract number of it
     * (xieyi): they get a team of their own at the top, and the contract is theirs.
     */
    private static Reply applyBoss(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Spread spread = Store.spread(request.getInt("spread_id", 0));
        if (spread == null) {
            return Reply.fail(3, "推广不存在");
        }
        String strNumber = request.str("xieyi").trim();
        if (strNumber.isEmpty()) {
            return Reply.fail(4, "合同编号不能为空");
        }
        if (user.iCredit != 3) {
            return Reply.fail(5, "请先进行商户认证");
        }
        Contract contract = null;
        for (Contract each : lContracts) {
            if (each.strNumber.equalsIgnoreCase(strNumber) && each.iSpreadId == spread.iSpreadId) {
                contract = each;
            }
        }
        if (contract == null) {
            return Reply.fail(6, "合同编号不存在");
        }
        if (contract.iUserId != 0 && contract.iUserId != user.iUserId) {
            return Reply.fail(7, "该合同编号已被使用");
        }
        Team mine = Store.teamOf(user.iUserId, spread.iSpreadId);
        if (mine != null && mine.iUserId != user.iUserId) {
            return Reply.fail(8, "您已加入其他团队");
        }
        if (mine == null) {
            Member old = Store.member(user.iUserId, spread.iSpreadId);
            if (old != null && old.iStatus == 1) {
                return Reply.fail(9, "您的申请正在审核中");
            }
            if (old != null) {
                Store.lMembers.remove(old);
            }
            newTeam(spread, user, "");
        } else {
            mine.strParentTeamNumber = "";
        }
        contract.iUserId = user.iUserId;
        return Reply.ok("申请成功", null);
    }

    /** The contract of a number, or null (a test reads who used it). */
    public static Contract contract(String strNumber) {
        synchronized (Store.class) {
            for (Contract contract : lContracts) {
                if (contract.strNumber.equalsIgnoreCase(strNumber)) {
                    return contract;
                }
            }
            return null;
        }
    }
}
