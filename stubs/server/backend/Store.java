package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.oblevik.yqtui.utils.Constants;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): all state of the backend stand-in, in memory,
 * started from /backend/seed.json. Every method locks the class; StandInServer runs each request
 * under the same lock, so a test may read and change the state between requests.
 */
public final class Store {

    private static final SecureRandom random = new SecureRandom();

    /** COMMON_SETTING data, as the seed gives it (packet_address relative to the host). */
    static JsonObject jsonSetting;
    /** The ranking rules sent with login and register. */
    static JsonObject jsonRule;
    /** The whole seed, for endpoint groups that load their own top-level keys (see seed()). */
    static JsonObject jsonSeedAll;

    static final Map<Integer, User> mUsers = new LinkedHashMap<>();
    /** Session id → user id. */
    static final Map<String, Integer> mSessions = new HashMap<>();
    /** Phone → the last code sent to it. */
    static final Map<String, String> mCodes = new HashMap<>();
    static final List<Spread> lSpreads = new ArrayList<>();
    static final List<Team> lTeams = new ArrayList<>();
    static final List<Member> lMembers = new ArrayList<>();
    static final List<Record> lRecords = new ArrayList<>();
    /** Income log of all users (wallet rows), oldest first. */
    static final List<Income> lIncomes = new ArrayList<>();
    static final List<Friend> lFriends = new ArrayList<>();
    static final List<App> lApps = new ArrayList<>();
    static final List<Task> lTasks = new ArrayList<>();
    static final List<Topic> lTopics = new ArrayList<>();
    /** List name ("spread", "app", "task") → its modules. */
    static final Map<String, List<Module>> mModules = new HashMap<>();

    private static int iNextUserId = 1;

    static {
        loadSeed();
    }

    private Store() {
    }

    private static void loadSeed() {
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("/backend/seed.json is not on the class path");
        }
        JsonObject jsonSeed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject();
        Gson gson = new Gson();
        jsonSetting = jsonSeed.getAsJsonObject("setting");
        jsonRule = jsonSeed.getAsJsonObject("rule");
        jsonSeedAll = jsonSeed;
        for (User user : seedList("users", User[].class)) {
            mUsers.put(user.iUserId, user);
            iNextUserId = Math.max(iNextUserId, user.iUserId + 1);
        }
        lSpreads.addAll(seedList("spreads", Spread[].class));
        for (Spread spread : lSpreads) {
            spread.lStartTime = dayStart(spread.iStartDay);
            spread.lEndTime = dayStart(spread.iEndDay) + 86399;
            spread.lExpiresTime = dayStart(spread.iExpiresDay) + 86399;
        }
        lTeams.addAll(seedList("teams", Team[].class));
        lMembers.addAll(seedList("members", Member[].class));
        for (Member member : lMembers) {
            member.lAddTime = dayStart(-3) + 9 * 3600;
        }
        lRecords.addAll(seedList("records", Record[].class));
        lFriends.addAll(seedList("friends", Friend[].class));
        for (Friend friend : lFriends) {
            friend.lTime = dayStart(-7) + 10 * 3600;
        }
        for (Record record : lRecords) {
            // Seeded verifications happen in the first minutes of their day, so "today" counts
            // hold at any time of the day the stand-in starts.
            record.lVerifyTime = record.isUsed() ? dayStart(record.iDay) + 60 * lRecords.indexOf(record) : 0;
        }
        lApps.addAll(seedList("apps", App[].class));
        lTasks.addAll(seedList("tasks", Task[].class));
        lTopics.addAll(seedList("topics", Topic[].class));
        Map<String, List<Module>> mSeedModules = gson.fromJson(jsonSeed.get("modules"),
                new TypeToken<Map<String, List<Module>>>() {}.getType());
        mModules.putAll(mSeedModules);
    }

    // ---- time ----

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds of 00:00 of today plus iDays days (local time). */
    public static long dayStart(int iDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, iDays);
        return calendar.getTimeInMillis() / 1000;
    }

    /** "yyyy-MM-dd" of the given epoch seconds. */
    public static String day(long lSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(lSeconds * 1000));
    }

    public static String today() {
        return day(now());
    }

    /** "yyyy-MM-dd HH:mm:ss" of the given epoch seconds. */
    public static String time(long lSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lSeconds * 1000));
    }

    /** A stored address relative to the host made absolute; "" and full URLs stay as they are. */
    public static String url(String strPath) {
        if (strPath == null || strPath.isEmpty() || strPath.startsWith("http://") || strPath.startsWith("https://")) {
            return strPath == null ? "" : strPath;
        }
        return Constants.HOST_NAME + strPath;
    }

    // ---- users and sessions ----

    public static synchronized User user(int iUserId) {
        return mUsers.get(iUserId);
    }

    public static synchronized User userByPhone(String strPhone) {
        for (User user : mUsers.values()) {
            if (user.strPhone.equals(strPhone)) {
                return user;
            }
        }
        return null;
    }

    public static synchronized User userByCode(String strCode) {
        for (User user : mUsers.values()) {
            if (user.strCode.equalsIgnoreCase(strCode)) {
                return user;
            }
        }
        return null;
    }

    public static synchronized List<User> users() {
        return new ArrayList<>(mUsers.values());
    }

    /** Adds an account with a fresh id and invite code; the caller has checked the phone is free. */
    public static synchronized User addUser(String strPhone, String strPassword, String strNick) {
        User user = new User();
        user.iUserId = iNextUserId++;
        user.strPhone = strPhone;
        user.strPassword = strPassword;
        user.strNick = strNick;
        user.iSex = 1;
        user.strCode = newInviteCode();
        mUsers.put(user.iUserId, user);
        return user;
    }

    /** An 11-digit phone number that no account uses yet. */
    public static synchronized String newPhone() {
        String strPhone;
        do {
            strPhone = "139" + String.format("%08d", random.nextInt(100000000));
        } while (userByPhone(strPhone) != null);
        return strPhone;
    }

    private static String newInviteCode() {
        String strChars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String strCode;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(strChars.charAt(random.nextInt(strChars.length())));
            }
            strCode = sb.toString();
        } while (userByCode(strCode) != null);
        return strCode;
    }

    /** Opens a session for the user and returns its id (the SESSION cookie value). */
    public static synchronized String openSession(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        mSessions.put(sb.toString(), user.iUserId);
        return sb.toString();
    }

    public static synchronized void closeSession(String strSession) {
        if (strSession != null) {
            mSessions.remove(strSession);
        }
    }

    /** The user of a session, or null when the session is unknown or ended. */
    public static synchronized User sessionUser(String strSession) {
        if (strSession == null) {
            return null;
        }
        Integer iUserId = mSessions.get(strSession);
        return iUserId == null ? null : mUsers.get(iUserId);
    }

    /** Ends every session of the user (a test can make the app's session expire this way). */
    public static synchronized void closeSessions(int iUserId) {
        mSessions.values().removeIf(id -> id == iUserId);
    }

    // ---- "SMS" codes ----

    /** Issues a random 5-digit code for the phone, keeps it and prints it (the stand-in's SMS). */
    public static synchronized String sendCode(String strPhone) {
        String strCode = String.valueOf(10000 + random.nextInt(90000));
        mCodes.put(strPhone, strCode);
        System.out.println("[stand-in SMS] " + strPhone + " 验证码 " + strCode);
        return strCode;
    }

    /** The last code sent to the phone, or null. */
    public static synchronized String lastCode(String strPhone) {
        return mCodes.get(strPhone);
    }

    /** True when strCode is the last code sent to the phone; a matching code is used up. */
    public static synchronized boolean useCode(String strPhone, String strCode) {
        String strSent = mCodes.get(strPhone);
        if (strSent == null || !strSent.equals(strCode)) {
            return false;
        }
        mCodes.remove(strPhone);
        return true;
    }

    // ---- spreads, teams, members, records ----

    public static synchronized Spread spread(int iSpreadId) {
        for (Spread spread : lSpreads) {
            if (spread.iSpreadId == iSpreadId) {
                return spread;
            }
        }
        return null;
    }

    /** All spreads in list order (by sort). */
    public static synchronized List<Spread> spreads() {
        List<Spread> lResult = new ArrayList<>(lSpreads);
        lResult.sort((a, b) -> Integer.compare(a.iSort, b.iSort));
        return lResult;
    }

    public static synchronized Team team(String strTeamNumber) {
        for (Team team : lTeams) {
            if (team.strTeamNumber.equals(strTeamNumber)) {
                return team;
            }
        }
        return null;
    }

    public static synchronized List<Team> teams() {
        return new ArrayList<>(lTeams);
    }

    public static synchronized List<Member> members(String strTeamNumber) {
        List<Member> lResult = new ArrayList<>();
        for (Member member : lMembers) {
            if (member.strTeamNumber.equals(strTeamNumber)) {
                lResult.add(member);
            }
        }
        return lResult;
    }

    /** The user's membership in any team of the spread, or null. */
    public static synchronized Member member(int iUserId, int iSpreadId) {
        for (Member member : lMembers) {
            Team team = team(member.strTeamNumber);
            if (member.iUserId == iUserId && team != null && team.iSpreadId == iSpreadId) {
                return member;
            }
        }
        return null;
    }

    /** The team the user works in for the spread: the one they own, else the one they joined. */
    public static synchronized Team teamOf(int iUserId, int iSpreadId) {
        for (Team team : lTeams) {
            if (team.iUserId == iUserId && team.iSpreadId == iSpreadId) {
                return team;
            }
        }
        Member member = member(iUserId, iSpreadId);
        return member != null && member.iStatus == 2 ? team(member.strTeamNumber) : null;
    }

    /** The spreads the user works in (owns or has joined a team of), in list order. */
    public static synchronized List<Spread> spreadsOf(int iUserId) {
        List<Spread> lResult = new ArrayList<>();
        for (Spread spread : spreads()) {
            if (teamOf(iUserId, spread.iSpreadId) != null) {
                lResult.add(spread);
            }
        }
        return lResult;
    }

    /** The number of teams the user works in (login's team_count). */
    public static synchronized int teamCount(int iUserId) {
        return spreadsOf(iUserId).size();
    }

    /** The user's default spread: their choice while they still work in it, else the first. */
    public static synchronized Spread defaultSpread(User user) {
        List<Spread> lMine = spreadsOf(user.iUserId);
        for (Spread spread : lMine) {
            if (spread.iSpreadId == user.iDefaultSpreadId) {
                return spread;
            }
        }
        return lMine.isEmpty() ? null : lMine.get(0);
    }

    /**
     * The spread's state for the user, as SPREAD_LIST and SPREAD_DETAIL give it: 4 ended, 2 works
     * in a team, 1 applied and waiting, 3 refused, 0 not applied (also for guests).
     */
    public static synchronized int spreadStatus(User user, Spread spread) {
        if (spread.isEnded()) {
            return 4;
        }
        if (user == null) {
            return 0;
        }
        if (teamOf(user.iUserId, spread.iSpreadId) != null) {
            return 2;
        }
        Member member = member(user.iUserId, spread.iSpreadId);
        if (member == null) {
            return 0;
        }
        return member.iStatus == 1 ? 1 : 3;
    }

    public static synchronized Record record(int iSpreadId, String strCode) {
        for (Record record : lRecords) {
            if (record.iSpreadId == iSpreadId && record.strCode.equalsIgnoreCase(strCode)) {
                return record;
            }
        }
        return null;
    }

    /** Adds a running spread (a test's spread), last in list order: from yesterday for 30 days. */
    public static synchronized Spread addSpread(String strName) {
        Spread spread = new Spread();
        for (Spread other : lSpreads) {
            spread.iSpreadId = Math.max(spread.iSpreadId, other.iSpreadId);
            spread.iSort = Math.max(spread.iSort, other.iSort);
        }
        spread.iSpreadId++;
        spread.iSort++;
        spread.strName = strName;
        spread.strPlace = "北京市";
        spread.strCycle = "30天";
        spread.iRewardMoney = 2;
        spread.iByCode = 1;
        spread.lStartTime = dayStart(-1);
        spread.lEndTime = dayStart(30) + 86399;
        spread.lExpiresTime = spread.lEndTime;
        lSpreads.add(spread);
        return spread;
    }

    /** Adds a team of the spread run by the user (a test's team), numbered after the highest number. */
    public static synchronized Team addTeam(int iSpreadId, int iUserId) {
        int iNumber = 100000;
        for (Team team : lTeams) {
            try {
                iNumber = Math.max(iNumber, Integer.parseInt(team.strTeamNumber));
            } catch (NumberFormatException e) {
                // a team number that is not a number takes no part in numbering
            }
        }
        Team team = new Team();
        team.strTeamNumber = String.valueOf(iNumber + 1);
        team.iSpreadId = iSpreadId;
        team.iUserId = iUserId;
        lTeams.add(team);
        return team;
    }

    /** Adds the user's place in a team (a test's member or join request), dated now. */
    public static synchronized Member addMember(String strTeamNumber, int iUserId, int iStatus) {
        Member member = new Member();
        member.strTeamNumber = strTeamNumber;
        member.iUserId = iUserId;
        member.iStatus = iStatus;
        member.lAddTime = now();
        lMembers.add(member);
        return member;
    }

    /** Adds an unused customer code to the spread (a test's customer). */
    public static synchronized Record addRecord(int iSpreadId, String strCode, String strNick, double dPrice) {
        Record record = new Record();
        record.iSpreadId = iSpreadId;
        record.strCode = strCode;
        record.strNick = strNick;
        record.dPrice = dPrice;
        lRecords.add(record);
        return record;
    }

    /** Verified codes of a team's spread, optionally of one verifier (iUserId > 0) and only from lSince on. */
    public static synchronized int verifiedCount(String strTeamNumber, int iUserId, long lSince) {
        int iCount = 0;
        for (Record record : lRecords) {
            if (record.isUsed() && record.strTeamNumber.equals(strTeamNumber)
                    && (iUserId <= 0 || record.iUserId == iUserId) && record.lVerifyTime >= lSince) {
                iCount++;
            }
        }
        return iCount;
    }

    /** Pending join requests in the teams the user owns. */
    public static synchronized int pendingTeamApplies(int iUserId) {
        int iCount = 0;
        for (Member member : lMembers) {
            Team team = team(member.strTeamNumber);
            if (member.iStatus == 1 && team != null && team.iUserId == iUserId) {
                iCount++;
            }
        }
        return iCount;
    }

    // ---- income ----

    /** Adds an income entry with a fresh id, dated now. */
    public static synchronized Income addIncome(int iUserId, int iSpreadId, int iChargeType, double dMoney,
            String strTitle, String strVerifyName) {
        Income income = new Income();
        income.iId = lIncomes.size() + 1;
        income.iUserId = iUserId;
        income.iSpreadId = iSpreadId;
        income.iChargeType = iChargeType;
        income.dMoney = dMoney;
        income.strTitle = strTitle;
        income.strVerifyName = strVerifyName;
        income.lTime = now();
        lIncomes.add(income);
        return income;
    }

    /** The user's income entries, newest first; of one spread when iSpreadId > 0. */
    public static synchronized List<Income> incomes(int iUserId, int iSpreadId) {
        List<Income> lResult = new ArrayList<>();
        for (Income income : lIncomes) {
            if (income.iUserId == iUserId && (iSpreadId <= 0 || income.iSpreadId == iSpreadId)) {
                lResult.add(0, income);
            }
        }
        return lResult;
    }

    // ---- friends ----

    /** The row of iUserId about iFriendUserId (their friendship side or their request), or null. */
    public static synchronized Friend friend(int iUserId, int iFriendUserId) {
        for (Friend friend : lFriends) {
            if (friend.iUserId == iUserId && friend.iFriendUserId == iFriendUserId) {
                return friend;
            }
        }
        return null;
    }

    public static synchronized boolean areFriends(int iUserId, int iOtherUserId) {
        Friend friend = friend(iUserId, iOtherUserId);
        return friend != null && friend.iStatus == 2;
    }

    // ---- apps, tasks, topics, modules ----

    public static synchronized App app(int iAppId) {
        for (App app : lApps) {
            if (app.iAppId == iAppId) {
                return app;
            }
        }
        return null;
    }

    public static synchronized Task task(int iTaskId) {
        for (Task task : lTasks) {
            if (task.iTaskId == iTaskId) {
                return task;
            }
        }
        return null;
    }

    public static synchronized Topic topic(int iTopicId) {
        for (Topic topic : lTopics) {
            if (topic.iTopicId == iTopicId) {
                return topic;
            }
        }
        return null;
    }

    /** The modules of a home list: "spread", "app" or "task". */
    public static synchronized List<Module> modules(String strList) {
        List<Module> lResult = mModules.get(strList);
        return lResult == null ? new ArrayList<Module>() : lResult;
    }

    public static synchronized JsonObject setting() {
        return jsonSetting;
    }

    public static synchronized JsonObject rule() {
        return jsonRule;
    }

    /** The seed's list under strKey, empty where the seed has none. */
    static <T> List<T> seedList(String strKey, Class<T[]> type) {
        JsonElement json = seed().get(strKey);
        return json == null ? new ArrayList<T>() : Arrays.asList(new Gson().fromJson(json, type));
    }

    /** The seed as read, for endpoint groups that keep their own state under their own keys. */
    public static synchronized JsonObject seed() {
        return jsonSeedAll;
    }
}
