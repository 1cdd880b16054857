/*
 * Chat input bar that turns user input into EventBus events tagged with getTag(). Send posts the
 * typed text unless it is blank and clears the field; the picture and camera buttons post plain
 * events; the voice button switches between the text field and a hold-to-talk button. Pressing
 * that button starts a recording into a new cache file, and releasing or cancelling stops it and
 * posts the path and length in seconds. mActivity must be set before a recording starts or the
 * keyboard height is asked for, since both use it. Opening the more panel hides the keyboard.
 */
package com.norbeza.pickup.chatkit.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.event.LCIMInputBottomBarEvent;
import com.norbeza.pickup.chatkit.event.LCIMInputBottomBarRecordEvent;
import com.norbeza.pickup.chatkit.event.LCIMInputBottomBarTextEvent;
import com.norbeza.pickup.chatkit.utils.LCIMSoftInputUtils;
import com.norbeza.pickup.chatkit.utils.PathUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 聊天输入栏: text with send, a "more" panel (picture, camera) and hold-to-talk voice. Every
 * event carries the bar's tag, the conversation id.
 */
public class InputBottomBar extends LinearLayout {
    /**
     * Must be set before startRecord or getSupportSoftKeyboardHeight run; both dereference it.
     */
    public Activity mActivity;
    public View contentView;
    public EditText contentEditText;
    private final View moreLayout;
    private final Button voiceButton, recordButton;
    /**
     * Non-null only while a recording runs; stopRecord uses this to ignore a release that has no
     * recording behind it.
     */
    private MediaRecorder recorder;
    private String recordPath;
    private long recordStart;

    public InputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.input_bottom_bar, this);
        contentEditText = (EditText) findViewById(R.id.input_bar_et_content);
        moreLayout = findViewById(R.id.input_bar_layout_more);
        voiceButton = (Button) findViewById(R.id.input_bar_btn_voice);
        recordButton = (Button) findViewById(R.id.input_bar_btn_record);
        findViewById(R.id.input_bar_btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString();
                // Blank input such as only spaces stays in the field and is not sent; otherwise
                // the text is sent untrimmed.
                if (!TextUtils.isEmpty(content.trim())) {
                    contentEditText.setText("");
                    EventBus.getDefault().post(new LCIMInputBottomBarTextEvent(
                            LCIMInputBottomBarEvent.INPUTBOTTOMBAR_SEND_TEXT_ACTION, content, getTag()));
                }
            }
        });
        findViewById(R.id.input_bar_btn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles the panel; opening it hides the keyboard so the two
                // don't share the space.
                if (isShowMoreLayout()) {
                    hideMoreLayout();
                } else {
                    LCIMSoftInputUtils.hideSoftInput(getContext(), contentEditText);
                    moreLayout.setVisibility(VISIBLE);
                }
            }
        });
        findViewById(R.id.input_bar_btn_picture).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LCIMInputBottomBarEvent(LCIMInputBottomBarEvent.INPUTBOTTOMBAR_IMAGE_ACTION, getTag()));
            }
        });
        findViewById(R.id.input_bar_btn_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LCIMInputBottomBarEvent(LCIMInputBottomBarEvent.INPUTBOTTOMBAR_CAMERA_ACTION, getTag()));
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record button's visibility is the mode: visible means voice mode, so
                // switching to it hides the text field, the panel and the keyboard.
                boolean toVoice = recordButton.getVisibility() != VISIBLE;
                recordButton.setVisibility(toVoice ? VISIBLE : GONE);
                contentEditText.setVisibility(toVoice ? GONE : VISIBLE);
                voiceButton.setText(toVoice ? R.string.chat_keyboard : R.string.chat_audio);
                hideMoreLayout();
                if (toVoice) {
                    LCIMSoftInputUtils.hideSoftInput(getContext(), contentEditText);
                }
            }
        });
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord();
                }
                // Consuming every touch, including DOWN, keeps the later UP or CANCEL coming to
                // this listener.
                return true;
            }
        });
    }

    private void startRecord() {
        // Without the permission the press only asks for it; recorder stays null, so the matching
        // release does nothing and the user must press again once it is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // Each recording gets a new file named by the current time.
        recordPath = PathUtils.getRecordPathByCurrentTime(getContext());
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            // uptimeMillis is used because it is not moved by wall-clock changes, so the length
            // below stays correct.
            recordStart = SystemClock.uptimeMillis();
            recordButton.setText(R.string.chat_record_release);
        } catch (Exception e) {
            LogUtils.v("录音失败：" + e);
            // A failed start leaves recorder null, so the release that follows is ignored.
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        recordButton.setText(R.string.chat_record_hold);
        // Whole seconds, rounded down: holding 1.9 s gives 1 and is sent, 0.8 s gives 0 and is
        // dropped.
        int seconds = (int) ((SystemClock.uptimeMillis() - recordStart) / 1000);
        try {
            recorder.stop();
        } catch (Exception e) {
            // MediaRecorder.stop throws when no valid audio was captured; counting that as 0
            // seconds deletes the file below.
            seconds = 0;
        }
        // Released whether or not stop succeeded, and nulled so a second release does nothing.
        recorder.release();
        recorder = null;
        if (seconds < 1) {
            new File(recordPath).delete();
            ToastUtils.showShort(R.string.chat_record_short);
            return;
        }
        EventBus.getDefault().post(new LCIMInputBottomBarRecordEvent(
                LCIMInputBottomBarEvent.INPUTBOTTOMBAR_SEND_AUDIO_ACTION, recordPath, seconds, getTag()));
    }

    public boolean isShowMoreLayout() {
        return moreLayout.getVisibility() == VISIBLE;
    }

    public void hideMoreLayout() {
        moreLayout.setVisibility(GONE);
    }

    /** How far the soft keyboard covers the window now; 0 when hidden. */
    public int getSupportSoftKeyboardHeight() {
        // The visible frame ends above the keyboard, so the root height minus its bottom is the
        // covered part, e.g. 2000 minus 1200 gives 800; the result is never below 0.
        View decor = mActivity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        return Math.max(0, decor.getRootView().getHeight() - rect.bottom);
    }
}
