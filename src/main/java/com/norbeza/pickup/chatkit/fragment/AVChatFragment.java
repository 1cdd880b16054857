/*
 * Shows one chat conversation in a list and sends text, image, audio, card and hint messages into
 * it. setConversation must run after onCreateView has bound the views and built the adapter: it
 * loads the newest messages, caches the group's member profiles and limits input in group chats.
 * EventBus handlers react to input-bar actions, resends, recalls, @-mentions and block changes,
 * checking the bar's tag so that only events for this conversation act. Each send first reads the
 * current user's profile from the cache, attaches it as attributes and goes through sendMessage.
 * sendMessage updates the adapter when the SDK reports back. The shared fields orderId, atbeanlist
 * and isRefuseMsg carry state between these asynchronous steps.
 */
package com.norbeza.pickup.chatkit.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageOption;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessageUpdatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.BaseActivity;
import com.norbeza.pickup.album.MultiImageSelectorActivity;
import com.norbeza.pickup.bean.GroupMemberBean;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.LCChatKitUser;
import com.norbeza.pickup.chatkit.adapter.MultipleItemAdapter;
import com.norbeza.pickup.chatkit.bean.ConversationType;
import com.norbeza.pickup.chatkit.cache.LCIMConversationItemCache;
import com.norbeza.pickup.chatkit.cache.LCIMProfileCache;
import com.norbeza.pickup.chatkit.event.GroupAtMemeberEvent;
import com.norbeza.pickup.chatkit.event.ImTypeMessageEvent;
import com.norbeza.pickup.chatkit.event.ImTypeMessageResendEvent;
import com.norbeza.pickup.chatkit.event.LCIMInputBottomBarEvent;
import com.norbeza.pickup.chatkit.event.LCIMInputBottomBarRecordEvent;
import com.norbeza.pickup.chatkit.event.LCIMInputBottomBarTextEvent;
import com.norbeza.pickup.chatkit.event.LCIMMessageResendEvent;
import com.norbeza.pickup.chatkit.event.RecallMessageEvent;
import com.norbeza.pickup.chatkit.event.RefuseMsgEvent;
import com.norbeza.pickup.chatkit.event.SelfRecallMessageEvent;
import com.norbeza.pickup.chatkit.event.SendOrderMsgEvent;
import com.norbeza.pickup.chatkit.event.SendPickupCardEvent;
import com.norbeza.pickup.chatkit.event.SendRecallMessageEvent;
import com.norbeza.pickup.chatkit.message.AVIMHintMessage;
import com.norbeza.pickup.chatkit.message.AVIMPickupCardMessage;
import com.norbeza.pickup.chatkit.utils.AudioHelper;
import com.norbeza.pickup.chatkit.utils.ConversationUtils;
import com.norbeza.pickup.chatkit.utils.LCIMSoftInputUtils;
import com.norbeza.pickup.chatkit.utils.MyInputFilter;
import com.norbeza.pickup.chatkit.utils.NotificationUtils;
import com.norbeza.pickup.chatkit.utils.PathUtils;
import com.norbeza.pickup.chatkit.view.InputBottomBar;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.fragment.BaseFragment;
import com.norbeza.pickup.result.GroupMemberInforResult;
import com.norbeza.pickup.retrofit.PickUpRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;
import com.norbeza.pickup.utils.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * chat fragment class for im tools
 */
public class AVChatFragment extends BaseFragment {
  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult: the
   * camera capture and the multi-image picker opened by startImagePick.
   */
  private static final int TAKE_CAMERA_REQUEST = 2;
  private static final int GALLERY_KITKAT_REQUEST = 3;
  private static final int SEND_HOUSE = 4;
  /**
   * Set by selectImageFromCamera before the camera starts, and read back in onActivityResult to
   * compress and send that same file.
   */
  protected String localCameraPath;
  @BindView(R.id.fragment_chat_inputbottombar)
  InputBottomBar inputBottomBar;
  @BindView(R.id.fragment_chat_rv_chat)
  RecyclerView recyclerView;

  @BindView(R.id.fragment_chat_srl_pullrefresh)
  SwipeRefreshLayout refreshLayout;

  protected MultipleItemAdapter itemAdapter;
  protected AVIMConversation imConversation;
  protected LinearLayoutManager layoutManager;

  /**
   * Set from ConversationUtils.isBlockedByOther in setConversation and again after a
   * RefuseMsgEvent. While it is true, sendMessage shows a toast and sends nothing.
   */
  private boolean isRefuseMsg = false;

  public View rootView;
  private Unbinder unbinder;
  /**
   * Reset to "" and then filled by each text or order event before sendText. The profile callbacks
   * read it when they build attributes, so later image, audio and card messages also carry the
   * last non-empty value until the next text event resets it.
   */
  private String orderId="";
  @BindView(R.id.hint)
  TextView hint;

  /**
   * Members picked for @-mention. GroupAtMemeberEvent adds to it, sendText turns it into mention
   * ids, the delete-key listener removes from it, and each sendMessage callback clears it.
   */
  public List<GroupMemberBean> atbeanlist=new ArrayList<>();
  public String lastNameStr;
  private static final int GALLERY_REQUEST =0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated and bound only the first time. Later calls return the cached rootView,
    // so the adapter and the bindings stay the same for the life of this instance.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_chat, null);
      unbinder = ButterKnife.bind(this, rootView);
      initView();
    }
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Pull-to-refresh loads up to 20 messages older than the first one shown, using that message's
    // id and timestamp as the anchor.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        AVIMMessage message = itemAdapter.getFirstMessage();
        // With no message in the adapter there is nothing to anchor the query on, so the spinner
        // simply stops.
        if (null == message) {
          refreshLayout.setRefreshing(false);
        } else {
          imConversation.queryMessages(message.getMessageId(), message.getTimestamp(), 20, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
              refreshLayout.setRefreshing(false);
              if (filterException(e)) {
                if (null != messages && messages.size() > 0) {
                  itemAdapter.addMessageList(messages);
                  itemAdapter.setDeliveredAndReadMark(imConversation.getLastDeliveredAt(),
                    imConversation.getLastReadAt());
                  itemAdapter.notifyDataSetChanged();
                  // Puts the item at index size-1 at the top. For a full page of 20 that is
                  // position 19, the last of the newly loaded block.
                  layoutManager.scrollToPositionWithOffset((messages.size() - 1), 0);
                }
              }
            }
          });
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears this app's chat notifications whenever the screen becomes visible again.
    NotificationUtils.cancelNotification(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops any voice message that is playing when the fragment leaves the foreground.
    AudioHelper.getInstance().stopPlayer();
  }

  /**
   * Uses refreshLayout, inputBottomBar and itemAdapter, so the view must already have been
   * created. It records the block state, tags the input bar, starts the member fetch, loads
   * messages and marks the conversation read.
   */
  public void setConversation(AVIMConversation conversation) {
    imConversation = conversation;
    if (ConversationUtils.isBlockedByOther(imConversation)) {
      isRefuseMsg = true;
    } else {
      isRefuseMsg = false;
    }
    refreshLayout.setEnabled(true);
    // Input-bar events carry this tag back. The handlers compare it with the conversation id and
    // ignore events meant for another chat.
    inputBottomBar.setTag(imConversation.getConversationId());

    getNewSysGroup(imConversation);

    fetchMessages();
    imConversation.read();

    if (ConversationUtils.typeOfConversation(imConversation) == ConversationType.Group) {
      // Only group conversations get MyInputFilter on the text field. Private chats keep the
      // field's existing filters.
      inputBottomBar.contentEditText.setFilters(new InputFilter[]{new MyInputFilter(getActivity(), imConversation)});
    }
    itemAdapter.showUserName(true);
  }

  private void fetchMessages() {
    // With no arguments the query returns the latest page. On success the adapter's list is
    // replaced, the adapter is set again, delivered and read marks are applied, the list scrolls
    // to the end and unread messages are cleared.
    imConversation.queryMessages(new AVIMMessagesQueryCallback() {
      @Override
      public void done(List<AVIMMessage> messageList, AVIMException e) {
        if (filterException(e)) {
          if (null != itemAdapter) {
            itemAdapter.setMessageList(messageList);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.setDeliveredAndReadMark(imConversation.getLastDeliveredAt(), imConversation.getLastReadAt());
            itemAdapter.notifyDataSetChanged();
            scrollToBottom();
            clearUnreadConut();
          }
        }else{
          LogUtils.v("拉取失败："+e.toString());
        }
        // Stops the spinner whether or not the query succeeded.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
          refreshLayout.setRefreshing(false);
        }
      }
    });
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initView() {
    inputBottomBar.mActivity = getActivity();
    // The input bar needs the host activity and the content view it sits under. Both must be set
    // before it is used.
    inputBottomBar.contentView = refreshLayout;
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    itemAdapter = new MultipleItemAdapter(getActivity());
    itemAdapter.resetRecycledViewPoolSize(recyclerView);
    recyclerView.setAdapter(itemAdapter);
    recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
        int oldBottom) {
        // When the list's bottom edge moves up, the content is scrolled by the same amount so the
        // last messages stay in view. For example, an old bottom of 1800 and a new one of 1200
        // gives dy = 600, which scrolls 600 pixels.
        int dy = oldBottom - bottom;
        if (dy > 0) {
          recyclerView.scrollBy(0, dy);
        }
      }
    });

    recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {

      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }
    });
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A tap on the list first closes the extra-actions panel if it is open, and otherwise
        // hides the keyboard. Returning false lets the list still handle the touch and scroll.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (inputBottomBar != null && inputBottomBar.isShowMoreLayout()) {
            inputBottomBar.hideMoreLayout();
          } else if (inputBottomBar != null && inputBottomBar.getSupportSoftKeyboardHeight() > 0) {
            LCIMSoftInputUtils.hideSoftInput(getContext(), inputBottomBar.contentEditText);
          }
        }
        return false;
      }
    });
  }

  /**
   * EventBus delivers this because the method is named onEvent. Empty text, and tags that don't
   * match this conversation, are ignored.
   */
  public void onEvent(final LCIMInputBottomBarTextEvent textEvent) {
    if (null != imConversation && null != textEvent) {
      if (!TextUtils.isEmpty(textEvent.sendContent) && imConversation.getConversationId().equals(textEvent.tag)) {
        orderId="";
        if(!TextUtils.isEmpty(textEvent.orderId)){
          orderId=textEvent.orderId;
        }
        sendText(textEvent.sendContent);
      }
    }
  }

  /**
   * 自定义 发送订单信息
   */
  public void onEvent(SendOrderMsgEvent event) {
    // This check has no tag comparison, so the event is sent into whatever conversation is set
    // here. An empty orderId clears any earlier order number.
    if (null != imConversation && null != event) {
      if ( !TextUtils.isEmpty(event.content)) {
        orderId="";
        if (!TextUtils.isEmpty(event.orderId)) {
          orderId=event.orderId;
        }
        sendText(event.content);
      }
    }
  }

  public void onEvent(SendPickupCardEvent event) {
    if (null != imConversation && null != event) {
      sendPickupCard(event);
    }
  }

  public void onEvent(ImTypeMessageResendEvent event) {
    // An incoming message for this conversation is added straight away only when there are no
    // unread messages. Otherwise the whole unread batch is fetched instead.
    if (null != imConversation && null != event && imConversation.getConversationId().equals(event.message.getConversationId())) {
      System.out.println("currentConv unreadCount=" + imConversation.getUnreadMessagesCount());
      if (imConversation.getUnreadMessagesCount() > 0) {
        paddingNewMessage(imConversation);
      } else {
        itemAdapter.addMessage(event.message);
        itemAdapter.notifyDataSetChanged();
        scrollToBottom();
      }
    }
  }

  public void onEvent(final LCIMMessageResendEvent resendEvent) {
    if (null != imConversation && null != resendEvent && resendEvent.message != null) {
      if (imConversation.getConversationId().equals(resendEvent.message.getConversationId())) {
        // Only messages whose status is failed are sent again. Other statuses are left as they
        // are.
        if (AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == resendEvent.message.getMessageStatus() && imConversation.getConversationId().equals(resendEvent.message.getConversationId())) {
          sendMessage(resendEvent.message);
        }
      }
    }
  }

  public void onEvent(LCIMInputBottomBarEvent event) {
    if (null != imConversation && null != event && imConversation.getConversationId().equals(event.tag)) {
      // Maps input-bar actions to the gallery picker or the camera. Other actions do nothing here.
      switch (event.eventAction) {
        case LCIMInputBottomBarEvent.INPUTBOTTOMBAR_IMAGE_ACTION:
          startImagePick();
          break;
        case LCIMInputBottomBarEvent.INPUTBOTTOMBAR_CAMERA_ACTION:
          selectImageFromCamera();
          break;
        case 6:
          break;
        default:
          break;
      }
    }
  }

  public void onEvent(LCIMInputBottomBarRecordEvent recordEvent) {
    // A recording is sent only if it has a path and a duration greater than zero, so an empty or
    // instantly cancelled recording is dropped.
    if (null != imConversation && null != recordEvent && !TextUtils.isEmpty(recordEvent.audioPath) &&
      imConversation.getConversationId().equals(recordEvent.tag)) {
      if (recordEvent.audioDuration > 0) {
        sendAudio(recordEvent.audioPath);
      }
    }
  }

  public void startImagePick() {
    // Opens the picker for up to nine images, with no camera tile. The chosen paths come back
    // under "select_result".
    Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
    intent.putExtra("show_camera", false);
    intent.putExtra("max_select_count", 9);
    intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
    startActivityForResult(intent, GALLERY_KITKAT_REQUEST);
  }

  public void selectImageFromCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The capture is written to a new file path named from the current time. The camera starts
    // only if some app can handle the capture intent.
    localCameraPath = PathUtils.getPicturePathByCurrentTime(getContext());
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(localCameraPath)));
    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivityForResult(intent, TAKE_CAMERA_REQUEST);
    }
  }

  @TargetApi(19)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored.
    if (Activity.RESULT_OK == resultCode) {
      switch (requestCode) {
        case GALLERY_REQUEST:
        case GALLERY_KITKAT_REQUEST:
          if (data != null) {
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
            inputBottomBar.hideMoreLayout();
            // Each selected path becomes its own image message.
            for (String path : mSelectPath) {
              sendImage(path);
            }
          }
          break;
        case TAKE_CAMERA_REQUEST:
          inputBottomBar.hideMoreLayout();
          try {
            // Source and destination are the same path, so the photo is rewritten in place. If
            // that throws, the error is printed and the file as it stands is still sent.
            ImageUtils.createImageThumbnail(getContext(), localCameraPath, localCameraPath, 1600, 60, true);
          } catch (Exception e) {
            e.printStackTrace();
          }
          sendImage(localCameraPath);
          break;
      }

    }
  }

  public void hideMoreLayout() {
    inputBottomBar.hideMoreLayout();
  }

  @Override
  public void onStop() {
    super.onStop();
    hideMoreLayout();
  }

  private void paddingNewMessage(AVIMConversation conversation) {
    // Does nothing when the conversation is null or has no unread messages.
    if (null == conversation || conversation.getUnreadMessagesCount() < 1) {
    } else {
      // 把目标 conversation 下的未读消息（最多 100 条）拉取出来，添加到 Adapter 中
      conversation.queryMessages(conversation.getUnreadMessagesCount() <= 100 ? conversation.getUnreadMessagesCount() : 100, new AVIMMessagesQueryCallback() {
        @Override
        public void done(List<AVIMMessage> messageList, AVIMException e) {
          if (e != null) {
            // On an error nothing is added and the unread count is left as it is.
            return;
          }
          for (AVIMMessage message : messageList) {
            itemAdapter.addMessage(message);
          }
          itemAdapter.notifyDataSetChanged();
          clearUnreadConut();
          scrollToBottom();
        }
      });
    }
  }



  /**
   * Builds the text message and, in a group, fills its mention list from atbeanlist. The profile
   * lookup is asynchronous, so the message is sent from inside the callback and orderId is read at
   * that later moment.
   */
  protected void sendText(String content) {
    final AVIMTextMessage message = new AVIMTextMessage();
    if (ConversationUtils.typeOfConversation(imConversation) == ConversationType.Group) {
      if (atbeanlist != null && atbeanlist.size() > 0) {
        List<String> mentionIds = new ArrayList<>();
        for (int i = 0; i < atbeanlist.size(); i++) {
          mentionIds.add(atbeanlist.get(i).memberId);
        }
        message.setMentionList(mentionIds);
      }
    }
    message.setText(content);
    LCIMProfileCache.getInstance()
      .getCachedUser(LCChatKit.getInstance().getCurrentUserId(), new AVCallback<LCChatKitUser>() {
        @Override
        protected void internalDone0(LCChatKitUser currentUser, AVException parseException) {
          // Sender attributes added to every outgoing message: nickname, id, avatar and
          // identity_formated from the cached profile, plus _ver 2 and conversationType 1, and
          // orderNumber only when orderId is non-empty.
          Map<String, Object> attrs = new HashMap<>();
          attrs.put("nickname", currentUser.name);
          attrs.put("id", currentUser.userId);
          attrs.put("avatar", currentUser.avatarUrl);
          attrs.put("identity_formated", currentUser.identity_formated);
          attrs.put("_ver", 2);
          if (!TextUtils.isEmpty(orderId)) {
            attrs.put("orderNumber", orderId);
          }
          attrs.put("conversationType", 1);
          message.setAttrs(attrs);
          sendMessage(message);
        }
      });
  }

  protected void sendPickupCard(final SendPickupCardEvent event) {
    // The card carries the same sender attributes plus scene, subTitle, link, time and title
    // copied from the event.
    final AVIMPickupCardMessage message = new AVIMPickupCardMessage();
    LCIMProfileCache.getInstance()
      .getCachedUser(LCChatKit.getInstance().getCurrentUserId(), new AVCallback<LCChatKitUser>() {
        @Override
        protected void internalDone0(LCChatKitUser currentUser, AVException parseException) {
          Map<String, Object> attrs = new HashMap<>();
          attrs.put("nickname", currentUser.name);
          attrs.put("id", currentUser.userId);
          attrs.put("avatar", currentUser.avatarUrl);
          attrs.put("identity_formated", currentUser.identity_formated);
          attrs.put("_ver", 2);
          if (!TextUtils.isEmpty(orderId)) {
            attrs.put("orderNumber", orderId);
          }
          attrs.put("conversationType", 1);
          attrs.put("scene", event.scene);
          attrs.put("subTitle", event.subTitle);
          attrs.put("link", event.link);
          attrs.put("time",event.time);
          attrs.put("title", event.title);
          message.setAttrs(attrs);
          sendMessage(message);
        }
      });
  }

  protected void sendImage(String path) {
    try {
      // The constructor reads the file at the given path. If it throws IOException the error is
      // logged and nothing is sent or shown.
      final AVIMImageMessage message = new AVIMImageMessage(path);
      LCIMProfileCache.getInstance()
        .getCachedUser(LCChatKit.getInstance().getCurrentUserId(), new AVCallback<LCChatKitUser>() {
          @Override
          protected void internalDone0(LCChatKitUser currentUser, AVException parseException) {
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("nickname", currentUser.name);
            attrs.put("id", currentUser.userId);
            attrs.put("avatar", currentUser.avatarUrl);
            attrs.put("identity_formated", currentUser.identity_formated);
            attrs.put("_ver", 2);
            if (!TextUtils.isEmpty(orderId)) {
              attrs.put("orderNumber", orderId);
            }
            attrs.put("conversationType", 1);
            message.setAttrs(attrs);
            sendMessage(message);
            // Image messages are added to the list here, right after sendMessage starts.
            // sendMessage's callback only refreshes images, so each image appears once, before the
            // upload finishes.
            itemAdapter.addMessage(message);
            itemAdapter.notifyDataSetChanged();
            scrollToBottom();
          }
        });

    } catch (IOException e) {
      LogUtils.v(e);
    }
  }

  protected void sendAudio(String path) {
    try {
      // An IOException while building the audio message is logged, and nothing is sent.
      final AVIMAudioMessage message = new AVIMAudioMessage(path);
      LCIMProfileCache.getInstance()
        .getCachedUser(LCChatKit.getInstance().getCurrentUserId(), new AVCallback<LCChatKitUser>() {
          @Override
          protected void internalDone0(LCChatKitUser currentUser, AVException parseException) {
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("nickname", currentUser.name);
            attrs.put("id",currentUser.userId);
            attrs.put("avatar", currentUser.avatarUrl);
            attrs.put("identity_formated", currentUser.identity_formated);
            attrs.put("_ver", 2);
            if (!TextUtils.isEmpty(orderId)) {
              attrs.put("orderNumber", orderId);
            }
            attrs.put("conversationType", 1);
            message.setAttrs(attrs);
            sendMessage(message);
          }
        });
    } catch (IOException e) {
      LogUtils.e(e);
    }
  }

  /**
   * 自定义 Hint 消息发送
   */
  private void sendHint(String hint) {
    final AVIMHintMessage message = new AVIMHintMessage();
    message.setText(hint);
    // Unlike the other message types, the sender id is set on the message itself.
    message.setFrom(LCChatKit.getInstance().getCurrentUserId());
    LCIMProfileCache.getInstance()
      .getCachedUser(LCChatKit.getInstance().getCurrentUserId(), new AVCallback<LCChatKitUser>() {
        @Override
        protected void internalDone0(LCChatKitUser currentUser, AVException parseException) {
          Map<String, Object> attrs = new HashMap<>();
          attrs.put("nickname", currentUser.name);
          attrs.put("id",currentUser.userId);
          attrs.put("avatar", currentUser.avatarUrl);
          attrs.put("identity_formated", currentUser.identity_formated);
          attrs.put("_ver", 2);
          if (!TextUtils.isEmpty(orderId)) {
            attrs.put("orderNumber", orderId);
          }
          attrs.put("conversationType", 1);
          message.setAttrs(attrs);
          sendMessage(message);
        }
      });
  }

  /**
   * When the other side has blocked messages, this shows a toast and returns before anything is
   * sent.
   */
  public void sendMessage(final AVIMMessage message) {
    if (isRefuseMsg) {
      ToastUtils.showShort("对方已拒绝接受您的消息");
      return;
    }
    AVIMMessageOption option = new AVIMMessageOption();
    imConversation.sendMessage(message, option, new AVIMConversationCallback() {
      @Override
      public void done(AVIMException e) {
        // The callback runs whether or not e is set. Non-image messages are added at this point
        // even when sending failed, so a failed message stays in the list where a resend event can
        // pick it up.
        if (message instanceof AVIMImageMessage) {
          itemAdapter.notifyDataSetChanged();
        } else {
          itemAdapter.addMessage(message);
          itemAdapter.notifyDataSetChanged();
        }
        scrollToBottom();
       // Mentions are cleared after every send callback, including image, audio and card sends.
       atbeanlist.clear();
        if (e != null) {
          LogUtils.v(e);
        }
        // Records this conversation in the item cache after every send attempt.
        LCIMConversationItemCache.getInstance().insertConversation(imConversation.getConversationId());
      }
    });
  }

  /**
   * Logs and toasts a non-null error. Returns true only when there was no error.
   */
  private boolean filterException(Exception e) {
    if (e != null) {
      LogUtils.v(e);
      Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
    return e == null;
  }

  private void clearUnreadConut() {
    // Marks the conversation read only if it has unread messages.
    if (imConversation.getUnreadMessagesCount() > 0) {
      imConversation.read();
    }
  }

  private void scrollToBottom() {
    // Scrolls to the last index, itemAdapter.getItemCount() - 1.
    layoutManager.scrollToPositionWithOffset((itemAdapter.getItemCount() - 1), 0);
  }

  public void onEvent(SendRecallMessageEvent recallMessage) {
    // The original message is replaced by a hint whose attributes hold the recalled message's id
    // and type "3". On success the adapter row is updated, the latest messages are fetched again,
    // and SelfRecallMessageEvent is posted once that fetch succeeds.
    final AVIMHintMessage message = new AVIMHintMessage();
    Map<String, Object> attrs = new HashMap<>(10);
    attrs.put("recalledMessage", recallMessage.message.getMessageId());
    attrs.put("type", "3");
    message.setAttrs(attrs);
    imConversation.updateMessage(recallMessage.message, message, new AVIMMessageUpdatedCallback() {
      @Override
      public void done(AVIMMessage avimMessage, AVException e) {
        if (e == null) {
          LogUtils.v("修改成功");
          itemAdapter.updateMessage(avimMessage);
          imConversation.queryMessages(new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messageList, AVIMException e) {
              if (e == null) {
                EventBus.getDefault().post(new SelfRecallMessageEvent());
              }
            }
          });
        } else {
          LogUtils.v(e.toString());
        }
      }
    });

  }

  @Override
  public void onEventMainThread(IEvent event) {
    // Main-thread events come in through one method and are told apart by their runtime type.
    if (event instanceof RefuseMsgEvent) {
      // Fetches the conversation info again and recomputes isRefuseMsg from it. The callback does
      // this whether or not e is set.
      imConversation.fetchInfoInBackground(new AVIMConversationCallback() {
        @Override
        public void done(AVIMException e) {
          LogUtils.v("更新会话属性成功");
          if (ConversationUtils.isBlockedByOther(imConversation)) {
            isRefuseMsg = true;
          } else {
            isRefuseMsg = false;
          }
        }
      });
    } else if (event instanceof RecallMessageEvent) {
      RecallMessageEvent recallEvent = (RecallMessageEvent) event;
      itemAdapter.updateMessage(recallEvent.message);
    }else if (event instanceof GroupAtMemeberEvent) {
      // Shows the keyboard, records the chosen member and inserts the member name at the cursor.
      // It then deletes the one character just before the insertion point. For example, text "ab"
      // with the cursor at 2 and name "X" becomes "abX" and then "aX".
      LCIMSoftInputUtils.showSoftInput(getContext(), inputBottomBar.contentEditText);
      GroupMemberBean groupMemberBean = ((GroupAtMemeberEvent) event).bean;
      if (groupMemberBean != null){
        lastNameStr=groupMemberBean.memberName;
        atbeanlist.add(groupMemberBean);
        int lastIndex =inputBottomBar.contentEditText.getSelectionStart();
        inputBottomBar.contentEditText.getText().insert(lastIndex, lastNameStr );
        if(lastIndex>=1){
          inputBottomBar.contentEditText.getText().replace(lastIndex-1,lastIndex,"");
        }
        // Replaces any earlier key listener. On delete-down with text that ends in a space, it
        // scans backwards from the end: a space found first stops the scan, while an "@" found
        // first deletes from the "@" up to the trailing space and drops matching members from
        // atbeanlist. Returning false leaves the key unconsumed.
        inputBottomBar.contentEditText.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if ((i == KeyEvent.KEYCODE_DEL) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
              String str = inputBottomBar.contentEditText.getText().toString();
              if (str.endsWith(" ")) {
                for (int index = str.length() - 1; index > 0; index--) {
                  if (str.substring(index - 1, index).equals(" ")) {
                    return false;
                  } else if (str.substring(index - 1, index).equals("@")) {
                    inputBottomBar.contentEditText.getText().delete(index - 1, str.length() - 1);
                    // For "hi @Ann " the scan reaches "@" at index 3, delete(3, 7) removes "@Ann",
                    // and temp is "@Ann". temp is then compared with each member's trimmed name.
                    String temp = str.substring(index - 1, str.length() - 1).trim();
                    for (int i2 = 0; i2 < atbeanlist.size(); i2++) {
                      if (atbeanlist.get(i2).memberName.trim().equals(temp)) {
                        atbeanlist.remove(i2);
                      }
                    }
                    LogUtils.v("删除的："+temp);
                    return false;
                  }
                }
              }
            }
            return  false;
          }
        });
      }
    }else if (event instanceof ImTypeMessageEvent) {
      // 拉取数据更新本地消息发送状态
      imConversation.queryMessages(new AVIMMessagesQueryCallback() {
        @Override
        public void done(List<AVIMMessage> messageList, AVIMException e) {
          if (filterException(e)) {
            if (null != itemAdapter) {
              itemAdapter.setMessageList(messageList);
              recyclerView.setAdapter(itemAdapter);
              itemAdapter.setDeliveredAndReadMark(imConversation.getLastDeliveredAt(), imConversation.getLastReadAt());
              itemAdapter.notifyDataSetChanged();
              scrollToBottom();
              clearUnreadConut();
            }
          }
          if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
          }
        }
      });
    }
  }

  /**
   * 空间级别接口获取群成员信息
   */
  public void getNewSysGroup(AVIMConversation conversation) {
    // Asks the app's server for this conversation's members, using the current user id and the
    // conversation id. mActivity is cast to BaseActivity so the request can be bound to this
    // fragment's lifecycle.
    Map<String, String> params = new HashMap<>(10);
    params.put("member_id", LCChatKit.getInstance().getCurrentUserId());
    params.put("conv_id", conversation.getConversationId());
    RxErrorHandler mErrorHandler = RxErrorHandler
      .builder()
      .with(mActivity)
      .responseErrorListener(new ResponseErrorListenerImpl())
      .build();
    PickUpRetrofitClient.getInstance().getApi()
      .getGroupInfor(params)
      .compose(((BaseActivity) mActivity).compose(this.<GroupMemberInforResult>bindToLifecycle()))
      .subscribe(new ErrorHandleSubscriber<GroupMemberInforResult>(mErrorHandler) {
        @Override
        public void onNext(GroupMemberInforResult groupMemberInforResult) {
          LogUtils.v("群成员信息："+new Gson().toJson(groupMemberInforResult));
          // The raw JSON response is stored under "group_member_info" before error_code is
          // checked, so the stored copy reflects error responses too.
          SPUtils.getInstance().put("group_member_info", new Gson().toJson(groupMemberInforResult));
          if (groupMemberInforResult.error_code == 0) {
            GroupMemberInforResult.DataBean result = groupMemberInforResult.data;
            // On error_code 0 each member is cached as a chat user profile. A redraw then lets the
            // list rows show names and avatars from that cache.
            if (result.members != null) {
              List<GroupMemberInforResult.DataBean.MembersBean> list = result.members;
              for (int i = 0; i < list.size(); i++) {
                GroupMemberInforResult.DataBean.MembersBean memberBean = list.get(i);
                LCChatKitUser user = new LCChatKitUser();
                user.name = memberBean.nickname;
                user.userId = memberBean.id;
                user.avatarUrl = memberBean.avatar;
                user.identity_formated = memberBean.identity_formated;
                LCIMProfileCache.getInstance().cacheUser(user);
              }
              itemAdapter.notifyDataSetChanged();
            }
          }
        }
      });
  }

}
