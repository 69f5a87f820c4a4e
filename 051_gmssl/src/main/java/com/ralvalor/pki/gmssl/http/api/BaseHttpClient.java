/*
 * Performs one HTTP or HTTPS exchange over HttpURLConnection for the concrete clients. connect
 * builds the final URL from the request's params, opens the connection, applies headers, then the
 * optional config (timeouts, TLS socket factory, input/output flags), sets the method, connects,
 * writes any body and fills a GMSSLHttpResponse with headers, status, message and body. The config
 * field is shared by every step and may be null, in which case timeouts and TLS setup are skipped
 * and the body is buffered. Each failure is wrapped in GMSSLHttpException with an error code
 * naming the step.
 */
package com.ralvalor.pki.gmssl.http.api;

import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpClientConfig;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpMethod;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpRequest;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpResponse;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpsClientConfig;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpErrorCode;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Security;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.XDJAJsseProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseHttpClient {
    
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
    static {
        // Runs once at class load, so the providers are registered before the first socket factory
        // is requested; each is added only when no provider of that name is already present,
        // avoiding duplicates.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider("XDJAJSSE") == null) {
            Security.addProvider(new XDJAJsseProvider());
        }
    }
    
    /**
     * Read by connect, setSSLSocketFactory and readResponseBody; null when the no-argument
     * constructor was used.
     */
    protected GMSSLHttpClientConfig httpClientConfig;

    public BaseHttpClient() {
    }
    
    public BaseHttpClient(GMSSLHttpClientConfig httpClientConfig) {
        this.httpClientConfig = httpClientConfig;
    }

    public GMSSLHttpClientConfig getHttpClientConfig() {
        return httpClientConfig;
    }

    /**
     * Headers, timeouts, socket factory and method are set before connect() because
     * HttpURLConnection rejects them afterwards. The body is written before the status is read,
     * since reading the response ends the request.
     */
    public GMSSLHttpResponse connect(GMSSLHttpMethod httpMethod, GMSSLHttpRequest request) throws GMSSLHttpException {
        // 生成请求URL
        String uri = generateURL(request);

        // 建立连接
        HttpURLConnection connection = null;
        URL conUrl = null;
        try {
            conUrl = new URL(uri);
        } catch (MalformedURLException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.GENERATE_URL_ERROR);
        }
        try {
            connection = (HttpURLConnection) conUrl.openConnection();
        } catch (IOException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.OPENCONNECTION_ERROR);
        }

        // 设置请求参数
        // 1.请求头
        Map<String, String> headers = request.getHeaders();
        // A null or empty header map is skipped; a repeated key replaces the earlier value, as
        // setRequestProperty does.
        if (headers != null && headers.size() != 0) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
                logger.info("http request set header {}={}", key, headers.get(key));
            }
        }
        // 2.超时、输入输出
        if (httpClientConfig != null) {
        	
        	int connectTimeout = httpClientConfig.getConnectTimeout();
        	
        	// Zero counts as not configured and leaves the connection's own default in place.
        	if(connectTimeout != 0) {
        		 connection.setConnectTimeout(connectTimeout);
        		 logger.info("http request set connect timeout {}", connectTimeout);
        	}
        	
        	int readTimeout = httpClientConfig.getReadTimeout();
        	
        	if(readTimeout != 0) {
        		  connection.setReadTimeout(readTimeout);
        		  logger.info("http request set read timeout {}", readTimeout);
        	}
        	
          
            // 设置ssl/tls协议
            setSSLSocketFactory(connection);
            // With no config these stay at the connection defaults: input on, output off.
            connection.setDoInput(httpClientConfig.isDoinput());
            connection.setDoOutput(httpClientConfig.isDooutput());
        }
        // 3.请求方式
        try {
        	
        	String method = httpMethod.getValue();
        	logger.info("http request method is {}", method);
            connection.setRequestMethod(method);
            
            // Turns output on for a method that GMSSLHttpMethod.isDoOutput reports as sending a
            // body, even when the config disabled output or no config was given.
            if (!connection.getDoOutput() && GMSSLHttpMethod.isDoOutput(method)) {
                connection.setDoOutput(true);
            }
        } catch (ProtocolException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.SET_REQUEST_METHOD_ERROR);
        }
        // 4.建立连接
        try {
            // For HTTPS the handshake happens here, so socket factory or trust problems surface as
            // CONNECTION_ERROR.
            connection.connect();
        } catch (IOException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.CONNECTION_ERROR);
        }
        // 5.请求主体
        writeRequestBody(connection, request);

        // 请求响应信息
        GMSSLHttpResponse response = new GMSSLHttpResponse();
        // 响应头
        response.setHeaders(connection.getHeaderFields());
        // 响应状态码
        int statusCode;
        try {
            // A non-2xx code is not an error here; it only selects the error stream in
            // readResponseBody.
            statusCode = connection.getResponseCode();
            response.setStatusCode(statusCode);
        } catch (IOException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.CONNECTION_GET_RESPONSE_STATUS_CODE_ERROR);
        }
        // 响应状态消息
        try {
            String responseMessage = connection.getResponseMessage();
            response.setStatusMessage(responseMessage);
        } catch (IOException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.CONNECTION_GET_RESPONSE_STATUS_CODE_ERROR);
        }
        // 响应体
        readResponseBody(connection, statusCode, response);

        // 返回请求响应信息
        return response;
    }

    private String generateURL(GMSSLHttpRequest request) throws GMSSLHttpException {
    	
        StringBuilder sb = new StringBuilder(request.getUrl());
        URL url = null;
        try {
            url = new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.URL_ERROR);
        }
        
        Map<String, String> params = request.getParams();
        if (params != null && params.size() != 0) {
            if (url.getQuery() == null) {
                sb.append("?");
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                // 已有查询参数时用&连接
                sb.append("&");
            }
            for (String key : params.keySet()) {
                try {
                    String keyEncode = URLEncoder.encode(key, "UTF-8");
                    String valueEncode = URLEncoder.encode(params.get(key), "UTF-8");
                    sb.append(keyEncode).append("=").append(valueEncode).append("&");
                } catch (UnsupportedEncodingException e) {
                	String errorMessage = "url encode exception key: " + key + " value: " + params.get(key);
                	throw new GMSSLHttpException(errorMessage, e, GMSSLHttpErrorCode.GENERATE_URL_ERROR);
                }
            }
            sb.deleteCharAt(sb.length() - 1);
        }

        String uri = sb.toString();
        logger.info("http request url is {}", uri);
        return uri;
    }

    /**
     * Acts only when the config is a GMSSLHttpsClientConfig with SSL enabled and a protocol set;
     * it picks the GMSSLContext variant by which stores are present, then installs its socket
     * factory and any custom hostname verifier.
     */
    private void setSSLSocketFactory(HttpURLConnection connection) throws GMSSLHttpException {
        if (httpClientConfig instanceof GMSSLHttpsClientConfig) {
            SSLSocketFactory socketFactory = null;
            GMSSLHttpsClientConfig httpsClientConfig = (GMSSLHttpsClientConfig) httpClientConfig;
            String sslProtocol = httpsClientConfig.getSslProtocol();
            // 启用ssl
            if (httpsClientConfig.isSslEnabled() && sslProtocol != null) {
            	logger.info("http request set ssl protocol {}", sslProtocol);
                try {
                    // 获取客户端自定义密钥库
                    if (httpsClientConfig.getClientKeyStore() != null && httpsClientConfig.getTrustStore() != null) {
                    	
                        // Both stores present: the client key store password is passed, the trust
                        // store goes without a password.
                        socketFactory = GMSSLContext.getClientInstance(
                                httpsClientConfig.getClientKeyStore(),
                                httpsClientConfig.getClientKeyStorePassword().toCharArray(),
                                httpsClientConfig.getTrustStore(),
                                sslProtocol).getSocketFactory();
                        
                    } else if (httpsClientConfig.getTrustStore() != null) {
                    	
                        // Trust store only: its own password is passed.
                        socketFactory = GMSSLContext.getClientInstance(
                        		httpsClientConfig.getTrustStorePassword().toCharArray(),
                        		httpsClientConfig.getTrustStore(),
                        		sslProtocol).getSocketFactory();
                        
                    } else {
                    	
                        // No trust store: only the protocol is passed, and a client key store
                        // given without a trust store is not used here.
                        socketFactory = GMSSLContext.getClientInstance(sslProtocol).getSocketFactory();
                        
                    }
                    // SSL SocketFactory
                    ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                    // 自定义主机名校验
                    if (httpsClientConfig.getHostnameVerifier() != null) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(httpsClientConfig.getHostnameVerifier());
                    }
                } catch (GMSSLContext.GMSSLException | IOException e) {
                    throw new GMSSLHttpException(e, GMSSLHttpErrorCode.GENERATE_SSL_SOCKET_FACTORY_ERROR);
                }
            }
        }
    }

    /**
     * Nothing is written unless the body is non-null and non-empty, so a request without a body
     * never opens the output stream. Flush and close sit in nested finally blocks so both streams
     * are closed even when the write fails.
     */
    private void writeRequestBody(HttpURLConnection connection, GMSSLHttpRequest request) throws GMSSLHttpException {
        OutputStream outputStream;

        byte[] body = request.getBody();
        if (body != null && body.length > 0) {
            try {
                outputStream = connection.getOutputStream();
            } catch (IOException e) {
                throw new GMSSLHttpException(e, GMSSLHttpErrorCode.CONNECTION_GET_OUTPUT_STREAM_ERROR);
            }
            DataOutputStream dos = new DataOutputStream(outputStream);
            try {
                dos.write(body);
            } catch (IOException e) {
                throw new GMSSLHttpException("write error",e, GMSSLHttpErrorCode.CONNECTION_WRITE_BODY_ERROR);
            } finally {
                try {
                    dos.flush();
                } catch (IOException e) {
                    throw new GMSSLHttpException("flush error", e,GMSSLHttpErrorCode.CONNECTION_WRITE_BODY_ERROR);
                } finally {
	                try {
	                  dos.close();
	                  outputStream.close();
				   } catch (IOException e) {
					   throw new GMSSLHttpException("close error", e, GMSSLHttpErrorCode.CONNECTION_WRITE_BODY_ERROR);
				  }
               }
            }
        }
    }

    /**
     * Chooses the stream by status, then either hands it to the response unread or drains it into
     * a byte array; content length only feeds the log message.
     */
    private void readResponseBody(HttpURLConnection connection, int statusCode,
                                         GMSSLHttpResponse response) throws GMSSLHttpException {

        InputStream inputStream;

        int contentLength = connection.getContentLength();

        try {
        	
            // Codes 200 to 299 inclusive, such as 204, read the normal stream; others, such as
            // 404, read the error stream, which HttpURLConnection may return as null when the
            // server sent no body.
            if (200 <= statusCode && statusCode <= 299) {
            	
                inputStream = connection.getInputStream();
                
            } else {
            	
                inputStream = connection.getErrorStream();
                
            }
        } catch (IOException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.CONNECTION_GET_INPUT_STREAM_ERROR);
        }

        // With no stream this method never sets the body.
        if (inputStream == null) {
        	logger.error("connection content length is {}, but input stream is null", contentLength);
            return;
        }
        // The stream is returned open and unread; this method does not close it, so the reader of
        // the response owns closing it.
        if (httpClientConfig != null && httpClientConfig.isResponseUseStream()) {
            response.setInputStream(inputStream);
            return;
        }

        // Reads 1 KB chunks until read returns -1, so the whole body ends up in memory; stream
        // mode avoids that.
        ByteArrayOutputStream bos =new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            while ((length = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.CONNECTION_GET_RESPONSE_BODY_ERROR);
        } finally {
	       try {
	            bos.close();
	       } catch (IOException e) {
	           throw new GMSSLHttpException("close bos error", e, GMSSLHttpErrorCode.CONNECTION_GET_RESPONSE_BODY_ERROR);
	       } finally {
	    	   try {
		           if (inputStream != null) {
		        	   inputStream.close();
		           }
	    	  } catch (IOException e) {
	    		  throw new GMSSLHttpException("close input stream error", e, GMSSLHttpErrorCode.CONNECTION_GET_RESPONSE_BODY_ERROR);
	    	  }
	       }
        }

        byte[] body = bos.toByteArray();

		response.setBody(body);
    }

}
