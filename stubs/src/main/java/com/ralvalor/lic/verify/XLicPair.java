/*
 * Stand-in for the outside licence verifier library (com.ralvalor.lic.verify): a result code and its value.
 */
package com.ralvalor.lic.verify;

public class XLicPair<K, V> {

    private final K key;

    private final V value;

    public XLicPair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
