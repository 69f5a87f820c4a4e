/*
 * Declares an interface with no members, so it adds no behaviour and serves only as a type name.
 */
package com.ralvalor.pki.vo.deviceusercertmanager;

public interface AddDeviceUser {

}
