/*
 * Empty marker type that groups decryption parameter kinds under one type.
 */
package com.ralvalor.datamigration.fileapi.param;

public interface IParamDecryptByBC {

}
