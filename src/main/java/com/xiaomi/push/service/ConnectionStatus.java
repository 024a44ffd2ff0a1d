/*
 * The three states of a pooled connection; resetAll puts every entry back to idle.
 */
package com.xiaomi.push.service;

public enum ConnectionStatus
{
  idle,
  connecting,
  connected
}
