package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one payout account of a user. The wallet
 * (MY_ACCOUNT_INFO) shows the first bank card (pay_id 3) as account 1 and the first Alipay
 * account (pay_id 1) as account 2; MY_CREDIT sets those two, MY_ACCOUNT_ADD adds more. Seeded from
 * seed.json "pay_accounts"; kept by WalletEndpoints.
 */
public class PayAccount {
    @SerializedName("id")
    public int iId;
    @SerializedName("user_id")
    public int iUserId;
    /** 1 Alipay, 2 WeChat, 3 bank card, 4 QQ. */
    @SerializedName("pay_id")
    public int iPayType;
    /** The bank's name (bank cards only). */
    @SerializedName("card_name")
    public String strCardName = "";
    @SerializedName("account")
    public String strAccount = "";
    /** The holder's name. */
    @SerializedName("goodField")
    public String strName = "";
}
