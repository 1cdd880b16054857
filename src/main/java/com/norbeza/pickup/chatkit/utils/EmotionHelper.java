package com.norbeza.pickup.chatkit.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.blankj.utilcode.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text of a message as the conversation list shows it: emoji at the list's size, phone numbers by
 * their contact name.
 */
public class EmotionHelper {
    private static final Pattern PHONE = Pattern.compile("(\\d{1,4}-)?\\d{7,}");

    /**
     * Sizes every emoji (a character outside the basic plane) to emojiSize px; 0 keeps the size.
     */
    public static CharSequence replace(Context context, String text, int emojiSize, boolean fromMe) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (emojiSize <= 0) {
            return spannable;
        }
        for (int i = 0; i < spannable.length(); ) {
            int codePoint = Character.codePointAt(spannable, i);
            int next = i + Character.charCount(codePoint);
            if (Character.isSupplementaryCodePoint(codePoint)) {
                spannable.setSpan(new AbsoluteSizeSpan(emojiSize), i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
        return spannable;
    }

    /**
     * 获取用户通讯录名字: a phone number saved in the address book is replaced by the contact's
     * name; without the contacts permission the text stays as it is.
     */
    public static String replaceConact(String text) {
        Context context = Utils.getApp();
        if (text == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return text;
        }
        Matcher matcher = PHONE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = null;
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(matcher.group()));
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(name != null ? name : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
