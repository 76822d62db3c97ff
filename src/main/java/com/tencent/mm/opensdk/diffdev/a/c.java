/*
 * Runs every listener's onQrcodeScanned callback once, in order, over a fresh ArrayList copy of
 * the collection returned by a.a(ac.ab), so the loop walks the copy rather than that collection.
 */
package com.tencent.mm.opensdk.diffdev.a;

import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class c implements Runnable {

    public final b ac;
    
    public c(b poller) {
        ac = poller;
    }

    @Override
    public final void run() {
        List<OAuthListener> listeners = new ArrayList<OAuthListener>();
        listeners.addAll(a.a(ac.ab));
        Iterator<OAuthListener> iterator = listeners.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            OAuthListener oauthlistener = iterator.next();
            oauthlistener.onQrcodeScanned();
        } while (true);
    }
}
