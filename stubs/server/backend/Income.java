package backend;

/**
 * Stand-in for the app's backend (test code): one entry of a user's income log (the wallet's
 * MY_INCOME_LIST / MY_INCOME_DETAILS rows), e.g. the reward a verified customer code pays.
 * Kept in Store.lIncomes; Store.addIncome gives each a fresh id.
 */
public class Income {
    /** user_charge_log_id. */
    public int iId;
    public int iUserId;
    /** The spread the income comes from, 0 = none. */
    public int iSpreadId;
    /** charge_type as MyIncomeItem lists it, e.g. 9 收入打款. */
    public int iChargeType;
    public double dMoney;
    public String strTitle = "";
    /** verify_name. */
    public String strVerifyName = "";
    /** 1 审核中, 2 已转账, 3 已拒绝. */
    public int iStatus = 2;
    /** bz, the remark MY_INCOME_DETAILS shows (e.g. the account a withdrawal goes to). */
    public String strRemark = "";
    /** Epoch seconds (created_at). */
    public long lTime;
}
