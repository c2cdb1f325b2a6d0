package backend;

import com.oblevik.yqtui.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (test code): my friends and the friend requests to me.
 * MY_FRIEND_LIST, MY_FRIEND_APPLY_LIST, MY_FRIEND_APPLY_DO, MY_FRIEND_APPLY_CLEAR. Friendships and
 * waiting requests are Store.lFriends rows (see Friend); the seed's "friend_applies" are added
 * there as waiting requests. Requests the user has passed stay in the request list (status 1)
 * until it is cleared.
 */
public final class FriendEndpoints {

    /** Rows per MY_FRIEND_LIST page. */
    private static final int PAGE_LENGTH = 10;

    /** Copies of the requests passed by their receiver, not cleared yet. */
    private static final List<Friend> lPassed = new ArrayList<>();

    static {
        for (Friend apply : Store.seedList("friend_applies", Friend[].class)) {
            apply.iStatus = 1;
            apply.lTime = Store.dayStart(-1) + 10 * 3600;
            Store.lFriends.add(apply);
        }
    }

    private FriendEndpoints() {
    }

    public static void register(StandInServer server) {
        server.route(Constants.MY_FRIEND_LIST, FriendEndpoints::friendList);
        server.route(Constants.MY_FRIEND_APPLY_LIST, FriendEndpoints::applyList);
        server.route(Constants.MY_FRIEND_APPLY_DO, FriendEndpoints::applyDo);
        server.route(Constants.MY_FRIEND_APPLY_CLEAR, FriendEndpoints::applyClear);
    }

    // ---- what a test reads or does ----

    /** Makes two users friends: a row for each side, each with the remark that side gives. */
    public static void befriend(User user, User other, String strRemark, String strOtherRemark) {
        synchronized (Store.class) {
            Store.lFriends.add(friendRow(user.iUserId, other.iUserId, strRemark));
            Store.lFriends.add(friendRow(other.iUserId, user.iUserId, strOtherRemark));
        }
    }

    /** The asker asks the user to be friends: a waiting request with its text. */
    public static void ask(User asker, User user, String strApplyText) {
        synchronized (Store.class) {
            Friend apply = new Friend();
            apply.iUserId = asker.iUserId;
            apply.iFriendUserId = user.iUserId;
            apply.strApplyText = strApplyText;
            apply.iStatus = 1;
            apply.lTime = Store.now();
            Store.lFriends.add(apply);
        }
    }

    private static Friend friendRow(int iUserId, int iFriendUserId, String strRemark) {
        Friend friend = new Friend();
        friend.iUserId = iUserId;
        friend.iFriendUserId = iFriendUserId;
        friend.strRemark = strRemark;
        friend.iStatus = 2;
        friend.lTime = Store.now();
        return friend;
    }

    /** The requests waiting for the user's answer, newest first (MY_STATE friend_apply counts them). */
    public static List<Friend> pendingApplies(int iUserId) {
        synchronized (Store.class) {
            List<Friend> lResult = new ArrayList<>();
            for (Friend friend : Store.lFriends) {
                if (friend.iFriendUserId == iUserId && friend.iStatus == 1) {
                    lResult.add(friend);
                }
            }
            lResult.sort((a, b) -> Long.compare(b.lTime, a.lTime));
            return lResult;
        }
    }

    /** The name a friend row shows: the remark, else the nick, else the phone (never empty). */
    private static String shownName(Friend friend, User person) {
        if (!friend.strRemark.trim().isEmpty()) {
            return friend.strRemark;
        }
        return person.strNick.trim().isEmpty() ? person.strPhone : person.strNick;
    }

    private static Reply friendList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Friend> lMine = new ArrayList<>();
        for (Friend friend : Store.lFriends) {
            if (friend.iUserId == user.iUserId && friend.iStatus == 2 && Store.user(friend.iFriendUserId) != null) {
                lMine.add(friend);
            }
        }
        int iPage = Math.max(request.getInt("page", 1), 1);
        int iFrom = Math.min((iPage - 1) * PAGE_LENGTH, lMine.size());
        int iTo = Math.min(iFrom + PAGE_LENGTH, lMine.size());
        List<Object> lRows = new ArrayList<>();
        for (int i = iFrom; i < iTo; i++) {
            Friend friend = lMine.get(i);
            User person = Store.user(friend.iFriendUserId);
            lRows.add(Reply.map(
                    "sort", i + 1,
                    "friend_user_id", person.iUserId,
                    "user_name", shownName(friend, person),
                    "head_address", Store.url(person.strHead),
                    "phone_number", person.strPhone,
                    "credit_type", person.iCreditType));
        }
        return Reply.ok(Reply.map("friend", lRows));
    }

    /** Waiting requests (status 0), then the passed ones (status 1), each newest first. */
    private static Reply applyList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Object> lRows = new ArrayList<>();
        for (Friend apply : pendingApplies(user.iUserId)) {
            addApplyRow(lRows, apply, 0);
        }
        for (int i = lPassed.size() - 1; i >= 0; i--) {
            if (lPassed.get(i).iFriendUserId == user.iUserId) {
                addApplyRow(lRows, lPassed.get(i), 1);
            }
        }
        return Reply.ok(lRows);
    }

    private static void addApplyRow(List<Object> lRows, Friend apply, int iStatus) {
        User asker = Store.user(apply.iUserId);
        if (asker == null) {
            return;
        }
        lRows.add(Reply.map(
                "user_id", asker.iUserId,
                "nick_name", asker.strNick.isEmpty() ? asker.strPhone : asker.strNick,
                "head_address", Store.url(asker.strHead),
                "apply_text", apply.strApplyText,
                "status", iStatus));
    }

    /** Passes the request of friend_user_id: both become friends (a row for each side). */
    private static Reply applyDo(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iAskerId = request.getInt("friend_user_id", 0);
        Friend apply = Store.friend(iAskerId, user.iUserId);
        if (apply == null || apply.iStatus != 1) {
            return Reply.fail(3, "好友申请不存在");
        }
        apply.iStatus = 2;
        Friend mine = Store.friend(user.iUserId, iAskerId);
        if (mine == null) {
            mine = new Friend();
            mine.iUserId = user.iUserId;
            mine.iFriendUserId = iAskerId;
            Store.lFriends.add(mine);
        }
        mine.iStatus = 2;
        mine.lTime = Store.now();
        Friend passed = new Friend();
        passed.iUserId = apply.iUserId;
        passed.iFriendUserId = apply.iFriendUserId;
        passed.strApplyText = apply.strApplyText;
        passed.lTime = apply.lTime;
        lPassed.add(passed);
        return Reply.ok("已通过", null);
    }

    /** Empties the user's request list: waiting requests are dropped, passed ones forgotten. */
    private static Reply applyClear(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        Store.lFriends.removeAll(pendingApplies(user.iUserId));
        lPassed.removeIf(passed -> passed.iFriendUserId == user.iUserId);
        return Reply.ok("清除成功", null);
    }
}
