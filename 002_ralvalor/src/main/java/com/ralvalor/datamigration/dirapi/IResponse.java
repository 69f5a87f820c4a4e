/*
 * Response types turn the raw reply text into a response object.
 */
package com.ralvalor.datamigration.dirapi;

public interface IResponse<T extends IResponse> {

    <T> T parse(String response);

}
