package com.ralvalor.datamigration.dirapi.request;

import com.alibaba.fastjson.JSON;
import com.ralvalor.datamigration.dirapi.IRequest;
import com.ralvalor.datamigration.dirapi.bean.EncryptDirParams;
import com.ralvalor.datamigration.dirapi.bean.ServiceEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Folder encryption request. fastjson builds the JSON keys req_type, time, dir, file_extensions
 * and kek_index from the getters.
 */
public class EncryptDirRequest implements IRequest {
    private String req_type;

    private String time;

    private String dir;

    private List<String> file_extensions;

    private int kek_index;

    /**
     * Stamps the request with the current time to the second, in the JVM default time zone, as
     * "yyyy-MM-dd HH:mm:ss". The params were checked when they were built.
     */
    public EncryptDirRequest(EncryptDirParams params) {
        this.req_type = ServiceEnum.ENCRYPT.getDesc();
        this.dir = params.getDir();
        this.file_extensions = params.getFileExtensions();
        this.kek_index = params.getKekIndex();
        String style = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(style);
        this.time = format.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public byte[] toRequestBody() {
        // Encoded with the platform default charset. The newline terminator is added by
        // SocketWrap.
        String jsonString = JSON.toJSONString(this);
        return jsonString.getBytes();
    }

    public String getReq_type() {
        return req_type;
    }

    public String getTime() {
        return time;
    }

    public String getDir() {
        return dir;
    }

    public List<String> getFile_extensions() {
        return file_extensions;
    }

    public int getKek_index() {
        return kek_index;
    }
}
