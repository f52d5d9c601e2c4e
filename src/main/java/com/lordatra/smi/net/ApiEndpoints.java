package com.lordatra.smi.net;

/**
 * Which server a request goes to; HttpRequester sets its headers and UrlHelper its policy by it.
 */
public enum ApiEndpoints {
    PRIMARY,
    CONNECTIVITY,
    PLATFORM,
    UPLOAD,
    SYNC,
    DEFAULT,
    SECONDARY,
    FALLBACK
}
