/*
 * Reverse-geocoding response: status, info and infocode strings, as in the sample above, plus the
 * geocode payload held as an untyped public Object that callers must cast or convert themselves.
 */
package com.torteren.location.model.response;

public class ResAMapRegeo {

    /**
     * info : OK
     * infocode : 10000
     * regeocode : {...}
     * status : 1
     */

    private String info;
    private String infocode;
    public Object regeocodes;
    private String status;

    public String getInfo() {
        return info;
    }

    public String getInfocode() {
        return infocode;
    }


    public String getStatus() {
        return status;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public Object getRegeocodes() {
        return regeocodes;
    }

    public void setRegeocodes(Object regeocodes) {
        this.regeocodes = regeocodes;
    }
}
