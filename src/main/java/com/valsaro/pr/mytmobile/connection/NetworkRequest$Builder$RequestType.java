/*
 * Names the two HTTP methods that NetworkRequest builders can produce.
 */
package com.valsaro.pr.mytmobile.connection;

public enum NetworkRequest$Builder$RequestType {
    GET, POST
}
