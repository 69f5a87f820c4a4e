/*
 * Marker interface with no methods, implemented by EncryptDirParams.
 */
package com.ralvalor.datamigration.dirapi.bean;

public interface IParam {

}
