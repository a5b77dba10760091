/*
 * Fetches a member's plan from the Plan.asmx service and fills a MemberPlan from the XML it
 * returns. getMemberPlan starts with a MemberPlan of zeros and empty strings. On result code "0"
 * it passes the memberPlan property through encryptIFNeed and into setMemberPlan, which reads
 * every Table0 element with dom4j and copies its child texts into the plan. The listener then gets
 * the account name and the plan, either filled or still at its defaults.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.ksoap2.serialization.SoapObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;

public class PlanAPI extends SoapAPI
{
    public PlanAPI(SSLContext $sslContext)
    {
        super($sslContext);
    }

    @Override
    protected String getWebName()
    {
        return "Plan.asmx";
    }

    public void getMemberPlan(final String $userName, String $userPsw, final SoapRequestFinish $listener)
    {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("userAccount", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($userPsw)); //會員密碼

        call("GetMemberPlan", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                // These defaults are what the listener receives when the call fails or parsing
                // stops before a field is reached.
                MemberPlan memberPlan = new MemberPlan(0, "", "", 0, "", "",
                        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, "",
                        "", "", "", "", "", "", "", "", "");
                String returnCode = getSoapResult($response, "GetMemberPlan");

                if (returnCode.equals("0"))
                {
                    String planString = $response.getProperty("memberPlan").toString();
                    setMemberPlan(encryptIFNeed(planString), memberPlan);
                }

                HashMap<String, Object> data = new HashMap<>();
                // The plain $userName is returned, not the value sent through encryptIFNeed.
                data.put("account", $userName);
                data.put("memberPlan", memberPlan);

                runOnUiThread($listener, "GetMemberPlan", returnCode, data);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setMemberPlan(String $xml, MemberPlan $plan)
    {
        // A missing child element or an unparsable number throws, and this single catch then ends
        // all parsing, leaving fields already set in place and the rest at their defaults.
        try
        {
            // An empty string skips parsing and leaves the defaults.
            if (!$xml.equals(""))
            {
                // 不解析外部實體
                SAXReader reader = new SAXReader();
                reader.setEntityResolver(new EntityResolver()
                {
                    @Override
                    public InputSource resolveEntity(String $publicId, String $systemId)
                    {
                        // Every entity lookup yields an empty input source, so a DOCTYPE or
                        // external entity reference reads as empty text and nothing is fetched.
                        return new InputSource(new StringReader(""));
                    }
                });
                Document mDocument = reader.read(new InputSource(new StringReader($xml)));
                Element mElement = mDocument.getRootElement();
                // Only direct Table0 children of the root are read. If there are several, each one
                // overwrites the same fields so the last one wins, except that an empty Age or
                // Gender keeps the earlier value.
                List<Element> elements = mElement.elements("Table0");

                for (Element element : elements)
                {
                    String age = element.element("Age").getText();
                    if (age.length() > 0)
                    {
                        $plan.setAge(Integer.parseInt(age));
                    }

                    String gender = element.element("Gender").getText();
                    if (gender.length() > 0)
                    {
                        $plan.setGender(gender);
                    }

                    // Height, dates and meal times are copied as text with no format check.
                    $plan.setHeight(element.element("Height").getText());
                    $plan.setMemberPlanId(Integer.parseInt(element.element("MemberPlanId").getText()));
                    $plan.setStartDate(element.element("StartDate").getText());
                    $plan.setEndDate(element.element("EndDate").getText());
                    $plan.setSportCount(Integer.parseInt(element.element("SportCount").getText()));
                    $plan.setSportOneMin(Integer.parseInt(element.element("SportOneMin").getText()));
                    $plan.setActivity(Integer.parseInt(element.element("Activity").getText()));
                    $plan.setReducingCalorie(Integer.parseInt(element.element("ReducingCalorie").getText()));
                    $plan.setBreakfastST(element.element("BreakfristST").getText());
                    $plan.setBreakfastET(element.element("BreakfristET").getText());
                    $plan.setLunchST(element.element("LunchST").getText());
                    $plan.setLunchET(element.element("LunchET").getText());
                    $plan.setDinnerST(element.element("DinnerST").getText());
                    $plan.setDinnerET(element.element("DinnerET").getText());
                    $plan.setFtWeight(Float.parseFloat(element.element("FtWeight").getText()));
                    $plan.setTgWeight(Float.parseFloat(element.element("TgWeight").getText()));

                    String ftBodyfat = element.element("FtBodyFat").getText();
                    // "anyType{}" is treated as no value and becomes 0; the fraction is then
                    // scaled to a percent, so "0.25" gives 25.0.
                    ftBodyfat = "anyType{}".equals(ftBodyfat) ? "0" : ftBodyfat;
                    // The String.valueOf and parseFloat round trip yields the same float as the
                    // product itself.
                    $plan.setFtBodyFat(Float.parseFloat(String.valueOf(Float.parseFloat(ftBodyfat) * 100)));

                    String tgBodyfat = element.element("TgBodyFat").getText();
                    tgBodyfat = "anyType{}".equals(tgBodyfat) ? "0" : tgBodyfat;
                    $plan.setTgBodyFat(Float.parseFloat(String.valueOf(Float.parseFloat(tgBodyfat) * 100)));

                    // Start and target waist and buttock values have no "anyType{}" check, so that
                    // text there would end parsing.
                    $plan.setFtWaistline(Float.parseFloat(element.element("FtWaistline").getText()));
                    $plan.setTgWaistline(Float.parseFloat(element.element("TgWaistline").getText()));
                    $plan.setFtButtocks(Float.parseFloat(element.element("FtButtocks").getText()));
                    $plan.setTgButtocks(Float.parseFloat(element.element("TgButtocks").getText()));
                    $plan.setForbiddenST1(element.element("ForbiddenST").getText());
                    $plan.setForbiddenET2(element.element("ForbiddenET").getText());

                    // Current weight, waist and buttock values map "anyType{}" to 0 and keep the
                    // number as is; current body fat is scaled by 100 like the other body fat
                    // fields.
                    String curWeight = element.element("CurWeight").getText();
                    curWeight = "anyType{}".equals(curWeight) ? "0" : curWeight;
                    $plan.setCurWeight(Float.parseFloat(curWeight));

                    String curBodyFat = element.element("CurBodyFat").getText();
                    curBodyFat = "anyType{}".equals(curBodyFat) ? "0" : curBodyFat;
                    $plan.setCurBodyFat(Float.parseFloat(String.valueOf(Float.parseFloat(curBodyFat) * 100)));

                    String curWaistline = element.element("CurWaistline").getText();
                    curWaistline = "anyType{}".equals(curWaistline) ? "0" : curWaistline;
                    $plan.setCurWaistline(Float.parseFloat(curWaistline));

                    String curButtock = element.element("CurButtocks").getText();
                    curButtock = "anyType{}".equals(curButtock) ? "0" : curButtock;
                    $plan.setCurButtocks(Float.parseFloat(curButtock));

                    // SerialNo stays text, so "anyType{}" becomes the string "0".
                    String serial = element.element("SerialNo").getText();
                    serial = "anyType{}".equals(serial) ? "0" : serial;
                    $plan.setSerialNo(serial);

                    // UserId is the last field set; a failure here still leaves every earlier
                    // field of this element filled.
                    $plan.setUserId(Integer.parseInt(element.element("UserId").getText()));
                }
            }
        }
        catch (Exception $e)
        {
            $e.printStackTrace();
        }
    }
}
