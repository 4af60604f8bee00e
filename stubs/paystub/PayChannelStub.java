/*
 * Stand-in for the payment services: the Alipay SDK (PayTask and the Alipay app) and the WeChat Pay
 * SDK (IWXAPI, the WeChat app and its WXPayEntryActivity answer), together with the server notify
 * each service sends to the shop backend. Neither SDK is served by a registry and neither can pay
 * without its wallet app.
 * It answers "unpaid" unless a test called setAnswerPaid(true). Nothing in src/main calls that.
 */
package paystub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public final class PayChannelStub {

    public enum Channel {
        ALIPAY, WECHAT
    }

    private static volatile boolean sAnswerPaid = false;

    private PayChannelStub() {
    }

    /**
     * For tests only: true makes every later payment answer "paid".
     */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /**
     * Blocks like the SDK pay calls, so it must run off the UI thread. When it answers "paid" it
     * first posts the channel's paid notify to notifyUrl, as the real service would do to the shop
     * backend: Alipay a form (out_trade_no, trade_status=TRADE_SUCCESS, total_amount in yuan),
     * WeChat an XML body (return_code, result_code=SUCCESS, out_trade_no, total_fee in fen).
     */
    public static boolean pay(Channel channel, String dealId, int totalFen, String subject,
                              String body, String notifyUrl) {
        if (!sAnswerPaid) {
            return false;
        }
        try {
            if (channel == Channel.ALIPAY) {
                String amount = String.format(Locale.US, "%d.%02d", totalFen / 100, totalFen % 100);
                // Real Alipay notifies also carry app_id, trade_no, sign and sign_type among other
                // fields, while this form has no signature.
                String form = "out_trade_no=" + enc(dealId) + "&trade_status=TRADE_SUCCESS"
                        + "&total_amount=" + amount + "&subject=" + enc(subject) + "&body=" + enc(body);
                post(notifyUrl, "application/x-www-form-urlencoded; charset=UTF-8", form);
            } else {
                // WeChat Pay's real notify also holds appid, mch_id, nonce_str, transaction_id and
                // sign, and none of these are sent here.
                String xml = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>"
                        + "<out_trade_no>" + dealId + "</out_trade_no><total_fee>" + totalFen
                        + "</total_fee></xml>";
                post(notifyUrl, "text/xml; charset=UTF-8", xml);
            }
        } catch (IOException e) {
            // The payment itself went through; only the notify to the backend failed.
            e.printStackTrace();
        }
        return true;
    }

    private static String enc(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static void post(String url, String contentType, String content) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
