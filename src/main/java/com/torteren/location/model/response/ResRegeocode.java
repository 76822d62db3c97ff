/*
 * Bean holding one formatted_address string; the field and its accessors keep the reply's key
 * spelling so the JSON parser pairs them by name.
 */
package com.torteren.location.model.response;

/**
 * One entry of the reverse-geocode reply's regeocodes: the address of one point.
 */
public class ResRegeocode {

    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
