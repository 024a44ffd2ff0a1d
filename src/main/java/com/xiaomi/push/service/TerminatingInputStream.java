package com.xiaomi.push.service;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TerminatingInputStream extends FilterInputStream
{
  private boolean eofReached;

  public TerminatingInputStream(InputStream paramInputStream)
  {
    super(paramInputStream);
  }

  // once the end of the stream is seen, keeps returning -1 without reading the wrapped stream again
  @Override
  public int read(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws IOException
  {
    if (!this.eofReached)
    {
      int i = super.read(paramArrayOfByte, paramInt1, paramInt2);
      if (i != -1)
        return i;
    }
    this.eofReached = true;
    return -1;
  }
}
