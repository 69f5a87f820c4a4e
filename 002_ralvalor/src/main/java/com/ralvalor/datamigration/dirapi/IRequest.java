/*
 * Request types supply the bytes that SocketWrap writes before its newline.
 */
package com.ralvalor.datamigration.dirapi;

public interface IRequest {

    byte[] toRequestBody();

}
