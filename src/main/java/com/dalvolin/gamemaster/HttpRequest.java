/*
 * Immutable holder of a request's URL and its optional guid, User-Agent and Content-Type headers,
 * built by HttpClient.createRequest and read by HttpClient.send.
 */
package com.dalvolin.gamemaster;

/**
 * 一个 HTTP 请求：地址，及不为 null 时随请求发送的头
 */
final class HttpRequest {

    final String guid;
    final String userAgent;
    final String url;
    final String contentType;

    HttpRequest(String guid, String userAgent, String url, String contentType) {
        this.guid = guid;
        this.userAgent = userAgent;
        this.url = url;
        this.contentType = contentType;
    }

}
