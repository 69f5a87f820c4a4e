/*
 * A deprecated thread subclass whose run method is empty, so a started instance ends at once.
 */
package com.ralvalor.pki.ca.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CrlPublish extends Thread{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void run() {

    }

}
