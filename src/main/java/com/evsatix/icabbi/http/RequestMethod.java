/*
 * The HTTP verbs HttpClient can send; only GET sends no body.
 */
package com.evsatix.icabbi.http;

public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
