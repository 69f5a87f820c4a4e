/*
 * Checked exception that carries only a message, used by the file helpers.
 */
package com.ralvalor.datamigration.fileapi.exception;

public class SingleFileCryptoException extends Exception{

    public SingleFileCryptoException(String message) {
        super(message) ;
    }

}
