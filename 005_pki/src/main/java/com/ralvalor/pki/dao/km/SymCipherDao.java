package com.ralvalor.pki.dao.km;

/**
 * @Description: 对称密钥
 **/
public class SymCipherDao {
}
