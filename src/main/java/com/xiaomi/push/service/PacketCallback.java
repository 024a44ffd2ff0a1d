package com.xiaomi.push.service;

public abstract interface PacketCallback
{
  public abstract void onSuccess();

  public abstract void onError(ErrorReason paramErrorReason, String paramString);

  public abstract void onResponse(String paramString1, String paramString2, String paramString3, String paramString4);
}
