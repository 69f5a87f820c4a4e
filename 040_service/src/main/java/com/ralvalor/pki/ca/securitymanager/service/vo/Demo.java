/*
 * Prints each AlgTypeEnum constant whose value field equals 1, one line per match, using the
 * constant's toString.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * <p>Title:Demo</p>
 */
public class Demo {
    public static void main(String[] args) {
        Integer value = 1;
        for (AlgTypeEnum algTypeEnumn : AlgTypeEnum.values()){
            if (algTypeEnumn.value == 1){
                System.out.println(algTypeEnumn.toString());
            }
        }
    }
}
