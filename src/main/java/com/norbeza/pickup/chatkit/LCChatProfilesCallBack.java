/*
 * Callback for profile fetches, passing back a user list and an exception.
 */
package com.norbeza.pickup.chatkit;

import java.util.List;

public interface LCChatProfilesCallBack {
  void done(List<LCChatKitUser> userList, Exception e);
}
