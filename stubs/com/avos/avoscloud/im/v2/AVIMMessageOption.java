package com.avos.avoscloud.im.v2;

/** Stand-in for LeanCloud's AVIMMessageOption (not served by any registry): the default send options. */
public class AVIMMessageOption {
}
