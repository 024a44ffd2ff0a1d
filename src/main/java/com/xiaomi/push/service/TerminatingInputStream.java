/*
 * A filter stream that remembers when its source has ended. Only the array read is overridden, so
 * single-byte reads and skips still go straight to the wrapped stream.
 */
package com.xiaomi.push.service;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TerminatingInputStream extends FilterInputStream
{
  private boolean eofReached;

  public TerminatingInputStream(InputStream in)
  {
    super(in);
  }

  // once the end of the stream is seen, keeps returning -1 without reading the wrapped stream again
  @Override
  public int read(byte[] buffer, int offset, int count)
    throws IOException
  {
    if (!this.eofReached)
    {
      int read = super.read(buffer, offset, count);
      if (read != -1)
        return read;
    }
    // Set both on a fresh -1 and on every call after the end has been seen.
    this.eofReached = true;
    return -1;
  }
}
