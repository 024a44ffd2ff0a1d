/*
 * Wraps a java.net Socket carrying length-prefixed frames, directly or through an HTTP CONNECT
 * proxy, and encrypts them after a key exchange. A caller must call connect and then exchangeKey
 * before using write and read for data. exchangeKey sends the local RSA public key unencrypted,
 * reads the reply and builds a CipherPair from the decrypted key. Incoming bytes are decrypted as
 * they land in a growable buffer, and readFrame cuts complete frames off its front. The byte
 * counters add a fixed 40-byte header estimate per socket call.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.crypto.RsaDecryptor;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.utils.CipherPair;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public class TcpSocket
{
    /**
     * Estimated header overhead added to sentBytes and receivedBytes for each write or successful
     * read call, not measured.
     */
    private static final int TCP_HEADER_LENGTH = 20;
    private static final int IP_HEADER_LENGTH = 20;
    /**
     * Twenty seconds; it becomes timeoutMillis, which DataChannel copies into tcpTimeout, and no
     * socket call here uses it.
     */
    public static long IDLE_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(20);
    /**
     * Applied as SO_TIMEOUT, so a read that waits this long throws SocketTimeoutException.
     */
    private static int READ_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(6);
    private static int CONNECT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(6);
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    protected Socket socket;
    // socket buffer
    protected int bufferedBytes;
    protected int bufferSize;
    protected byte[] buffer;
    // encryption
    private CipherPair cipher;
    private long timeoutMillis;
    public int receivedBytes;
    public int sentBytes;

    public TcpSocket()
    {
        this.socket = new Socket();
        this.bufferedBytes = 0;
        this.bufferSize = DEFAULT_BUFFER_SIZE;
        this.buffer = new byte[this.bufferSize];
        this.cipher = null;
        this.timeoutMillis = TcpSocket.IDLE_TIMEOUT;
        this.receivedBytes = 0;
        this.sentBytes = 0;
        try
        {
            // A failure here is only logged, leaving reads without a timeout.
            this.socket.setSoTimeout(READ_TIMEOUT);
        }
        catch (SocketException exception)
        {
            YYLogger.error("yy-media", "YYTcpSocket->setSoTimeout fail:", exception);
        }
    }

    // Utils

    private void writeFrame(OutputStream outputStream, byte[] out) throws IOException
    {
        // Encrypts the caller's array itself, then writes that same array.
        encryptOutgoing(out);
        outputStream.write(out);
        // Counts the payload plus 40 estimated header bytes, however TCP splits the data into
        // segments.
        this.sentBytes += out.length + TCP_HEADER_LENGTH + IP_HEADER_LENGTH;
    }

    private void decryptIncoming(byte[] buf, int offset, int length)
    {
        if (cipher != null)
            cipher.decrypt(buf, offset, length);
    }

    private byte[] readFrame() throws IOException
    {
        // Fewer than 4 bytes cannot hold the length prefix; null tells read to fetch more.
        if (bufferedBytes < 4)
            return null;
        int frameSize = Utils.readIntAt(buffer, 0);
        // The prefix counts the whole frame, itself included, so a value under 4 is corrupt and
        // fails the read.
        if (frameSize < 4)
        {
            MediaLog.logErrorWithSource(this, "Invalid frame size " + frameSize + ". Give up");
            throw new IOException("Invalid frame size");
        }
        // 实现读取一个YY包的实现。通过判断长度，判断是否能够解析成一个正确的frame（包）否则，需要填充buffer
        if (bufferedBytes < frameSize)
        {
          // Grows the buffer so the whole frame will fit before more is read; for example,
          // frameSize 3000 with a 1024-byte buffer grows it to 3000.
          ensureCapacity(frameSize);
          return null;
        }
        try
        {
            byte[] frame = new byte[frameSize];
            System.arraycopy(buffer, 0, frame, 0, frameSize);
            // Example: with 30 bytes buffered and frameSize 12, bytes 0-11 are returned, the other
            // 18 move to the front, and bufferedBytes becomes 18.
            int leftBytes = bufferedBytes - frameSize;
            if (0 < leftBytes)
                System.arraycopy(buffer, frameSize, buffer, 0, leftBytes);
            bufferedBytes = leftBytes;
            return frame;
        }
        catch (Exception exception)
        { }
        return null;
    }

    private void connectHttpTunnel(InetSocketAddress server, InetSocketAddress proxy)
            throws IOException
    {
        String destination = server.getAddress().getHostAddress();
        int dstPort = server.getPort();
        // Asks the proxy to open a tunnel to the server's IP and port; the reply is read as a
        // single chunk of up to 1024 bytes.
        String head = String.format(
                "CONNECT %s:%d HTTP/1.1\r\n" + "HOST: %s:%d\r\n\r\n", destination,
                dstPort, destination, dstPort);
        MediaLog.logDebug(this, "Connecting to HTTP tunnel: " + proxy.toString());
        socket.connect(proxy, CONNECT_TIMEOUT);
        socket.getOutputStream().write(head.getBytes());
        // wait for response
        InputStream inputStream = socket.getInputStream();
        byte[] tmpBuffer = new byte[1024];
        int size = inputStream.read(tmpBuffer);
        if (size == -1 || size == 0)
        {
            MediaLog.logErrorWithSource(this,
                    "Failed to read http tunnel response from:" + proxy.toString());
            throw new IOException("Failed to read http tunnel response");
        }
        String recv = new String(tmpBuffer);
        // Index 9 is the first digit of the status code in a reply such as "HTTP/1.1 200 ...", so
        // any 2xx status passes and anything else throws.
        if (!recv.substring(9, 10).equals("2"))
        {
            MediaLog.logErrorWithSource(this, proxy.toString() + " not support HTTP tunnel");
            throw new IOException("Http Tunnel not support:" + recv);
        }
    }
    
    private void encryptOutgoing(byte[] buf)
    {
        if (this.cipher != null)
            this.cipher.encryptAll(buf);
    }

    protected void ensureCapacity(int size) throws IOException
    {
        if (size > bufferSize)
        {
            // Caps the buffer at 2 MiB, so a corrupt length prefix fails the read instead of
            // forcing a huge allocation.
            if (size > 2097152)
            {
                MediaLog.logErrorWithSource(this,
                        "Expect " + size + " bytes buffer size. maybe OOM. Give up");
                throw new IOException("Buffer size too large");
            }
            byte buf[] = new byte[size];
            // Only the filled prefix is copied; bufferedBytes is unchanged.
            System.arraycopy(buffer, 0, buf, 0, bufferedBytes);
            buffer = buf;
            bufferSize = size;
        }
    }

    // Utils end

    public long getTimeoutMillis()
    {
        return timeoutMillis;
    }

    public boolean connect(InetSocketAddress server, InetSocketAddress proxy)
    {
        boolean result;

        MediaLog.logInfo(this, "Connecting to: " + server.toString());
        if (proxy != null)
            MediaLog.logInfo(this, "by proxy" + proxy.toString());
        // Checks, with assertions enabled, that this socket has not been connected before.
        assert (!socket.isConnected());

        long startTime = System.currentTimeMillis();
        try
        {
            if (proxy != null)
                connectHttpTunnel(server, proxy);
            else
                socket.connect(server, CONNECT_TIMEOUT);
            int useTime = (int) (System.currentTimeMillis() - startTime);
            MediaLog.logDebug(this, "Connect Succeed, use " + useTime);
            result = true;
        }
        catch (IOException ie)
        {
            // Any IOException, including a tunnel rejection, becomes false with the elapsed time
            // logged; the socket is not closed here.
            int useTime = (int) (System.currentTimeMillis() - startTime);
            MediaLog.logErrorWithSource(this,
                    "Connect to " + server.toString() + " Failed, use " + useTime);
            result = false;
        }
        return result;
    }

    public boolean write(byte[] outData)
    {
        // 这个函数用来通过TCP协议写一个YY包，成功则返回true，否则为false（也就是tcp链接已经无法使用，需要重链TCP）
        assert socket.isConnected();
        boolean ret = false;
        try
        {
            OutputStream outputStream = socket.getOutputStream();
            writeFrame(outputStream, outData);
            // Flushing sends the frame now instead of waiting for more writes.
            outputStream.flush();
            ret = true;
        }
        catch (IOException e)
        {
            MediaLog.logWarning(this, e);
        }
        return ret;
    }

    public boolean exchangeKey()
    {
        // 实现密钥交换逻辑
        boolean result = false;
        RsaDecryptor decryptor = null;
        MediaLog.logInfo(this, "Exchange key with server "
                + socket.getRemoteSocketAddress().toString());
        // Cleared first, so the key request goes out and its reply is read unencrypted.
        cipher = null;
        // First, get RSA decryptor
        for (int retryCount = 0; retryCount < 5; retryCount++)
        {
            try
            {
                // Up to five attempts to obtain the RSA decryptor; each exception is logged and
                // retried, and five failures skip the exchange.
                decryptor = RsaDecryptor.getInstance();
            }
            catch (Exception ex)
            {
                MediaLog.logError(this, ex);
            }
            if (decryptor != null)
                break;
        }
        // The request carries the public exponent and modulus as BigInteger.toByteArray bytes,
        // big-endian two's complement.
        if (decryptor != null && write(
                MediaProto.toExchangeKey(decryptor.getPublicKey().getPublicExponent().toByteArray(),
                        decryptor.getPublicKey().getModulus().toByteArray())))
        {
            try
            {
                if (false)  throw new IOException();
                // Blocks for one full frame, bounded by the read timeout; a timeout or other
                // IOException makes the exchange fail.
                byte[] respBuf = this.read();
                int type = PacketReader.readType(respBuf);
                // Any other reply type, or a reply that fails to parse, leaves result false
                // without logging.
                if (type == 34562)
                {
                    MediaProto.ExchangeKeyRes res = new MediaProto.ExchangeKeyRes();
                    if (res.parse(respBuf))
                    {
                        // 对key进行解密
                        byte[] rc4Key = decryptor.decrypt(res.key);
                        if (rc4Key == null)
                        {
                            MediaLog.logErrorWithSource(this,
                                    "rc4key from media server is not valid");
                        }
                        else
                        {
                            // From here on every write is encrypted and every newly received byte
                            // is decrypted.
                            cipher = new CipherPair(rc4Key);
                            MediaLog.logInfo(this, "Exchange key Succeed");
                            result = true;
                        }
                    }
                }
            }
            catch (IOException ie)
            {
                MediaLog.logWarning(this, ie);
            }
        }
        return result;
    }
    
    public synchronized void close()
    {
        MediaLog.logInfo(this, "Close Socket");
        try
        {
            cipher = null;
            if (socket.isConnected())
            {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            }
            else
            {
                MediaLog.logDebug(this, "Tcp Socket is already closed");
            }
        }
        catch (IOException io)
        { }
    }
    
    protected void fillBuffer() throws IOException
    {
        // Reads into the free tail of the buffer; the tail is never empty here, because readFrame
        // grows the buffer whenever an incomplete frame fills it.
        InputStream inputStream = socket.getInputStream();
        int bufferCapacity = bufferSize - bufferedBytes;
        int i = inputStream.read(buffer, bufferedBytes, bufferCapacity);
        // -1 means the peer closed the stream; EOFException then ends the reader loop.
        if (i == -1)
            throw new EOFException();
        if (i > 0)
        {
            // Only the newly read bytes are decrypted, in arrival order, so readFrame sees the
            // length prefix as plaintext.
            decryptIncoming(buffer, bufferedBytes, i);
            bufferedBytes += i;
            // Adds 40 header bytes per successful read call, not per frame.
            receivedBytes += i + TCP_HEADER_LENGTH + IP_HEADER_LENGTH;
        }
    }

    public byte[] read() throws IOException
    {
        assert socket.isConnected();
        try
        {
            // blocking wait for a frame
            while (true)
            {
                // try to parse frame from buffer
                byte[] frame = readFrame();
                if (frame != null)
                    return frame;
                // buffer holds less than on frame, wait for more data
                fillBuffer();
            }
        }
        catch (SocketTimeoutException e)
        {
            MediaLog.logDebug(this, "Read socket : timeoutException");
            throw e;
        }
        catch (SocketException e)
        {
            MediaLog.logDebug(this, "SocketException");
            // A SocketException whose message contains "timed out" is rethrown as
            // SocketTimeoutException, so the TCP reader keeps looping instead of closing.
            if (e.getMessage().contains("timed out"))
            {
                MediaLog.logDebug(this, "Throw timeoutException");
                throw new SocketTimeoutException(e.getMessage());
            }
            else
            {
                MediaLog.logWarning(this, e);
                throw e;
            }
        }
        catch (IOException e)
        {
            throw e;
        }
    }

}
