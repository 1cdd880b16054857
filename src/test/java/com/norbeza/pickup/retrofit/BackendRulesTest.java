/*
 * Checks the rules the app applies before data leaves the device: which event fields
 * StatisticsManager persists, which headers the two Retrofit clients add with and without a saved
 * login, and which toast ResponseErrorListenerImpl shows per failure. Stored events are read back
 * from the STATISTICS_LIST preference through stored(). The error checks pair the listener's
 * public handler with its private convertStatusCode to learn the exact text the toast must carry.
 */
package com.norbeza.pickup.retrofit;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonParseException;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.StatisticsManager;
import com.norbeza.pickup.bean.ClickNum;
import com.norbeza.pickup.utils.AESCrypt;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest extends BackendTestBase {

    /**
     * Parses the persisted STATISTICS_LIST JSON into ClickNum objects in recording order.
     */
    private List<ClickNum> stored() {
        return new Gson().fromJson(SPUtils.getInstance().getString("STATISTICS_LIST"), new TypeToken<List<ClickNum>>() {
        }.getType());
    }

    @Test
    public void statisticsKeepsOnlyRecognisedKeysAndDropsNonStringValues() throws Exception {
        String custId = login().cust_id;
        HashMap<String, Object> map = new HashMap<>();
        map.put("banner_id", "b1");
        map.put("qid", "q1");
        // Not a recognised key, so it must be absent; the toJson check below looks for its value
        // anywhere in the event.
        map.put("colour", "red");
        // The caller's start time is copied to ts unchanged, while ts_end is generated as digits
        // with a fractional part.
        map.put("start_timestamp", "1700000000.123000");
        StatisticsManager.onEvent(PickupApplication.getInstance(), "JJ_00001", map);
        ClickNum event = stored().get(0);
        assertEquals("b1", event.event_data.banner_id);
        assertEquals("q1", event.event_data.qid);
        // A recognised key the caller left out is stored as an empty string, not null.
        assertEquals("", event.event_data.ad_id);
        assertEquals("1700000000.123000", event.ts);
        assertTrue(event.ts_end.matches("\\d+\\.\\d+"));
        assertEquals(custId, event.user_id);
        assertTrue(new Gson().toJson(event).indexOf("red") < 0);

        // An Integer value makes the whole second event go unrecorded: after three calls the count
        // is 2 and index 1 is JJ_00003.
        map.put("house_id", 7);
        StatisticsManager.onEvent(PickupApplication.getInstance(), "JJ_00002", map);
        StatisticsManager.onEvent(PickupApplication.getInstance(), "JJ_00003");
        assertEquals(2, SPUtils.getInstance().getInt("STATISTICS_NUM"));
        assertEquals("JJ_00003", stored().get(1).event_name);
        // An event raised without a map stores no event_data.
        assertNull(stored().get(1).event_data);
    }

    @Test
    public void headersWithAndWithoutLogin() throws Exception {
        Map<String, String> ids = Collections.singletonMap("ids", "PICKUP_1");
        // The expected value is computed on both sides of the request, so the header may match
        // either if the head string changes while the call runs.
        String before = new AESCrypt().encrypt(AESCrypt.getHeadString(PickupApplication.getInstance()));
        PickUpRetrofitClient.getInstance().getApi().getUserInfor(ids).blockingFirst();
        String after = new AESCrypt().encrypt(AESCrypt.getHeadString(PickupApplication.getInstance()));
        BackendServer.Received out = server.lastRequest("ImConversation/m");
        String signature = out.headers.getFirst("X-Client-Signature");
        assertTrue(signature.equals(before) || signature.equals(after));
        assertEquals("42", out.headers.getFirst("X-Client-Appid"));
        // The timestamp header is in seconds and must lie within ten seconds of this clock.
        assertTrue(Math.abs(Long.parseLong(out.headers.getFirst("X-Request-Timestamp")) - System.currentTimeMillis() / 1000) < 10);
        // Without a saved login no authorization header is sent.
        assertNull(out.headers.getFirst("X-Client-Authorization"));

        String token = login().access_token;
        // The second client sends the saved access token along with the same app id and a
        // signature.
        RentRetrofitClient.getInstance().getApi().updatePic(Collections.singletonMap("image", "x")).blockingFirst();
        BackendServer.Received in = server.lastRequest("api/upload/image");
        assertEquals(token, in.headers.getFirst("X-Client-Authorization"));
        assertEquals("42", in.headers.getFirst("X-Client-Appid"));
        assertNotNull(in.headers.getFirst("X-Client-Signature"));
    }

    private String message(int code) throws Exception {
        // A bare OkHttp response with only a status code and the message "Status <code>", which is
        // what unnamed codes fall back to.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message("Status " + code).protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/").build()).build();
        HttpException e = new HttpException(Response.error(ResponseBody.create(null, ""), raw));
        new ResponseErrorListenerImpl().handleResponseError(PickupApplication.getInstance(), e);
        // convertStatusCode is private, so reflection fetches the text the handler should have
        // shown, and shown() confirms the toast carried it.
        Method convert = ResponseErrorListenerImpl.class.getDeclaredMethod("convertStatusCode", HttpException.class);
        convert.setAccessible(true);
        String message = (String) convert.invoke(new ResponseErrorListenerImpl(), e);
        assertTrue(shown(message));
        return message;
    }

    @Test
    public void errorListenerSortsErrorsAndNamesStatusCodes() throws Exception {
        assertEquals("服务器发生错误", message(500));
        assertEquals("请求地址不存在", message(404));
        assertEquals("请求被服务器拒绝", message(403));
        assertEquals("请求被重定向到其他页面", message(307));
        // 502 has no text of its own, so the response message is used.
        assertEquals("Status 502", message(502));
        // Host, timeout, parse and connection failures are handled in turn; only that each text
        // below appeared at least once is checked, not which failure produced it.
        for (Throwable t : new Throwable[]{new UnknownHostException(), new SocketTimeoutException(),
                new JsonParseException("x"), new JSONException("x"), new ConnectException()}) {
            new ResponseErrorListenerImpl().handleResponseError(PickupApplication.getInstance(), t);
        }
        assertTrue(shown("网络不可用"));
        assertTrue(shown("数据解析错误"));
    }

    private static boolean shown(String toast) {
        // Toasts are posted to the main looper, so it is idled before the check.
        ShadowLooper.idleMainLooper();
        return ShadowToast.showedCustomToast(toast, android.R.id.message);
    }
}
