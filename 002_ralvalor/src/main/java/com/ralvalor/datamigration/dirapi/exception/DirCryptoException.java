package com.ralvalor.datamigration.dirapi.exception;

/**
 * Checked exception carrying only a message, with no cause attached.
 */
public class DirCryptoException extends Exception {

    /**
     * @param message Custom exception information
     */
    public DirCryptoException(String message) {
        super(message);
    }

}
