/*
 * Routes are registered once, when register is called: each seeded spread gets a route for each of
 * its two page URLs that is non-empty, and every type-3 booth in the "spread", "app" and "task"
 * module lists gets one. Each handler ignores the request and builds its page from the captured
 * spread or booth.
 */
package backend;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's backend (test code): the web pages the app opens in WebContentActivity.
 * A spread's description page (description_app) and operation guide (operate_url), and
 * the page of a type-3 home booth (link_address), each a plain small HTML page made from the
 * spread or booth when asked. The description page has a share button that calls the app's
 * JavaScript bridge dstore.share(title, content, url). Routed for the seeded spreads and
 * booths.
 */
public final class WebEndpoints {

    private WebEndpoints() {
    }

    public static void register(StandInServer server) {
        for (Spread spread : Store.spreads()) {
            if (!spread.strDescriptionUrl.isEmpty()) {
                server.route(Store.url(spread.strDescriptionUrl), request -> descriptionPage(spread));
            }
            if (!spread.strOperateUrl.isEmpty()) {
                server.route(Store.url(spread.strOperateUrl), request -> guidePage(spread));
            }
        }
        for (String strList : new String[] {"spread", "app", "task"}) {
            for (Module module : Store.modules(strList)) {
                for (Booth booth : module.lBooths) {
                    if (booth.iType == 3) {
                        server.route(Store.url(booth.strLink), request -> page(booth.strName,
                                "<p>" + booth.strName + "：请遵守各推广的规则，如实推广，核销后按规则结算奖励。</p>"));
                    }
                }
            }
        }
    }

    private static Reply descriptionPage(Spread spread) {
        String strShare = "我正在推广" + spread.strName + "，一起来赚钱吧。";
        return page(spread.strName,
                spread.strSummary
                        + "<p>推广地区：" + spread.strPlace + "</p>"
                        + "<p>推广周期：" + spread.strCycle + "</p>"
                        + "<p>每单奖励：" + spread.iRewardMoney + "元</p>"
                        + "<button onclick=\"dstore.share('" + spread.strName + "', '" + strShare + "', location.href)\">分享</button>");
    }

    private static Reply guidePage(Spread spread) {
        return page(spread.strName + " 操作指南",
                "<ol><li>加入推广团队。</li><li>向顾客推荐，顾客到店出示验证码。</li>"
                        + "<li>在团队页核销验证码，每单奖励" + spread.iRewardMoney + "元。</li></ol>");
    }

    private static Reply page(String strTitle, String strBody) {
        String strHtml = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + strTitle + "</title></head><body><h3>" + strTitle + "</h3>" + strBody + "</body></html>";
        return Reply.file("text/html;charset=UTF-8", strHtml.getBytes(StandardCharsets.UTF_8));
    }
}
