package com.xiaomi.channel.sync;

/**
  * Simple holder for two integers.
  */
 class IntPair {
     /**
      * Both fields start at 0 and are freely mutable.
      */
     public int first = 0;
     public int second = 0;
}
