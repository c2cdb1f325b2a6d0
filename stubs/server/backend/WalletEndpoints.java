/*
 * Serves the wallet routes from static state loaded once: the seed's minimum withdrawal, payout
 * accounts, gold logs timed by their seed day plus a minute per position, and seed incomes added
 * to Store's income log. Every handler returns Reply.expired() when request.user() is null. A
 * withdrawal checks the account, amount, minimum, balance and phone code, then cuts the balance,
 * logs a negative income with status 1 and sends a message. A gold exchange checks for whole gold,
 * min_number, balance and password, then logs the cut as an exchange and makes that account the
 * list's default.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblevik.yqtui.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): the wallet, payout accounts and gold.
 * MY_ACCOUNT_INFO, MY_ACCOUNT_LIST, MY_ACCOUNT_ADD, MY_ACCOUNT_EDIT, MY_ACCOUNT_DELETE, MY_DRAWCASH,
 * MY_INCOME_LIST, MY_INCOME_DETAILS, MY_GOLD_APPLY, MY_GOLD_LOG. Keeps the payout accounts (seed
 * "pay_accounts") and the gold flow (seed "gold_logs"); the income log is Store's (seed "incomes"
 * is added to it); the minimum withdrawal is seed "wallet".drawcash_from.
 */
public final class WalletEndpoints {

    /** charge_type → type_title (MY_INCOME_DETAILS). */
    private static final String[] CHARGE_TYPES = {"", "好友购买佣金", "好友提现佣金", "好友开启佣金", "接口佣金",
            "提现手续费", "转账手续费", "提现", "提现失败", "收入打款", "收入转入", "退款"};
    /** charge_type of a withdrawal. */
    private static final int CHARGE_DRAWCASH = 7;

    private static final List<PayAccount> lAccounts = new ArrayList<>();
    private static final List<GoldLog> lGoldLogs = new ArrayList<>();
    /** User id → the account of the last gold exchange (MY_ACCOUNT_LIST default_account). */
    private static final Map<Integer, Integer> mDefaultAccounts = new HashMap<>();
    private static double dDrawcashFrom;
    private static int iNextAccountId = 1;

    static {
        JsonObject jsonSeed = Store.seed();
        JsonObject jsonWallet = jsonSeed.getAsJsonObject("wallet");
        dDrawcashFrom = jsonWallet == null ? 0 : jsonWallet.get("drawcash_from").getAsDouble();
        lAccounts.addAll(Store.seedList("pay_accounts", PayAccount[].class));
        for (PayAccount account : lAccounts) {
            iNextAccountId = Math.max(iNextAccountId, account.iId + 1);
        }
        lGoldLogs.addAll(Store.seedList("gold_logs", GoldLog[].class));
        for (GoldLog log : lGoldLogs) {
            log.lTime = Store.dayStart(log.iDay) + 60 * lGoldLogs.indexOf(log);
        }
        if (jsonSeed.has("incomes")) {
            for (JsonElement jsonItem : jsonSeed.getAsJsonArray("incomes")) {
                JsonObject jsonIncome = jsonItem.getAsJsonObject();
                Income income = Store.addIncome(jsonIncome.get("user_id").getAsInt(),
                        jsonIncome.get("spread_id").getAsInt(), jsonIncome.get("charge_type").getAsInt(),
                        jsonIncome.get("money").getAsDouble(), jsonIncome.get("title").getAsString(),
                        jsonIncome.get("verify_name").getAsString());
                income.iStatus = jsonIncome.get("status").getAsInt();
                income.strRemark = jsonIncome.get("bz").getAsString();
                income.lTime = Store.dayStart(jsonIncome.get("day").getAsInt()) + 60 * income.iId;
            }
        }
    }

    private WalletEndpoints() {
    }

    public static void register(StandInServer server) {
        server.route(Constants.MY_ACCOUNT_INFO, WalletEndpoints::accountInfo);
        server.route(Constants.MY_ACCOUNT_LIST, WalletEndpoints::accountList);
        server.route(Constants.MY_ACCOUNT_ADD, WalletEndpoints::accountAdd);
        server.route(Constants.MY_ACCOUNT_EDIT, WalletEndpoints::accountEdit);
        server.route(Constants.MY_ACCOUNT_DELETE, WalletEndpoints::accountDelete);
        server.route(Constants.MY_DRAWCASH, WalletEndpoints::drawcash);
        server.route(Constants.MY_INCOME_LIST, WalletEndpoints::incomeList);
        server.route(Constants.MY_INCOME_DETAILS, WalletEndpoints::incomeDetails);
        server.route(Constants.MY_GOLD_APPLY, WalletEndpoints::goldApply);
        server.route(Constants.MY_GOLD_LOG, WalletEndpoints::goldLog);
    }

    // ---- what a test or another group reads or does ----

    /** The user's payout accounts, in the order they were added. */
    public static List<PayAccount> accounts(int iUserId) {
        synchronized (Store.class) {
            List<PayAccount> lResult = new ArrayList<>();
            for (PayAccount account : lAccounts) {
                if (account.iUserId == iUserId) {
                    lResult.add(account);
                }
            }
            return lResult;
        }
    }

    /** The user's gold flow, newest first. */
    public static List<GoldLog> goldLogs(int iUserId) {
        synchronized (Store.class) {
            List<GoldLog> lResult = new ArrayList<>();
            for (GoldLog log : lGoldLogs) {
                if (log.iUserId == iUserId) {
                    lResult.add(0, log);
                }
            }
            lResult.sort((a, b) -> Long.compare(b.lTime, a.lTime));
            return lResult;
        }
    }

    /** Adds a payout account of the user (pay type 1 Alipay, 2 WeChat, 3 bank card, 4 QQ), e.g. a test's. */
    public static PayAccount addAccount(int iUserId, int iPayType, String strAccount, String strName) {
        synchronized (Store.class) {
            PayAccount account = new PayAccount();
            account.iId = iNextAccountId++;
            account.iUserId = iUserId;
            account.iPayType = iPayType;
            account.strAccount = strAccount;
            account.strName = strName;
            lAccounts.add(account);
            return account;
        }
    }

    /** Changes the user's gold and logs it (e.g. gold a task or app pays). */
    public static GoldLog addGold(User user, int iChange, String strContent) {
        synchronized (Store.class) {
            user.iGold += iChange;
            GoldLog log = new GoldLog();
            log.iUserId = user.iUserId;
            log.iChange = iChange;
            log.strContent = strContent;
            log.lTime = Store.now();
            lGoldLogs.add(log);
            return log;
        }
    }

    /**
     * Sets the account MY_CREDIT gives (bank card pay_id 3 or Alipay pay_id 1): the user's first
     * one of that type is replaced, or one is added. Nothing happens when strAccount is empty.
     */
    static void setCreditAccount(int iUserId, int iPayType, String strCardName, String strAccount, String strName) {
        if (strAccount.isEmpty()) {
            return;
        }
        PayAccount account = firstOfType(iUserId, iPayType);
        if (account == null) {
            account = addAccount(iUserId, iPayType, strAccount, strName);
        }
        account.strCardName = strCardName;
        account.strAccount = strAccount;
        account.strName = strName;
    }

    // ---- helpers ----

    private static PayAccount account(int iUserId, int iId) {
        for (PayAccount account : lAccounts) {
            if (account.iUserId == iUserId && account.iId == iId) {
                return account;
            }
        }
        return null;
    }

    private static PayAccount firstOfType(int iUserId, int iPayType) {
        for (PayAccount account : lAccounts) {
            if (account.iUserId == iUserId && account.iPayType == iPayType) {
                return account;
            }
        }
        return null;
    }

    /** "招商银行 6225…" / "支付宝 a@b.c", as remarks and logs name an account. */
    private static String accountText(PayAccount account) {
        switch (account.iPayType) {
            case 1:
                return "支付宝 " + account.strAccount;
            case 2:
                return "微信 " + account.strAccount;
            case 3:
                return (account.strCardName.isEmpty() ? "银行卡" : account.strCardName) + " " + account.strAccount;
            default:
                return "QQ " + account.strAccount;
        }
    }

    private static Map<String, Object> accountData(PayAccount account) {
        return Reply.map(
                "user_pay_account_id", account.iId,
                "pay_id", account.iPayType,
                "account", account.strAccount,
                "goodField", account.strName);
    }

    private static double round2(double dValue) {
        return Math.round(dValue * 100) / 100.0;
    }

    /** The number in the field, or NaN when it is missing or not a number. */
    private static double number(Request request, String strKey) {
        try {
            return Double.parseDouble(request.str(strKey).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double income(int iUserId, long lSince) {
        double dSum = 0;
        for (Income income : Store.incomes(iUserId, 0)) {
            if (income.dMoney > 0 && income.lTime >= lSince) {
                dSum += income.dMoney;
            }
        }
        return round2(dSum);
    }

    private static long monthStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Store.dayStart(0) * 1000);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    // ---- wallet ----

    /** Balance, income sums, the two payout accounts (bank card, Alipay; id 0 = none) and the minimum. */
    private static Reply accountInfo(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        PayAccount bank = firstOfType(user.iUserId, 3);
        PayAccount alipay = firstOfType(user.iUserId, 1);
        return Reply.ok(Reply.map(
                "charge_money", round2(user.dChargeMoney),
                "today_income", income(user.iUserId, Store.dayStart(0)),
                "month_income", income(user.iUserId, monthStart()),
                "total_income", income(user.iUserId, 0),
                "user_pay_account_id1", bank == null ? 0 : bank.iId,
                "card_name1", bank == null ? "" : bank.strCardName,
                "card_account1", bank == null ? "" : bank.strAccount,
                "name1", bank == null ? "" : bank.strName,
                "user_pay_account_id2", alipay == null ? 0 : alipay.iId,
                "card_account2", alipay == null ? "" : alipay.strAccount,
                "name2", alipay == null ? "" : alipay.strName,
                "drawcash_from", dDrawcashFrom));
    }

    /**
     * Needs one of the user's accounts, an amount from the minimum up to the balance, and the code
     * COMMON_SEND_VERIFY_CODE (is_register 2) sent to the user's phone. The balance drops at once;
     * the withdrawal waits for review (status 1) in the income log.
     */
    private static Reply drawcash(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        PayAccount account = account(user.iUserId, request.getInt("user_pay_account_id", 0));
        if (account == null) {
            return Reply.fail(3, "请先添加提现账号");
        }
        double dMoney = round2(number(request, "money"));
        if (Double.isNaN(dMoney) || dMoney <= 0) {
            return Reply.fail(4, "提现金额有误");
        }
        if (dMoney < dDrawcashFrom) {
            return Reply.fail(5, "提现金额不能低于" + dDrawcashFrom + "元");
        }
        if (dMoney > round2(user.dChargeMoney)) {
            return Reply.fail(6, "余额不足");
        }
        if (!Store.useCode(user.strPhone, request.str("verify_code"))) {
            return Reply.fail(7, "验证码错误");
        }
        user.dChargeMoney = round2(user.dChargeMoney - dMoney);
        Income income = Store.addIncome(user.iUserId, 0, CHARGE_DRAWCASH, -dMoney, "提现", "");
        income.iStatus = 1;
        income.strRemark = "提现至" + accountText(account);
        MyEndpoints.addMessage(user.iUserId, "提现通知", "您申请提现" + dMoney + "元至" + accountText(account) + "，请等待审核。");
        return Reply.ok("提现申请已提交", null);
    }

    /** type 0 all, 1 income, 2 withdrawals; of one spread when spread_id > 0; newest first, by page. */
    private static Reply incomeList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iType = request.getInt("type", 0);
        int iPage = Math.max(request.getInt("page", 1), 1);
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Income> lMatch = new ArrayList<>();
        for (Income income : Store.incomes(user.iUserId, request.getInt("spread_id", 0))) {
            if (iType == 0 || (iType == 1 && income.dMoney > 0) || (iType == 2 && income.dMoney < 0)) {
                lMatch.add(income);
            }
        }
        int iFrom = Math.min((iPage - 1) * iLength, lMatch.size());
        int iTo = Math.min(iFrom + iLength, lMatch.size());
        List<Object> lRows = new ArrayList<>();
        for (Income income : lMatch.subList(iFrom, iTo)) {
            lRows.add(Reply.map(
                    "user_charge_log_id", income.iId,
                    "charge_type", income.iChargeType,
                    "money", income.dMoney,
                    "title", income.strTitle,
                    "created_at", Store.time(income.lTime),
                    "verify_name", income.strVerifyName));
        }
        return Reply.ok(lRows);
    }

    private static Reply incomeDetails(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iId = request.getInt("user_charge_log_id", 0);
        for (Income income : Store.incomes(user.iUserId, 0)) {
            if (income.iId == iId) {
                int iType = income.iChargeType;
                return Reply.ok(Reply.map(
                        "status", income.iStatus,
                        "created_at", Store.time(income.lTime),
                        "money", income.dMoney,
                        "type", iType,
                        "bz", income.strRemark,
                        "type_title", iType > 0 && iType < CHARGE_TYPES.length ? CHARGE_TYPES[iType] : "",
                        "verify_name", income.strVerifyName));
            }
        }
        return Reply.fail(3, "记录不存在");
    }

    // ---- payout accounts ----

    /** All the user's accounts, the default (the last one gold went to, else the first; {} when none) and the gold exchanged so far. */
    private static Reply accountList(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        List<Object> lWays = new ArrayList<>();
        for (PayAccount account : accounts(user.iUserId)) {
            lWays.add(accountData(account));
        }
        Integer iDefaultId = mDefaultAccounts.get(user.iUserId);
        PayAccount defaultAccount = iDefaultId == null ? null : account(user.iUserId, iDefaultId);
        if (defaultAccount == null && !accounts(user.iUserId).isEmpty()) {
            defaultAccount = accounts(user.iUserId).get(0);
        }
        int iCharged = 0;
        for (GoldLog log : goldLogs(user.iUserId)) {
            if (log.bExchange) {
                iCharged -= log.iChange;
            }
        }
        return Reply.ok(Reply.map(
                "ways", lWays,
                "default_account", defaultAccount == null ? Reply.map() : accountData(defaultAccount),
                "user_charged_gold", iCharged));
    }

    private static Reply accountAdd(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        int iPayType = request.getInt("pay_type", 0);
        if (iPayType < 1 || iPayType > 4) {
            return Reply.fail(3, "账号类型错误");
        }
        String strAccount = request.str("account").trim();
        String strName = request.str("goodField").trim();
        if (strAccount.isEmpty() || strName.isEmpty()) {
            return Reply.fail(4, "账号和名称不能为空");
        }
        PayAccount account = addAccount(user.iUserId, iPayType, strAccount, strName);
        return Reply.ok("添加成功", Reply.map("id", account.iId));
    }

    private static Reply accountEdit(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        PayAccount account = account(user.iUserId, request.getInt("id", 0));
        if (account == null) {
            return Reply.fail(5, "账号不存在");
        }
        int iPayType = request.getInt("pay_type", 0);
        if (iPayType < 1 || iPayType > 4) {
            return Reply.fail(3, "账号类型错误");
        }
        String strAccount = request.str("account").trim();
        String strName = request.str("goodField").trim();
        if (strAccount.isEmpty() || strName.isEmpty()) {
            return Reply.fail(4, "账号和名称不能为空");
        }
        account.iPayType = iPayType;
        account.strAccount = strAccount;
        account.strName = strName;
        return Reply.ok("修改成功", Reply.map("id", account.iId));
    }

    private static Reply accountDelete(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        PayAccount account = account(user.iUserId, request.getInt("id", 0));
        if (account == null) {
            return Reply.fail(5, "账号不存在");
        }
        lAccounts.remove(account);
        return Reply.ok("删除成功", null);
    }

    // ---- gold ----

    /**
     * Turns gold into money (COMMON_SETTING gold_number gold per yuan) paid to one of the user's
     * accounts: a whole number of gold from min_number up to the balance, confirmed with the
     * user's own password. The gold balance drops and the gold flow logs it.
     */
    private static Reply goldApply(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        PayAccount account = account(user.iUserId, request.getInt("account_id", 0));
        if (account == null) {
            return Reply.fail(3, "请选择兑换账号");
        }
        double dGold = number(request, "gold_number");
        if (Double.isNaN(dGold) || dGold <= 0 || dGold != Math.floor(dGold)) {
            return Reply.fail(4, "兑换金币数有误");
        }
        int iGold = (int) dGold;
        int iMin = Store.setting().get("min_number").getAsInt();
        if (iGold < iMin) {
            return Reply.fail(5, "兑换金币数不能低于" + iMin);
        }
        if (iGold > user.iGold) {
            return Reply.fail(6, "金币余额不足");
        }
        if (!user.strPassword.equals(request.str("password"))) {
            return Reply.fail(7, "密码错误");
        }
        double dMoney = round2((double) iGold / Store.setting().get("gold_number").getAsInt());
        GoldLog log = addGold(user, -iGold, "兑换" + dMoney + "元至" + accountText(account));
        log.bExchange = true;
        mDefaultAccounts.put(user.iUserId, account.iId);
        return Reply.ok("兑换申请已提交", null);
    }

    /** Newest first, length rows; type 2 continues before created_time. */
    private static Reply goldLog(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        boolean bMore = "2".equals(request.str("type"));
        long lBefore;
        try {
            lBefore = Long.parseLong(request.str("created_time").trim());
        } catch (NumberFormatException e) {
            lBefore = 0;
        }
        int iLength = Math.max(request.getInt("length", 10), 1);
        List<Object> lRows = new ArrayList<>();
        for (GoldLog log : goldLogs(user.iUserId)) {
            if (lRows.size() >= iLength) {
                break;
            }
            if (!bMore || log.lTime < lBefore) {
                lRows.add(Reply.map(
                        "content", log.strContent,
                        "gold_change", (log.iChange > 0 ? "+" : "") + log.iChange,
                        "created_time", log.lTime));
            }
        }
        return Reply.ok(Reply.map("gold_log", lRows));
    }
}
