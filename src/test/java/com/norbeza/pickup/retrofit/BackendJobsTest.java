/*
 * Runs app code end to end against the local HTTP server in BackendTestBase's static server field,
 * whose @Before clears shared preferences and the logged-in user before each test. Each test
 * starts a real entry point: StatisticsManager, the Retrofit client, MainActivity or
 * GroupDetailActivity. It then polls with waitFor, which idles the main looper, until the server's
 * recorded requests, the application singleton, preferences or the log show the expected outcome.
 */
package com.norbeza.pickup.retrofit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.ChatServer;
import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.StatisticsManager;
import com.norbeza.pickup.activity.GroupDetailActivity;
import com.norbeza.pickup.activity.MainActivity;
import com.norbeza.pickup.bean.ImUserInforResult;
import com.norbeza.pickup.chatkit.LCChatKitUser;
import com.norbeza.pickup.chatkit.activity.AVChatActivity;
import com.norbeza.pickup.chatkit.controller.CustomUserProvider;
import com.norbeza.pickup.chatkit.model.ChatConstants;
import com.norbeza.pickup.result.AccessTokenResult;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest extends BackendTestBase {

    private final PickupApplication app = PickupApplication.getInstance();

    @Test
    public void twentiethEventUploadsTheBatchKeptAcrossARestart() throws Exception {
        // Events recorded by earlier tests are cleared so indexes 0 and 19 below refer only to
        // this batch.
        server.events.clear();
        // Nineteen events, one short of the count that triggers an upload; each is also persisted
        // to shared preferences.
        for (int i = 1; i < 20; i++) StatisticsManager.onEvent(app, "JJ_" + i);
        // Replacing the in-memory list and count mimics a process restart, so the 20th event can
        // only find the first nineteen through what was persisted.
        StatisticsManager.statisticsList = new ArrayList<>();
        StatisticsManager.statisticsNum = 0;
        // Gives any upload that starts too early time to reach the server before the emptiness
        // check.
        Thread.sleep(300);
        assertTrue(server.events.isEmpty());
        assertEquals(19, SPUtils.getInstance().getInt("STATISTICS_NUM"));
        // The 20th event brings the count to 20 and sends the whole batch, in the order the events
        // were raised.
        StatisticsManager.onEvent(app, "JJ_20");
        waitFor(() -> server.events.size() == 20);
        assertEquals("JJ_1", server.events.get(0).get("event_name"));
        assertEquals("JJ_20", server.events.get(19).get("event_name"));
        assertEquals("android", server.lastRequest(BackendServer.TRACK).params.get("source"));
        // After the upload both persisted values are reset, the list to an empty JSON array.
        assertEquals(0, SPUtils.getInstance().getInt("STATISTICS_NUM"));
        assertEquals("[]", SPUtils.getInstance().getString("STATISTICS_LIST"));
    }

    @Test
    public void cookiesAreKeptAndOfflineTheCachedAnswerIsServed() throws Exception {
        Map<String, String> ids = Collections.singletonMap("ids", "PICKUP_1");
        // The first answer sets a session cookie; the second call must send it back, which
        // lastRequest then shows.
        PickUpRetrofitClient.getInstance().getApi().getUserInfor(ids).blockingFirst();
        PickUpRetrofitClient.getInstance().getApi().getUserInfor(ids).blockingFirst();
        assertTrue(server.lastRequest("ImConversation/m").headers.getFirst("Cookie").startsWith("sid="));
        // Nulling the field makes stopServer skip it and the next test's @Before start a fresh
        // server.
        server.stop();
        server = null;
        // With no active network the client treats the device as offline, so the third call must
        // be answered from its cache with the data the earlier calls received.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ImUserInforResult cached = PickUpRetrofitClient.getInstance().getApi().getUserInfor(ids).blockingFirst();
        assertEquals("在线客服", cached.data.get(0).nickname);
    }

    @Test
    public void mainActivityGetsTheServiceConversationAfterLogin() throws Exception {
        // A marker: without a login the request is still sent but must leave conv_id untouched.
        app.conv_id = "old";
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.lastRequest("reuqestServiceConversation") != null);
        assertEquals("old", app.conv_id);
        AccessTokenResult user = login();
        // A second MainActivity, now with a saved user, must replace the marker with the
        // conversation the server created for that cust_id.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !"old".equals(app.conv_id));
        assertEquals(server.serviceConversations.get(user.cust_id), app.conv_id);
        // Members are the user's id with the PICKUP_ prefix, then PICKUP_1.
        assertEquals(Arrays.asList("PICKUP_" + user.cust_id, "PICKUP_1"), ChatServer.getMembers(app.conv_id));
    }

    @Test
    public void groupMembersAndProfilesComeFromTheBackend() throws Exception {
        String me = "PICKUP_" + login().cust_id;
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity must first store the service conversation, whose id the group screen is
        // opened with.
        waitFor(() -> app.conv_id != null);
        Intent intent = new Intent(app, GroupDetailActivity.class).putExtra(ChatConstants.CONVERSATION_ID, app.conv_id);
        GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        ListView list = group.findViewById(R.id.listView);
        // Two rows, one per member of the conversation.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Opening the chat screen fills the group_member_info preference with the backend's
        // profiles, including the formatted identity.
        Robolectric.buildActivity(AVChatActivity.class).setup();
        waitFor(() -> SPUtils.getInstance().getString("group_member_info").contains("在线客服"));
        assertTrue(SPUtils.getInstance().getString("group_member_info").contains("\"identity_formated\":\"客服\""));
        List<List<LCChatKitUser>> users = new ArrayList<>();
        // The callback runs once with profiles in the order the ids were asked for, so index 0 is
        // the logged-in user and index 1 the service account.
        CustomUserProvider.getInstance().fetchProfiles(Arrays.asList(me, "PICKUP_1"), (found, e) -> users.add(found));
        waitFor(() -> users.size() == 1);
        assertEquals("张三", users.get(0).get(0).name);
        assertEquals("在线客服", users.get(0).get(1).name);
    }

    @Test
    public void httpErrorsAndDroppedConnectionsReachTheErrorListener() throws Exception {
        login();
        // A path the server does not serve, so the conversation request made while MainActivity
        // starts fails with 404.
        System.setProperty("pickup.api.url", server.url() + "gone/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> logged("HTTP 404"));
        // Binding port 0 picks a free port; closing it at once leaves nothing listening, so the
        // next request is refused with ConnectException.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("pickup.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        activity.getConversation();
        waitFor(() -> logged("ConnectException"));
        // After both failures the activity still takes input and is not finishing: tapping the
        // mine tab moves the pager to page 2.
        activity.findViewById(R.id.tabMine).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    /**
     * True once any Robolectric log entry so far contains text; entries are not cleared here.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) return true;
        return false;
    }
}
