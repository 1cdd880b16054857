/*
 * Response extending BaseData whose data lists an id, nickname and avatar per user.
 */
package com.norbeza.pickup.bean;

import java.util.List;

public class ImUserInforResult extends BaseData {


    public List<DataEntity> data;

    public class DataEntity {

        public String id;
        public String nickname;
        public String avatar;

    }
}
