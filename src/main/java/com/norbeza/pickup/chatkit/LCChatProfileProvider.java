package com.norbeza.pickup.chatkit;

import java.util.List;

/**
 * Supplies chat user profiles to the chat UI.
 */
public interface LCChatProfileProvider {
  /**
   * 获取用户 Profile 的方法接口，你需要在这个接口实现获取用户信息的方法
   * @param userIdList 用户 id 列表
   * @param callback 回调接口，将用户信息数据设置到 `callback` 中回传
   */
  void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack callback);



  /**
   * Returns the users this provider currently knows.
   */
  List<LCChatKitUser> getAllUsers();
}
