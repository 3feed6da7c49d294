package com.calvolia.bus93.liveselect;

/**
 * 地址选择
 */
public class AddressChanger {

}
