/*
 * Display helpers for the chat screens. Two formatters turn message times into chat and
 * conversation-list labels by counting whole local days, and getInterval turns a "yyyy-MM-dd
 * HH:mm:ss" string into a relative label based on elapsed time. getMessageeShorthand builds the
 * one-line preview of a message by type, including the text for recall and invite hints. dp/px
 * conversions and a quiet close complete the helpers.
 */
package com.norbeza.pickup.chatkit.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.adapter.MultipleItemAdapter;
import com.norbeza.pickup.chatkit.bean.GroupHintBean;
import com.norbeza.pickup.chatkit.cache.LCIMProfileCache;
import com.norbeza.pickup.chatkit.message.AVIMHintMessage;
import com.norbeza.pickup.chatkit.message.AVIMPickupCardMessage;
import com.norbeza.pickup.chatkit.message.AVIMReplyCardMessage;
import com.norbeza.pickup.chatkit.model.ChatConstants;

import java.io.Closeable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Utils {

    /** Whole days since the epoch in the local time zone. */
    private static long localDays(long milliseconds) {
        // The zone offset at that instant is added before integer division, so day numbers change
        // at local midnight. Example: in UTC+8, 16:30 UTC is 00:30 local; adding 28,800,000 ms
        // pushes it into the next day number.
        return (milliseconds + TimeZone.getDefault().getOffset(milliseconds)) / 1000 / 60 / 60 / 24;
    }

    /** The calendar year of the local time zone. */
    private static long localYear(Date date) {
        // The year is formatted in the default time zone and parsed back as a number.
        return Long.parseLong(new SimpleDateFormat("yyyy").format(date));
    }

    /**
     * Days are whole local days since the epoch, so "today" and "yesterday" follow local
     * midnight. Zero means no time and gives back an empty string.
     */
    public static String millisecsToDateStringAtChatFragment(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        long current = localDays(System.currentTimeMillis());
        long today = localDays(milliseconds);
        // 0 means today and 1 yesterday. Two or more days, and also negative values for future
        // timestamps, fall to the year-based formats.
        long subtract = current - today;
        String time = "";
        Date date = new Date(milliseconds);
        if (subtract == 0) {
            // 今天
            time = new SimpleDateFormat("HH:mm").format(date);
            return time;
        } else if (subtract == 1) {
            // 昨天
            time = "昨天 " + new SimpleDateFormat("HH:mm").format(date);
            return time;
        } else {
            // Compares calendar years, not days. A message two days old that fell in the previous
            // year gets the full yyyy-MM-dd HH:mm form, while one from earlier this year gets
            // MM-dd HH:mm.
            long currentYear = localYear(new Date());
            long historyYear = localYear(date);
            long differenceYear = currentYear - historyYear;
            SimpleDateFormat formatter = null;
            if (differenceYear != 0) {
                //历史年份, yyyy-MM-dd HH:mm
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            } else {
                //今年内MM-dd HH:mm
                formatter = new SimpleDateFormat("MM-dd HH:mm");
            }
            return formatter.format(date);
        }
    }


    /**
     * Same day logic as the chat version, but coarser: today shows HH:mm, yesterday shows only the
     * label with no time, and older dates show no time.
     */
    public static String millisecsToDateStringAtConversationList(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        long current = localDays(System.currentTimeMillis());
        long today = localDays(milliseconds);
        long subtract = current - today;
        String time = "";
        SimpleDateFormat formatter0 = new SimpleDateFormat("HH:mm");
        Date date = new Date(milliseconds);
        if (subtract == 0) {
            // 今天
            time = formatter0.format(date);
            return time;
        } else if (subtract == 1) {
            time = "昨天";
            return time;
        } else {
            long currentYear = localYear(new Date());
            long historyYear = localYear(date);
            long differenceYear = currentYear - historyYear;
            SimpleDateFormat formatter = null;
            if (differenceYear != 0) {
                //历史年份
                formatter = new SimpleDateFormat("yyyy-MM-dd");
            } else {
                //今年内
                formatter = new SimpleDateFormat("MM-dd");
            }
            return formatter.format(date);
        }
    }




    /**
     * A null argument throws NullPointerException inside the try, which is caught, so null is
     * tolerated. Any failure on close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * 消息是否为己方发出
     *
     */
    private static boolean fromMe(AVIMTypedMessage msg) {
        // Compares the sender with the static ChatConstants.clientId. A null sender counts as not
        // mine.
        return msg.getFrom() != null && msg.getFrom().equals(ChatConstants.clientId);
    }

    /**
     * 会话内消息的简略表现形式。
     */
    public static CharSequence getMessageeShorthand(final Context context, AVIMMessage lastMessage, int emojiSize, String prefix, boolean fromMe) {
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");
        if (prefix != null) {
            stringBuilder.append(prefix);
        }
        if (lastMessage instanceof AVIMTextMessage) {
            String stringContent=((AVIMTextMessage) lastMessage).getText();

            //获取用户通讯录名字
            if(!fromMe((AVIMTypedMessage) lastMessage)){
                stringContent=EmotionHelper.replaceConact(stringContent);
            }
            stringBuilder.append(EmotionHelper.replace(context, stringContent,emojiSize,fromMe));
        } else if (lastMessage instanceof AVIMImageMessage) {
            stringBuilder.append("[" + context.getString(R.string.picture_multi_image) + "]");
        }  else if (lastMessage instanceof AVIMAudioMessage) {
            stringBuilder.append(context.getString(R.string.chat_audio));
        } else if (lastMessage instanceof AVIMPickupCardMessage) {
            // Fixed literal label, not taken from resources.
            stringBuilder.append("[车型]");
        } else if (lastMessage instanceof AVIMReplyCardMessage) {
            // Reply cards show their "title" attribute. Without it, only the prefix remains.
            Map<String, Object> map = ((AVIMReplyCardMessage) lastMessage).getAttrs();
            if (map != null && map.containsKey("title")) {
                String replyTitle = (String) map.get("title");
                stringBuilder.append(replyTitle);
            }
        } else if (lastMessage instanceof AVIMHintMessage){
            AVIMHintMessage hintMessage= (AVIMHintMessage) lastMessage;
            Map map=hintMessage.getAttrs();
            //撤回
            if (map!=null&&map.containsKey("type")&&map.containsKey("recalledMessage")&&ObjectUtils.equals(map.get("type").toString(),"3")){
                stringBuilder.clear();
                // Uses MultipleItemAdapter.fromMe here, not the local fromMe helper.
                if (!MultipleItemAdapter.fromMe(hintMessage)) {
                    LCIMProfileCache.getInstance().getUserName(hintMessage.getFrom(), new AVCallback<String>() {
                        @Override
                        protected void internalDone0(String userName, AVException e) {
                            String recallHint = String.format(context.getString(R.string.recall_text), userName);
                            stringBuilder.append(recallHint);
                        }
                    });

                } else {
                    String recallHint = context.getString(R.string.recall_text1);
                    stringBuilder.append(recallHint);
                }
            } else if(map!=null&&map.containsKey("type")&&map.containsKey("createdGroupMessage")&&ObjectUtils.equals(map.get("type").toString(),"6")){
                //拉人
                List createdGroupMessage = (List) map.get("createdGroupMessage");
                stringBuilder.clear();
                String hintStr="";
                StringBuffer stringBuffer =new StringBuffer();
                Gson gson = new Gson();
                List<GroupHintBean> list = gson.fromJson(createdGroupMessage.toString(), new TypeToken<List<GroupHintBean>>() {
                }.getType());
                // The first entry is taken as the inviter and the rest as invitees, joined by
                // commas with the last comma removed. Example: entries A, B, C with A not this
                // client give A's name, the invite string, a space, then "B,C". An empty list
                // leaves the builder empty.
                if (list != null && list.size() > 0) {
                    if (list.get(0).getCust_id().equals(ChatConstants.clientId)) {
                        hintStr = context.getString(R.string.you_invite_str)+" ";
                    } else {
                        hintStr = list.get(0).getUsername()+context.getString(R.string.invite_str)+ " ";
                    }
                    for(int i=1;i<list.size();i++){
                        if(list.get(i)!=null){
                            stringBuffer.append(list.get(i).getUsername()+",");
                        }

                    }
                    if(stringBuffer.length()>0){
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);  //删除最后一个字符的方法
                    }
                }
                stringBuilder.append(hintStr+stringBuffer.toString());
            } else {
                // Other hint messages add nothing, so only the prefix is shown.
                stringBuilder.append("");
            }
        } else {
            lastMessage.getContent();
            // Any type not listed above also adds nothing beyond the prefix.
            stringBuilder.append("");
        }
        return stringBuilder;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static float dpToPx(Context context, float dp) {
        // A null context returns -1 as a sentinel instead of throwing. Otherwise the value is dp
        // times density, e.g. 16 dp at density 2.0 is 32.0 px.
        if (context == null) {
            return -1;
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    public static float pxToDp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before truncating rounds halves up for positive values. Example: 7 dp at
        // density 1.5 is 10.5, plus 0.5 gives 11. A null context yields (int) -0.5 = 0.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static float pxToDpCeilInt(Context context, float px) {
        // Returns a float that always holds a whole number after the same rounding.
        return (int) (pxToDp(context, px) + 0.5f);
    }

    /**
     * Only the exact 19-character "yyyy-MM-dd HH:mm:ss" form is handled; any other length comes
     * back unchanged. A string of the right length that does not parse makes parse return null,
     * and the resulting exception is caught, so the input is returned as given.
     */
    public static String getInterval(String create) {
        if (create.length() != 19) {
            return create;
        }
        Date d = null;
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = sd.parse(create, new ParsePosition(0));
            // The buckets use elapsed duration, not calendar days, unlike the two formatters
            // above. Example: 90,000 ms gives 90000 / 60000 = 1, which is under 60, so the label
            // reads "1分钟前". A future time gives a non-positive value and the "just now" label.
            long time = System.currentTimeMillis() - d.getTime();
            if (time / 1000 <= 0) {
                // 如果时间差小于0表示为刚刚
                return "刚刚";
            } else if (time / 1000 < 60) {
                // 如果时间差在1分钟内
                return (int) ((time % 60000) / 1000) + "秒前";

            } else if (time / 60000 < 60) {
                // 如果时间差在1小时内
                return (int) ((time % 3600000) / 60000) + "分钟前";

            } else if (time / 3600000 < 24) {
                // 如果时间差在24小时内
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                return simpleDateFormat.format(d.getTime());
            } else if (time / 86400000 < 2) {
                // 是否是昨天
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                return "昨天" + simpleDateFormat.format(d.getTime());
            } else if (time / 86400000 < 3) {
                // 是否是前天
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                return "前天" + simpleDateFormat.format(d.getTime());
            } else if (time / 86400000 < 30) {
                // 是否是这个月
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                return simpleDateFormat.format(d.getTime());
            } else if (time / 2592000000L < 12) {
                // 是否是今年
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
                return simpleDateFormat.format(d.getTime());
            } else {
                // 都不是，返回yyyy年MM月dd日
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy年MM月dd日");
                return simpleDateFormat.format(d.getTime());
            }
        } catch (Exception e) {
            LogUtils.v("错误");
            return create;
        }
    }

}
