/*
 * Renders hint rows in the chat list. bindData acts only on AVIMHintMessage and chooses the label
 * text from the message's attrs map by its "type" value: 3 with a recalledMessage key gives a
 * recall notice, 6 with a createdGroupMessage key an invitation sentence, 1 an empty label, and
 * anything else keeps or hides the label based on the message text. For recalls, isLeft, fixed at
 * construction, decides between a name looked up in LCIMProfileCache and fixed wording.
 */
package com.norbeza.pickup.chatkit.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.bean.GroupHintBean;
import com.norbeza.pickup.chatkit.cache.LCIMProfileCache;
import com.norbeza.pickup.chatkit.message.AVIMHintMessage;
import com.norbeza.pickup.chatkit.model.ChatConstants;

import java.util.List;
import java.util.Map;

public class ChatItemHintHolder extends CommonViewHolder {
    /**
     * The currently bound hint; the recall callback compares against it to detect a rebound row.
     */
    protected AVIMHintMessage message;
    TextView text;
    private Activity activity;
    private boolean isLeft;

    public ChatItemHintHolder(Context context, ViewGroup root, boolean isLeft, Activity activity) {
        super(context, root, R.layout.chat_item_hint_layout);
        this.isLeft = isLeft;
        this.activity = activity;
        initView();
    }

    void initView() {
        text = (TextView) itemView.findViewById(R.id.text);
    }

    @Override
    public void bindData(Object o) {
        // Any other object type returns without touching the views, so the previous row's content
        // stays shown.
        if (o instanceof AVIMHintMessage) {
            message = (AVIMHintMessage) o;
            // A recycled holder starts again from a shown row with a shown, empty label.
            itemView.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            text.setText("");
            Map<String, Object> map = message.getAttrs();
            // Type is matched through toString, so a String "3" or an Integer 3 both match, while
            // a Double 3.0 gives "3.0" and falls through to the later branches.
            if (map != null && map.containsKey("type") && map.containsKey("recalledMessage") && ObjectUtils.equals(map.get("type").toString(), "3")) {
                text.setVisibility(View.VISIBLE);
                // For other senders the name is fetched through a callback; own recalls use fixed
                // wording. A name that arrives after the holder was bound again is dropped.
                if (isLeft) {
                    final AVIMHintMessage recall = message;
                    LCIMProfileCache.getInstance().getUserName(message.getFrom(), new AVCallback<String>() {
                        @Override
                        protected void internalDone0(String str, AVException parseException) {
                            if (message == recall) {
                                text.setText(String.format(itemView.getContext().getString(R.string.recall_text),str));
                            }
                        }
                    });
                } else {
                    text.setText(itemView.getContext().getString(R.string.recall_text1));
                }
            }else if (map != null && map.containsKey("type") && map.containsKey("createdGroupMessage") && ObjectUtils.equals(map.get("type").toString(), "6")) {
                //group add member hint
                List<GroupHintBean> hintBeans = null;
                String title = "";
                StringBuffer stringBuffer = new StringBuffer();
                // The list is turned back into text with toString and parsed by Gson into
                // GroupHintBean objects.
                List<?> object = (List<?>) map.get("createdGroupMessage");
                LogUtils.v(object.toString());
                hintBeans = new Gson().fromJson(object.toString(), new TypeToken<List<GroupHintBean>>() {}.getType());

                if (hintBeans != null && hintBeans.size() > 0) {
                    // Element 0 is the inviter: when its cust_id equals ChatConstants.clientId the
                    // you-invite wording is used, otherwise its username precedes the invite
                    // string.
                    if (hintBeans.get(0).getCust_id().equals(ChatConstants.clientId)) {
                        title = itemView.getContext().getString(R.string.you_invite_str) + " ";
                    } else {
                        title = hintBeans.get(0).getUsername() + " " + itemView.getContext().getString(R.string.invite_str) + " ";
                    }

                    // Elements from index 1 on are the invitees; null entries are skipped and each
                    // name gets a trailing comma.
                    for (int i = 1; i < hintBeans.size(); i++) {
                        if (hintBeans.get(i) != null) {
                            stringBuffer.append(hintBeans.get(i).getUsername() + ",");
                        }
                    }
                    // Drops the last comma: invitees A and B give "A,B," and then "A,B".
                    if (stringBuffer.length() > 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }

                }
                // With a null or empty list, title and buffer both stay empty, so the label reads
                // a space followed by the join string.
                title = title + stringBuffer.toString() + " ";
                text.setVisibility(View.VISIBLE);
                text.setText(title + itemView.getContext().getString(R.string.join_grop_str));
            }else if (map != null && map.containsKey("type") && ObjectUtils.equals(map.get("type").toString(), "1")) {
                // type 1: the empty label stays

            } else {
                // A null text makes contains throw; the catch then hides the whole row, not only
                // the label.
                try {
                    String hintText = message.getText();
                    // Text containing either marker keeps the empty label shown; any other text
                    // hides it.
                    if (!hintText.contains("咨询小居") && !hintText.contains("Norbeza>>")) {
                        text.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    itemView.setVisibility(View.GONE);
                }
            }
        }
    }
}
