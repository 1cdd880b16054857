/*
 * Finds phone-number-like runs in a SpannableStringBuilder and marks each with an underlined,
 * colored clickable span. Tapping one opens a two-choice dialog: call opens the dialer after a SIM
 * check, and copy puts the number on the clipboard with a toast. The same builder is modified in
 * place and returned, and the context must be an Activity for the dialog to open.
 */
package com.norbeza.pickup.chatkit.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.norbeza.pickup.R;
import com.norbeza.pickup.dialog.MultiChoiceDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对字符串中特殊数字的处理(暂时处理电话号码)
 */

public class SpannableStringUtil {




    /**
     * An optional 1–4 digit prefix with a dash, then at least seven digits, each followed by up to
     * two whitespace characters. "010-12345678" matches whole, and six digits alone do not.
     * Trailing spaces after the last digit become part of the match.
     */
    private static final String REG = "(\\d{1,4}-)?(\\d\\s{0,2}){7,}";


    public static SpannableStringBuilder filterNumber(final Context context, SpannableStringBuilder  spannableStringBuilder) {
        Pattern pattern = Pattern.compile(REG);
        Matcher matcher = pattern.matcher(spannableStringBuilder.toString());
        // Matching runs on a String snapshot. Adding spans does not change the text, so match
        // offsets stay valid for the builder.
        while (matcher.find()) {
            // Captured per match, so each span dials or copies its own number, spaces included.
            final String text = matcher.group();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the number outside
            // the clickable span.
            spannableStringBuilder.setSpan(new ClickableSpan() {//可点击并有响应事件
                @Override
                public void onClick(View widget) {
                    String[] titleStr = new String[]{
                            context.getString(R.string.chatmessage_call_phone_str),
                            context.getString(R.string.copy)
                    };
                    // The cast happens at tap time, so a non-Activity context throws there rather
                    // than when spans are created.
                    new MultiChoiceDialog(((Activity) context), titleStr,
                            new MultiChoiceDialog.OnClickListener() {
                                @Override
                                public void onclick(int index) {
                                    switch (index) {
                                        case 0: //打电话
                                            // Any exception from the SIM lookup or from starting
                                            // the dialer is swallowed, and the tap then does
                                            // nothing.
                                            try {
                                                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                                int simState = tm.getSimState();
                                                // Any SIM state other than ready shows a toast and
                                                // stops before the dialer opens.
                                                if (simState != TelephonyManager.SIM_STATE_READY) {
                                                    ToastUtils.showShort("sim error");
                                                    return;
                                                }
                                                // ACTION_DIAL only fills in the number in the
                                                // dialer; the user still places the call.
                                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                                Uri data = Uri.parse("tel:" + text);
                                                intent.setData(data);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 1:// 复制
                                            copy(text, context);
                                            break;
                                    }
                                }
                            }).show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {//改变颜色或者下划线，这里设置下划线
                    ds.setColor(context.getResources().getColor(R.color.uz_blue_color));
                    ds.setUnderlineText(true);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return  spannableStringBuilder;
    }

    /**
     * Unlike MessageUtils.copy, this shows a confirmation toast after copying.
     */
    private static void copy(String phoneNumber, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(phoneNumber, phoneNumber);
        cmb.setPrimaryClip(clipData);
        Toast.makeText(context,context.getString(R.string.copy_success),Toast.LENGTH_SHORT).show();
    }
}
