/*
 * Mutable holder for a network task's endpoint, path, token, timeout, retry count and an optional
 * extra string, all as public fields.
 */
package com.xiaomi.channel.common.network;

public final class NetworkTaskInfo {
        
        public String host;
        public String path;
        public String token;
        public int port;
        public long timeoutMillis;
        public int retryCount;
        public String protocol;
        public String extra;
        
        /**
         * Delegates with extra set to null. In both constructors protocol comes before
         * timeoutMillis, unlike the field order, so positional calls must follow the parameter
         * list.
         */
        public NetworkTaskInfo(String host, String path, String token, int port, String protocol,
                long timeoutMillis, int retryCount) {
            this(host, path, token, port, protocol, timeoutMillis, retryCount, null);
        }
        
        public NetworkTaskInfo(String host, String path, String token, int port, String protocol,
                long timeoutMillis, int retryCount, String extra) {
            this.host = host;
            this.path = path;
            this.token = token;
            this.port = port;
            this.protocol = protocol;
            this.timeoutMillis = timeoutMillis;
            this.retryCount = retryCount;
            this.extra = extra;
        }
    }
