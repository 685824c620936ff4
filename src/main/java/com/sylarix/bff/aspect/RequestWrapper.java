/*
 * Buffers an HTTP request body in memory so it can be read more than once. Construction drains the
 * wrapped request's input stream into a byte array, and each later getInputStream or getReader
 * call serves a fresh stream over those bytes. LogAspect builds one per audited call to read the
 * body as text.
 */
package com.sylarix.bff.aspect;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestWrapper extends HttpServletRequestWrapper {

    private static final Logger log = LoggerFactory.getLogger(RequestWrapper.class);
    /**
     * Null only until the constructor's getInputStream call; after that it holds the whole body,
     * an empty array when there is none.
     */
    private byte[] requestBody;
    //原始请求，用于读取请求字节数据到requestBody
    private HttpServletRequest request;

    public RequestWrapper( HttpServletRequest request) throws IOException {
        super(request);
        this.request = request;
        getInputStream();
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Only the first call reads and closes the underlying stream; later calls reuse the stored
        // bytes.
        if (null == requestBody) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ServletInputStream inputStream = request.getInputStream();
            IOUtils.copy(inputStream, baos);
            requestBody = baos.toByteArray();
            baos.close();
            inputStream.close();
        }
        // A new stream per call, so each reader starts at byte 0.
        ByteArrayInputStream bais = new ByteArrayInputStream(requestBody);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return false;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setReadListener(ReadListener listener) {

            }

            @Override
            public int read() {
                // Returns one byte, or -1 at the end; closing a ByteArrayInputStream has no
                // effect, so later reads continue from the same position.
                int read = bais.read();
                try {
                    bais.close();
                } catch (IOException e) {
                    log.error("bais.close() 异常", e);
                }
                return read;
            }
        };
    }

    public byte[] getRequestBody() {
        return requestBody;
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // No charset is given, so bytes are decoded with the platform default charset.
        return new BufferedReader(new InputStreamReader(this.getInputStream()));
    }
}
