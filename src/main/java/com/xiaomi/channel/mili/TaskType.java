package com.xiaomi.channel.mili;

/**
 * Kinds of tasks, each naming one profile, binding, invite or card-share action. The constants are
 * referenced by name, so renaming one changes every use.
 */
enum TaskType {

  /**
   * Indicates this task is about uploading head icon.
   */
  ADD_HEAD,

  /**
   * Indicates this task is about adding sex information.
   */
  SET_SEX,

  /**
   * Indicates this task is about adding age information.
   */
  SET_AGE,

  /**
   * Indicates this task is about adding address information.
   */
  SET_LOCATION,

  /**
   * Indicates this task is about adding corp information.
   */
  SET_CORP,

  /**
   * Indicates this task is about adding school information.
   */
  SET_SCHOOOL,

  /**
   * Indicates this task is about binding a telephone number.
   */
  BIND_PHONE_NUMBER,

  /**
   * Indicates this task is about binding an email address.
   */
  BIND_EMAIL,

  /**
   * Indicates this task is about binding a Sina weibo account.
   */
  BIND_SINA_WEIBO,

  /**
   * Indicates this task is about binding a Renren account.
   */
  BIND_RENREN,
  /**
   * Indicates this task is about binding a facebook account.
   */
  BIND_FACEBOOK,

  /**
   * Indicates this task is about inviting friends by sending sms.
   */
  SMS_INVITE,

  /**
   * Indicates this task is about inviting friends on Sina weibo.
   */
  SINA_WEIBO_INVITE,

  /**
   * Indicates this task is about inviting friends on Renren.
   */
  RENREN_INVITE,

  /**
   * Indicates this task is about inviting friends on facebook.
   */
  FACEBOOK_INVITE,

  /**
   * Indicates this task is about sharing award card on Sina weibo.
   */
  CARD_SHARE_SINA_WEIBO,

  /**
   * Indicates this task is about sharing award card on Renren.
   */
  CARD_SHARE_RENREN,

  /**
   * Indicates this task is about sharing award card on facebook.
   */
  CARD_SHARE_FACEBOOK;
}
