/*
 * Request for the /act/mm path with no parameters and no response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ActMM extends HttpRequestBase {

    public ActMM() {
        super("/act/mm", null, null);
    }
}
