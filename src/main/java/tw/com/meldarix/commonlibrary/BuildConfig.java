package tw.com.meldarix.commonlibrary;

/**
 * Build settings of the common library: the SMS gateway profiles (JSON) that SMSViewModel and the
 * gateway classes read. The account fields hold placeholders; set the real ones for a release.
 */
public final class BuildConfig {
    public static final String smsAcc6ssProfileEvery8D = "{\"endPoint\":\"api.every8d.example\",\"path\":\"API21/HTTP/sendSMS.ashx\",\"signName\":\"ExampleSign\",\"acc6ssK6yID\":\"YOUR_ACCOUNT_ID\",\"acc6ssK6yS6cr6t\":\"YOUR_ACCOUNT_PASSWORD\"}";
    public static final String smsAcc6ssProfileAliyunInternational = "{\"endPoint\":\"dysmsapi.ap-southeast-1.aliyuncs.com\",\"signName\":\"ExampleSign\",\"templateCode\":\"YOUR_TEMPLATE_CODE\",\"templateParam\":\"number\",\"acc6ssK6yID\":\"YOUR_ACCESS_KEY_ID\",\"acc6ssK6yS6cr6t\":\"YOUR_ACCESS_KEY_SECRET\",\"companyName\":\"ExampleCompany\"}";
}
