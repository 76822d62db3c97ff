/* Stand-in for the WeChat open SDK (not rebuilt): the QR-code login, holding the listeners to tell. */
package com.tencent.mm.opensdk.diffdev.a;

import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final List<OAuthListener> listeners = new ArrayList<>();

    public void addListener(OAuthListener listener) {
        listeners.add(listener);
    }

    /** The listeners of {@code login}. */
    static List<OAuthListener> a(a login) {
        return login.listeners;
    }
}
