/*
 * Normalizes URL strings: adds or strips the trailing '/' and the http scheme, and reduces a full
 * URL to "host:port".
 */
package com.ralvalor.pki.ca.core.util;

public class UrlUtil {


    /**
     * 校验url，如果没有后缀则加上后缀‘/’
     */
    public static String checkUrlFromat(String url){

        return url.endsWith("/")?url:url+"/";
    }


    /**
     * 转换url，去掉末尾的‘/’
     */
    public static String convertUrlFormat(String url){

        return url.endsWith("/")?url.substring(0,url.length()-1):url;
    }

    public static String convertUrlHttp(String url){
        url = url.startsWith("https://")?url.substring(8):url.startsWith("http")?url.substring(7):url;
        return convertUrlFormat(url);
    }

    public static String checkUrlHttp(String url){
        url = url.startsWith("http")?url:"http://"+url;
        return checkUrlFromat(url);
    }


    public static String parseUrl(String url){

        String [] urlStr = url.split("/");
        String [] ipPort = urlStr[2].split(":");

        StringBuilder result = new StringBuilder();
        result.append(ipPort[0]).append(":");
        if (ipPort.length==1){
            if ("http:".equals(urlStr[0])){
                result.append("8080");
            }else {
                result.append("8443");
            }
            return result.toString();
        }
        result.append(ipPort[1]);
        return result.toString();
    }

}
