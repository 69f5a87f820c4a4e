/*
 * Serves GET /v1/keys by returning the raw bytes of key.keystore under Constants.PATH, the file
 * KeyStoreRunner builds. If reading fails with an IOException, the error is logged and an empty
 * 500 response is returned.
 */
package com.ralvalor.pki.gmssl.hsm.server.controller;

import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.hsm.server.constant.Constants;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HsmSevererController {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@GetMapping("/v1/keys")	
	public Object queryAll() {
		try {
			// The return type is Object so the method can yield either the byte array or the error
			// ResponseEntity.
			return GMSSLFileUtils.readAllBytes(Constants.PATH + File.separator + Constants.KEY_STORE_NAME + ".keystore");
		} catch (IOException e) {
			logger.error("获取KeyStore失败", e);
		}
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
	}
}
