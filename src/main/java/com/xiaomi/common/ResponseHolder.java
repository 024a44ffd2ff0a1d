/*
 * Plain mutable holder for an HTTP response's status, message, headers, body and content type.
 */
package com.xiaomi.common;

import java.util.Map;

public class ResponseHolder {
    public int statusCode;
    public String message;
    public Map<String, String> headers;
    public String body;
    public String contentType;
}
