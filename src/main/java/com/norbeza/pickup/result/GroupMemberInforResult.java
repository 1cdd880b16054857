/*
 * Response holding an error code, a message and a data part with a conversation id, a member id
 * and a member list.
 */
package com.norbeza.pickup.result;

import java.util.List;

public class GroupMemberInforResult {

    public DataBean data;
    public int error_code;
    public String message;

    public class DataBean {
        public String conv_id;
        public String member_id;
        public List<MembersBean> members;

        /**
         * Each member carries display values such as avatar, nickname, identity and staff status
         * text, numeric ids, and banned and muted flags.
         */
        public class MembersBean {
            public String avatar;
            public boolean banned;
            public int cust_id;
            public String id;
            public int identity;
            public int identity_flag;
            public String identity_formated;
            public boolean muted;
            public String nickname;
            public String staff_status_color;
            public String staff_status_formated;
            public int user_id;
        }
    }
}
