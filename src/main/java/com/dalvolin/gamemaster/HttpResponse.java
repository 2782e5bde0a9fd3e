/*
 * Immutable result of HttpClient.send; body stays null when the response stream could not be read.
 */
package com.dalvolin.gamemaster;

/**
 * HTTP 应答：状态码及内容(读取失败时为 null)
 */
final class HttpResponse {

    final int statusCode;
    final byte[] body;

    HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

}
