/*
 * An InputFilter that opens GroupDetailActivity in "isAt" mode for the given conversation whenever
 * the inserted text is exactly one half-width or full-width at sign. It never changes what gets
 * typed.
 */
package com.norbeza.pickup.chatkit.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.norbeza.pickup.activity.GroupDetailActivity;
import com.norbeza.pickup.chatkit.model.ChatConstants;

public class MyInputFilter implements InputFilter {
    public Activity activity;
    public AVIMConversation avimConversation;

    public MyInputFilter(Activity activity, AVIMConversation avimConversation) {
        this.activity = activity;
        this.avimConversation = avimConversation;
    }

    /**
     * 监听@艾特功能的实现类
     *
     * @param source
     * @param start
     * @param end
     * @param dest
     * @param dstart
     * @param dend
     * @return
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole inserted source is compared, ignoring start and end. Pasting "@abc" does not
        // trigger it, and deletions arrive with an empty source.
        if ("@".equalsIgnoreCase(source.toString())||"＠".equalsIgnoreCase(source.toString())) {
            goAt();
        }
        return source;
    }




    /**
     * 打开艾特界面
     */
    private void goAt() {
        // Both activity and avimConversation must be non-null here, since the intent needs the
        // activity and the conversation id.
        Intent intent=new Intent(activity, GroupDetailActivity.class);
        intent.putExtra(ChatConstants.CONVERSATION_ID, avimConversation.getConversationId());
        intent.putExtra("isAt",true);
        activity.startActivity(intent);
    }



}
