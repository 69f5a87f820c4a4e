/*
 * Client for a remote directory encryption service. Each call connects through a single
 * SocketWrap, checks its argument, sends one request object and parses the text reply into a
 * response type. The `finally` block closes the connection even when the check or the exchange
 * throws. All three calls share one SocketWrap and its socket, so concurrent calls on one instance
 * would interleave on the same socket.
 */
package com.ralvalor.datamigration.dirapi;

import com.ralvalor.datamigration.dirapi.bean.EncryptDirParams;
import com.ralvalor.datamigration.dirapi.exception.DirCryptoException;
import com.ralvalor.datamigration.dirapi.request.CancelTaskRequest;
import com.ralvalor.datamigration.dirapi.request.EncryptDirRequest;
import com.ralvalor.datamigration.dirapi.request.QueryProgressRequest;
import com.ralvalor.datamigration.dirapi.response.CancelTaskResponse;
import com.ralvalor.datamigration.dirapi.response.EncryptDirResponse;
import com.ralvalor.datamigration.dirapi.response.QueryProgressResponse;

import java.io.IOException;

public class DirectoryCryptoApi {

    private SocketWrap socketWrap;

    /**
     * Rejects a malformed IPv4 address or a port outside 1 to 65535 with a DirCryptoException. It
     * prepares a socket but does not connect it.
     */
    public DirectoryCryptoApi(String ip, int port) throws IOException, DirCryptoException {
        this.socketWrap = new SocketWrap(ip, port);
    }

    /**
     * A null `params` is rejected only after connecting, and the `finally` block then closes that
     * connection.
     */
    public EncryptDirResponse encryptDir(EncryptDirParams params) throws Exception {
        socketWrap.connection();
        try {
            if (null == params) {
                throw new DirCryptoException("EncryptDirParams is null");
            }
            String response = socketWrap.processing(new EncryptDirRequest(params));
            EncryptDirResponse dirResponse = new EncryptDirResponse();
            // `parse` returns a new object built from the reply. The empty instance only supplies
            // the target class.
            dirResponse = dirResponse.parse(response);
            return dirResponse;
        } finally {
            socketWrap.close();
        }
    }

    /**
     * A null or empty `taskId` throws here, before QueryProgressRequest repeats the same check.
     */
    public QueryProgressResponse queryProgress(String taskId) throws Exception {
        socketWrap.connection();
        try {
            if (null == taskId || "".equals(taskId)) {
                throw new DirCryptoException("taskId is null");
            }
            String result = socketWrap.processing(new QueryProgressRequest(taskId));
            QueryProgressResponse response = new QueryProgressResponse();
            response = response.parse(result);
            return response;
        } finally {
            socketWrap.close();
        }
    }

    public CancelTaskResponse cancelTaskById(String taskId) throws Exception {
        socketWrap.connection();
        try {
            if (null == taskId || "".equals(taskId)) {
                throw new DirCryptoException("taskId is null");
            }
            String result = socketWrap.processing(new CancelTaskRequest(taskId));
            CancelTaskResponse response = new CancelTaskResponse();

            // As in the other calls, the parsed object replaces the empty instance used to call
            // `parse`.
            response = response.parse(result);
            return response;
        } finally {
            socketWrap.close();
        }
    }

}
