/* Stand-in for the WeChat open SDK (not rebuilt): told about the steps of a QR-code login. */
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
    void onQrcodeScanned();
}
