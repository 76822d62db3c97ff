/* Stand-in for the WeChat open SDK (billing, not rebuilt): WeChat's answer to a request, with its error code. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
