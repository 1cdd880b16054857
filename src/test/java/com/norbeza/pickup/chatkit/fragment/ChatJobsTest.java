/*
 * Runs the chat screen end to end. Before each test the BackendServer and ChatServer are reset,
 * preferences are cleared, a user with cust_id 1001 and token tk is saved, and MainActivity
 * starts; the test then waits until the app has a conv_id and LCChatKit a client. openChat calls
 * the home page's goToChat through Weex, builds AVChatActivity from the started intent, and waits
 * for the fragment's conversation and the cached group member info. A second AVIMClient, logged in
 * as the server's service user, plays the other side by sending, reading and updating messages and
 * attributes. Assertions read the fragment's adapter, freshly bound rows, dialogs, toasts,
 * notifications and private fields by reflection.
 */
package com.norbeza.pickup.chatkit.fragment;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.avos.avoscloud.im.v2.*;

import com.avos.avoscloud.im.v2.messages.*;
import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.*;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.*;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.activity.AVChatActivity;
import com.norbeza.pickup.chatkit.event.*;
import com.norbeza.pickup.chatkit.holder.CommonViewHolder;
import com.norbeza.pickup.chatkit.message.*;
import com.norbeza.pickup.chatkit.utils.ChatUtils;
import com.norbeza.pickup.fragment.HomeFragment;
import com.taobao.weex.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import de.greenrobot.event.EventBus;

import backend.BackendServer;

import static com.avos.avoscloud.im.v2.AVIMMessage.AVIMMessageStatus.*;
import static com.norbeza.pickup.retrofit.BackendTestBase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat jobs: MainActivity, then the home page's goToChat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Static and created lazily, so one server serves every test of the class.
     */
    static BackendServer server;
    PickupApplication app = PickupApplication.getInstance();
    ActivityController<MainActivity> main;
    ActivityController<AVChatActivity> chat;
    AVChatFragment f;
    AVIMClient service;
    WXSDKInstance home;

    @Before
    public void start() throws Exception {
        if (server == null) server = new BackendServer().start(0);
        server.setAppProperties();
        ChatServer.reset();
        server.serviceConversations.clear();
        SPUtils.getInstance().clear();
        // Maps the token "tk" to cust_id 1001, matching the user saved below;
        // contactsButtonWaitsForTheConversation clears this map.
        server.tokens.put("tk", "1001");
        UserInfo user = new UserInfo();
        user.cust_id = "1001";
        user.access_token = "tk";
        app.saveUserInfo(user);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Both values are filled asynchronously after MainActivity starts.
        waitFor(() -> app.conv_id != null && LCChatKit.getInstance().getClient() != null);
        // The first fragment of MainActivity must be the HomeFragment, whose Weex instance
        // receives goToChat.
        home = ((HomeFragment) main.get().getSupportFragmentManager().getFragments().get(0)).mWXSDKInstance;
        // The other side of each conversation, logged in as the server's service user.
        service = AVIMClient.getInstance(server.service.chatId());
        service.open(null);
    }

    @After
    public void closeChat() {
        // Also called inside tests to reopen a chat; chat is nulled so a later call does nothing.
        if (chat != null) chat.pause().stop().destroy();
        chat = null;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    void openChat(String json) throws Exception {
        WXSDKEngine.callModuleMethod(home, "myModule", "goToChat", json);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // MainActivity is paused and stopped only while it still has window focus, so reopening a
        // chat does not run those steps again.
        if (main.get().hasWindowFocus()) main.pause().stop();
        chat = Robolectric.buildActivity(AVChatActivity.class, intent).setup();
        f = (AVChatFragment) chat.get().getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        // Waits until the fragment has its conversation and the group member info has been saved
        // to preferences.
        waitFor(() -> f.imConversation != null && !SPUtils.getInstance().getString("group_member_info").isEmpty());
    }

    AVIMMessage item(int i) throws Exception {
        // messageList is private in the adapter, so it is read by reflection.
        return (AVIMMessage) field(f.itemAdapter, "messageList", List.class).get(i);
    }

    AVIMMessage last() throws Exception {
        return item(f.itemAdapter.getItemCount() - 1);
    }

    String lastText() throws Exception {
        return ((AVIMTextMessage) last()).getText();
    }

    View row(int i) {
        // A new holder is created and bound for each call, so the row shows the item as it is now,
        // without being laid out in the RecyclerView.
        CommonViewHolder h = f.itemAdapter.createViewHolder(f.recyclerView, f.itemAdapter.getItemViewType(i));
        f.itemAdapter.bindViewHolder(h, i);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog's content view must hold a ListView as its first child; position i is
     * passed as the item id too.
     */
    static void choose(int i) {
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, i, i);
        idle();
    }

    ListView members() {
        // Builds the GroupDetailActivity that the last action started and returns its member list.
        return (ListView) Robolectric.buildActivity(GroupDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
    }

    /** The service member sends these back to back. */
    void serviceSays(String... texts) {
        for (String text : texts) {
            AVIMTextMessage m = new AVIMTextMessage();
            m.setText(text);
            // Sent with no callbacks; the looper is idled once, after all the texts, so they
            // arrive together.
            service.getConversation(app.conv_id).sendMessage(m, null, null);
        }
        idle();
    }

    void click(int id) {
        chat.get().findViewById(id).performClick();
        idle();
    }

    void send(String text) {
        f.inputBottomBar.contentEditText.setText(text);
        click(R.id.input_bar_btn_send);
    }

    static <T> T field(Object o, String name, Class<T> type) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones, and cast throws if the value has another type.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(o));
    }

    @Test
    public void opensServiceConversation_orClosesAnInvalidOne() throws Exception {
        // The service speaks first so the conversation already holds a message; conv_id is then
        // cleared, so goToChat has to find that conversation on its own.
        serviceSays("您好");
        String conv = app.conv_id;
        app.conv_id = null;
        openChat("");
        assertEquals(conv, f.imConversation.getConversationId());
        assertEquals(server.service.name, text(chat.get().getWindow().getDecorView(), R.id.title));
        assertEquals("您好", lastText());
        closeChat();
        // An unknown conversation id brings up a dialog, and its positive button closes the chat.
        app.conv_id = "unknown";
        openChat("");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void contactsButtonWaitsForTheConversation() {
        // With no tokens the backend recognizes no user, and conv_id is null.
        server.tokens.clear();
        app.conv_id = null;
        WXSDKEngine.callModuleMethod(home, "myModule", "goToChat", "");
        // The activity is built without waiting for a conversation, and the empty loop after it
        // drains any other started activities, so the click below must start nothing.
        chat = Robolectric.buildActivity(AVChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        click(R.id.more_options);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cardsShowByScene_andEachSendsOnce() throws Exception {
        // Each row is a scene, the expected name line and the expected address line; an unknown
        // scene gets neither prefix.
        String[][] scenes = {{"JNT", "接机（张三）", "接机：浦东"}, {"SND", "送机（张三）", "送机：浦东"}, {"X", "（张三）", "浦东"}};
        for (String[] s : scenes) {
            closeChat();
            openChat("{\"scene\":\"" + s[0] + "\",\"order_id\":\"A1\",\"username\":\"张三\",\"link\":\"http://l\",\"title\":\"浦东\",\"subTitle\":\"MU5101\"}");
            View v = chat.get().getWindow().getDecorView();
            assertEquals(s[1], text(v, R.id.tv_order_username));
            assertEquals(s[2], text(v, R.id.tv_addr));
        }
        // The last scene opened, "X", is still showing, so the sent order text has no prefix.
        click(R.id.tv_send_order);
        assertEquals(View.GONE, chat.get().findViewById(R.id.card_order).getVisibility());
        assertEquals("（张三）\n订单号：\nA1", lastText());
        click(R.id.tv_send_pickup);
        assertEquals(View.GONE, chat.get().findViewById(R.id.card_pickup).getVisibility());
        assertEquals("MU5101", ((AVIMPickupCardMessage) last()).getAttrs().get("subTitle"));
        // An order number sent through the event is stored on the message's attributes.
        LCIMInputBottomBarTextEvent order = new LCIMInputBottomBarTextEvent(LCIMInputBottomBarEvent.INPUTBOTTOMBAR_SEND_TEXT_ACTION, "这单", app.conv_id);
        order.orderId = "A2";
        EventBus.getDefault().post(order);
        idle();
        assertEquals("A2", ((AVIMTextMessage) last()).getAttrs().get("orderNumber"));
        // A plain send afterwards carries no order number.
        send("谢谢");
        assertNull(((AVIMTextMessage) last()).getAttrs().get("orderNumber"));
    }

    @Test
    public void sendText_replyArrives_readMark_unreadCount_notification() throws Exception {
        openChat("");
        send("你好");
        // The service marks the conversation read before replying, so row 0, the user's own
        // message, shows the read text.
        service.getConversation(app.conv_id).read();
        serviceSays("请讲", "稍等");
        assertEquals(3, f.itemAdapter.getItemCount());
        assertEquals("稍等", lastText());
        assertEquals(app.getString(R.string.chat_read), text(row(0), R.id.chat_read_status));
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // No notification while the chat is open; after it closes, one more message gives one
        // notification and an unread count of 1 on the home page.
        assertEquals(0, nm.size());
        closeChat();
        serviceSays("在吗");
        assertEquals(1, nm.size());
        assertEquals(1, home.globalEvents.get(ChatUtils.UNREAD_EVENT).get("num"));
    }

    @Test
    public void sendPictures_camera_andVoice() throws Exception {
        openChat("");
        File pic = new File(app.getCacheDir(), "a.jpg");
        Files.write(pic.toPath(), new byte[8]);
        click(R.id.input_bar_btn_more);
        click(R.id.input_bar_btn_picture);
        ShadowActivity sa = shadowOf(chat.get());
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(pic.getPath()))));
        idle();
        assertEquals("file://" + pic.getPath(), ((AVIMImageMessage) last()).getFileUrl());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "cam";
        // A resolve entry for the capture intent lets the camera button find a handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(R.id.input_bar_btn_camera);
        Intent shot = sa.getNextStartedActivityForResult().intent;
        String path = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The picture is written at the EXTRA_OUTPUT path before the result is delivered.
        Files.write(Paths.get(path), new byte[8]);
        sa.receiveResult(shot, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("file://" + path, ((AVIMImageMessage) last()).getFileUrl());

        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        click(R.id.input_bar_btn_voice);
        View record = chat.get().findViewById(R.id.input_bar_btn_record);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The recording file is written at the input bar's private recordPath while the button is
        // held.
        Files.write(Paths.get(field(f.inputBottomBar, "recordPath", String.class)), new byte[8]);
        // Runs the main looper 2 seconds forward before release, so the press counts as a
        // recording long enough to send.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertTrue(last() instanceof AVIMAudioMessage);
        // Picture, camera shot and voice give three messages.
        assertEquals(3, f.itemAdapter.getItemCount());
    }

    @Test
    public void pullToRefreshLoadsTwentyOlder() throws Exception {
        // Messages m0 to m44: opening shows the latest 20 (m25 to m44), and one refresh adds 20
        // older ones, so the list holds 40 and starts at m5.
        for (int i = 0; i < 45; i++) serviceSays("m" + i);
        openChat("");
        assertEquals(20, f.itemAdapter.getItemCount());
        // SwipeRefreshLayout keeps its listener in a private field, read here to trigger a refresh
        // by hand.
        field(f.refreshLayout, "mListener", SwipeRefreshLayout.OnRefreshListener.class).onRefresh();
        idle();
        assertEquals(40, f.itemAdapter.getItemCount());
        assertEquals("m5", ((AVIMTextMessage) item(0)).getText());
    }

    @Test
    public void recallOwnMessage_andOtherMembersRecall() throws Exception {
        serviceSays("旧");
        openChat("");
        send("撤回我");
        // The user's own message is row 1; option 1 of its menu recalls it.
        row(1).findViewById(R.id.chat_text).performLongClick();
        choose(1);
        assertEquals(app.getString(R.string.recall_text1), text(row(1), R.id.text));
        AVIMHintMessage hint = new AVIMHintMessage();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("type", "3");
        attrs.put("recalledMessage", item(0).getMessageId());
        hint.setAttrs(attrs);
        // The service replaces its own message with a type "3" hint naming that message's id.
        service.getConversation(app.conv_id).updateMessage(item(0), hint, null);
        // The update reaches the client asynchronously, so the test polls until item 0 has been
        // replaced.
        waitFor(() -> item(0) instanceof AVIMHintMessage);
        assertEquals(String.format(app.getString(R.string.recall_text), server.service.name), text(row(0), R.id.text));
    }

    @Test
    public void copyText_andResendFailed() throws Exception {
        serviceSays("13812345678");
        openChat("");
        row(0).findViewById(R.id.chat_text).performLongClick();
        // Option 0 copies the text to the clipboard.
        choose(0);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13812345678", cm.getPrimaryClip().getItemAt(0).getText().toString());
        AVIMClient mine = LCChatKit.getInstance().getClient();
        // With the user's own client closed, sending fails and the message keeps the failed
        // status.
        mine.close(null);
        send("失败");
        assertEquals(AVIMMessageStatusFailed, last().getMessageStatus());
        mine.open(null);
        idle();
        // Clicking the error mark on row 1 resends the same message, so the count stays at 2.
        row(1).findViewById(R.id.chat_error).performClick();
        idle();
        assertEquals(AVIMMessageStatusSent, last().getMessageStatus());
        assertEquals(2, f.itemAdapter.getItemCount());
    }

    @Test
    public void refusedUserCannotSend() throws Exception {
        openChat("");
        AVIMConversation sc = service.getConversation(app.conv_id);
        // The service puts the current user in refusedUserID, so the send is refused with a toast
        // and adds nothing.
        sc.setAttribute("refusedUserID", Collections.singletonList(LCChatKit.getInstance().getCurrentUserId()));
        sc.updateInfoInBackground(null);
        idle();
        send("hi");
        assertTrue(ShadowToast.showedCustomToast("对方已拒绝接受您的消息", android.R.id.message));
        assertEquals(0, f.itemAdapter.getItemCount());
    }

    @Test
    public void groupMention_pickInsertsSendsAndDeleteDrops() throws Exception {
        BackendServer.User li = server.addUser("李四", "13900000000", "li@pickup.example", "1");
        // A group of the user, the service and the new user becomes the conversation goToChat
        // opens.
        app.conv_id = ChatServer.createConversation("群", Arrays.asList(LCChatKit.getInstance().getCurrentUserId(), server.service.chatId(), li.chatId()), null);
        openChat("");
        EditText edit = f.inputBottomBar.contentEditText;
        for (int i = 0; i < 2; i++) {
            // Each "@" opens the member picker, which lists the two other members; pass i picks
            // row i.
            edit.append("@");
            ListView list = members();
            assertEquals(2, list.getCount());
            list.getAdapter().getView(i, null, list).findViewById(R.id.item).performClick();
            idle();
        }
        assertEquals("@" + server.service.name + " @李四 ", edit.getText().toString());
        assertEquals(2, f.atbeanlist.size());
        // One delete key press removes the last mention from atbeanlist, leaving only the
        // service's, which becomes the message's mention list.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(1, f.atbeanlist.size());
        click(R.id.input_bar_btn_send);
        assertEquals(Collections.singletonList(server.service.chatId()), last().getMentionList());
    }

    @Test
    public void memberListFromCacheAndBackend() throws Exception {
        openChat("");
        // The first pass uses the member info that openChat cached; removing it at the end of the
        // pass makes the second pass load it from the backend, hence the wait for two rows.
        for (int pass = 0; pass < 2; pass++) {
            click(R.id.more_options);
            ListView list = members();
            waitFor(() -> list.getCount() == 2);
            View row = list.getAdapter().getView(1, null, list);
            assertEquals(server.service.name, text(row, R.id.group_menber_name));
            assertEquals("客服", text(row, R.id.group_menber_tip));
            // Row 1 is the service member, whose point must have exactly this color.
            assertEquals(0xFF2ECC71, ((ColorDrawable) row.findViewById(R.id.point).getBackground()).getColor());
            SPUtils.getInstance().remove("group_member_info");
        }
    }
}
