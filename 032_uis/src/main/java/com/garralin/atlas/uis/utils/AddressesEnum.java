/*
 * Names the path suffixes of remote endpoints; each constant stores one fixed path string that
 * getAddresses returns unchanged, and the enum builds no full URLs.
 */
package com.garralin.atlas.uis.utils;

public enum  AddressesEnum {
    REGISTER_ADDRESSES("/register/addresses"),
    REGISTER_SERVER("/server"),
    TASK("/task"),
    CACHE_SERVER("/server_cache"),
    SERVER_CONGIF("/configs"),
    SYSTEM_CONGIF("/configs/sysconfig"),
    TRANSACTION("/transaction"),
    TRANSACTION_TASK("/transaction/task"),
    ;

    private String addresses;

    private AddressesEnum(String addresses) {
        this.addresses = addresses;
    }

    public String getAddresses(){
        return this.addresses;
    }
}
