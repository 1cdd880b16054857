/*
 * Checks chat rules that can be tested without the chat screen: conversation validity, type,
 * blocking and deletion in ConversationUtils, MessageUtils' recall time limit and parsing of user
 * attributes, the texts ChatItemHintHolder binds for hint messages, LCChatKitUser through a
 * Parcel, and the date texts of Utils. Each test resets ChatServer and opens LCChatKit as ME, so
 * conversations created on ChatServer are fetched through the kit's client. The recall test
 * registers the test itself on the default EventBus, and onEvent keeps the SendRecallMessageEvent
 * it gets.
 */
package com.norbeza.pickup.chatkit;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.*;

import com.avos.avoscloud.im.v2.*;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.cache.LCIMProfileCache;
import com.norbeza.pickup.chatkit.event.SendRecallMessageEvent;
import com.norbeza.pickup.chatkit.holder.ChatItemHintHolder;
import com.norbeza.pickup.chatkit.message.AVIMHintMessage;
import com.norbeza.pickup.chatkit.model.ChatConstants;
import com.norbeza.pickup.chatkit.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import de.greenrobot.event.EventBus;

import static com.norbeza.pickup.chatkit.bean.ConversationType.*;
import static com.norbeza.pickup.chatkit.utils.ConversationUtils.*;
import static org.junit.Assert.*;

/** Chat rules. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    static final String ME = "PICKUP_1", B = "PICKUP_2", C = "PICKUP_3";
    Activity activity;
    /**
     * Set by onEvent; stays null until a recall event is posted.
     */
    Object posted;

    @Before
    public void open() {
        ChatServer.reset();
        ChatConstants.clientId = ME;
        // The looper is idled after open so the kit's client is ready before any conversation is
        // fetched.
        LCChatKit.getInstance().open(ME, null, null);
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    AVIMConversation conv(Object type, String... members) {
        // A null type creates the conversation with no attributes; any other type becomes its one
        // "type" attribute.
        return LCChatKit.getInstance().getClient().getConversation(ChatServer.createConversation("c", Arrays.asList(members),
                type == null ? null : Collections.singletonMap("type", type)));
    }

    @Test
    public void conversationValidityTypeBlockAndDelete() {
        // A conversation with only ME, or one that lacks ME, is not valid.
        assertFalse(isValidConversation(conv(null, ME)));
        assertFalse(isValidConversation(conv(null, B, C)));
        // Without a type the member count decides, two for Single and three for Group, while a
        // "type" attribute overrides it: "0" makes three members Single and "x" makes two members
        // Group.
        assertEquals(Single, typeOfConversation(conv(null, ME, B)));
        assertEquals(Group, typeOfConversation(conv(null, ME, B, C)));
        assertEquals(Single, typeOfConversation(conv("0", ME, B, C)));
        assertEquals(Group, typeOfConversation(conv("x", ME, B)));
        AVIMConversation c = conv(null, ME, B);
        changeConversationBlockOtherAttr(c, true);
        assertTrue(isBlockOther(c));
        // With refusedUserID holding both ids, unblocking leaves ME in the list, which reads as
        // being blocked by the other side.
        c.setAttribute("refusedUserID", Arrays.asList(B, ME));
        changeConversationBlockOtherAttr(c, false);
        assertFalse(isBlockOther(c));
        assertTrue(isBlockedByOther(c));
        // "d_m" already lists B; deleting adds ME and resuming takes ME out again, leaving B's
        // entry in place.
        c.setAttribute("d_m", Collections.singletonList(B));
        delConversation(c);
        assertTrue(isConversationDelByMe(c));
        resumeConversation(c);
        assertFalse(isConversationDelByMe(c));
        assertEquals(Collections.singletonList(B), c.getAttribute("d_m"));
    }

    public void onEvent(SendRecallMessageEvent event) {
        posted = event;
    }

    AVIMMessage sentAgo(final long ms) {
        // getTimestamp is worked out at each call, so the message's age stays fixed however long
        // the test runs.
        return new AVIMMessage() {
            public long getTimestamp() {
                return System.currentTimeMillis() - ms;
            }
        };
    }

    @Test
    public void recallTimeLimit_andUserAttrsAllOrNothing() {
        EventBus.getDefault().register(this);
        // A message 121 seconds old is refused with a toast and posts no event, while one 100
        // seconds old posts one, so the limit falls between the two.
        MessageUtils.recall(sentAgo(121000), activity);
        assertNull(posted);
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.recall_time_out_hint), android.R.id.message));
        MessageUtils.recall(sentAgo(100000), activity);
        EventBus.getDefault().unregister(this);
        assertNotNull(posted);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("nickname", "A");
        attrs.put("id", B);
        // Without an avatar the parsed user has no id; adding the avatar brings the id through.
        assertNull(MessageUtils.getUserInfor(attrs).getUserId());
        attrs.put("avatar", "http://a");
        assertEquals(B, MessageUtils.getUserInfor(attrs).getUserId());
    }

    String hint(boolean left, String type, String key, Object value) {
        // A left-side holder binds a message from B, a right-side one a message from ME.
        return bind(new ChatItemHintHolder(activity, new FrameLayout(activity), left, activity), left ? B : ME, type, key, value);
    }

    String bind(ChatItemHintHolder h, String from, String type, String key, Object value) {
        AVIMHintMessage m = new AVIMHintMessage();
        m.setFrom(from);
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put(key, value);
        m.setAttrs(map);
        h.bindData(m);
        return label(h);
    }

    static String label(ChatItemHintHolder h) {
        return ((TextView) h.itemView.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void hintTexts() {
        LCIMProfileCache.getInstance().cacheUser(new LCChatKitUser(B, "小王", null));
        // Type "3" names the sender from the profile cache on the left side and uses the
        // own-recall text on the right.
        assertEquals("\"小王\"撤回了一条消息", hint(true, "3", "recalledMessage", "m1"));
        assertEquals("你撤回了一条消息", hint(false, "3", "recalledMessage", "m1"));
        // For type "6" the sender's own entry (cust_id B) is left out of the invitee list, and the
        // other entries appear by their username fields, even x, which has no cached profile.
        assertEquals("小王 邀请了 B,C 加入了群聊", hint(true, "6", "createdGroupMessage",
                Arrays.asList("{cust_id:" + B + ",username:小王}", "{cust_id:" + C + ",username:B}", "{cust_id:x,username:C}")));
    }

    @Test
    public void recycledHintHolderShowsOnlyItsNewMessage() {
        List<LCChatProfilesCallBack> pending = new ArrayList<>();
        LCChatProfileProvider provider = LCChatKit.getInstance().getProfileProvider();
        // This provider never answers by itself; it keeps every callback so the test can answer
        // one late.
        LCChatKit.getInstance().setProfileProvider(new LCChatProfileProvider() {
            public void fetchProfiles(List<String> ids, LCChatProfilesCallBack callback) {
                pending.add(callback);
            }

            public List<LCChatKitUser> getAllUsers() {
                return null;
            }
        });
        try {
            ChatItemHintHolder h = new ChatItemHintHolder(activity, new FrameLayout(activity), true, activity);
            // An empty hint message hides the row.
            h.bindData(new AVIMHintMessage());
            assertEquals(View.GONE, h.itemView.getVisibility());
            String group = bind(h, B, "6", "createdGroupMessage", Collections.singletonList("{cust_id:" + B + ",username:小王}"));
            assertEquals(View.VISIBLE, h.itemView.getVisibility());
            // Type "1" binds an empty label.
            assertEquals("", bind(h, B, "1", "x", 0));
            // A recall from an unknown sender leaves a profile fetch pending.
            bind(h, "PICKUP_9", "3", "recalledMessage", "m1");
            assertEquals(group, bind(h, B, "6", "createdGroupMessage", Collections.singletonList("{cust_id:" + B + ",username:小王}")));
            // The late answer for that recall arrives after the holder has been bound to another
            // message and must not change its label.
            pending.get(0).done(Collections.singletonList(new LCChatKitUser("PICKUP_9", "小李", null)), null);
            assertEquals(group, label(h));
        } finally {
            // Restores the kit's original provider whether or not the assertions passed.
            LCChatKit.getInstance().setProfileProvider(provider);
        }
    }

    @Test
    public void userKeepsEveryFieldThroughAParcel() {
        LCChatKitUser user = new LCChatKitUser(B, "小王", "http://a");
        // Both flags are set so that the parcel round trip has to carry them too.
        user.setIdentity_flag(1);
        user.setNorbeza_flag(1);
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(user, LCChatKitUser.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void dateBucketsAndInterval() {
        // now is cut to whole seconds; today is the start of the current UTC day plus one second,
        // e.g. now 172800500 gives 172801000.
        long now = System.currentTimeMillis() / 1000 * 1000, day = 86400000L, today = now / day * day + 1000;
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm"), full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A time of 0 gives an empty text.
        assertEquals("", Utils.millisecsToDateStringAtChatFragment(0));
        assertEquals(hm.format(today), Utils.millisecsToDateStringAtChatFragment(today));
        assertEquals("昨天 " + hm.format(today - day), Utils.millisecsToDateStringAtChatFragment(today - day));
        // Around 800 days back, the date is shown with its year.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now - 800 * day), Utils.millisecsToDateStringAtChatFragment(now - 800 * day));
        // A time one minute in the future still gets the text for a moment ago, and 30 seconds and
        // 5 minutes back get second and minute counts.
        assertEquals("刚刚", Utils.getInterval(full.format(now + 60000)));
        assertEquals("30秒前", Utils.getInterval(full.format(now - 30000)));
        assertEquals("5分钟前", Utils.getInterval(full.format(now - 300000)));
        // The default time zone is fixed so the local times built below fall inside a known day;
        // setting null in finally restores the system default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            // Built after the zone change, so it holds the current local time in GMT+08:00; the
            // seconds set below keep their current values.
            Calendar local = Calendar.getInstance();
            local.set(Calendar.HOUR_OF_DAY, 0);
            local.set(Calendar.MINUTE, 1);
            assertEquals("00:01", Utils.millisecsToDateStringAtChatFragment(local.getTimeInMillis()));
            local.set(Calendar.HOUR_OF_DAY, 23);
            local.set(Calendar.MINUTE, 59);
            assertEquals("23:59", Utils.millisecsToDateStringAtChatFragment(local.getTimeInMillis()));
            // The first of January of this year, from the third on, is shown without the year.
            if (local.get(Calendar.DAY_OF_YEAR) > 2) {
                local.set(Calendar.DAY_OF_YEAR, 1);
                local.set(Calendar.HOUR_OF_DAY, 12);
                local.set(Calendar.MINUTE, 0);
                assertEquals("01-01 12:00", Utils.millisecsToDateStringAtChatFragment(local.getTimeInMillis()));
            }
        } finally {
            TimeZone.setDefault(null);
        }
    }
}
