/*
 * Picks one FileTrans backend at startup from configuration, so all attachment storage goes
 * through a single bean.
 */
package com.sylarix.bff.config;

import cn.hutool.core.util.StrUtil;

import com.sylarix.intellisenseform.utils.file.trans.FileTrans;
import com.sylarix.intellisenseform.utils.file.trans.HttpFileTrans;
import com.sylarix.intellisenseform.utils.file.trans.MongoDBFileTrans;
import com.sylarix.intellisenseform.utils.file.trans.S3FileTrans;

import io.minio.MinioClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

/**
 *@description 附件存储：配置了 S3 的桶和地址时存入 S3，配置了文件服务器的上传和下载地址时存入文件服务器，否则存入 MongoDB GridFS
 */
@Configuration
public class FileTransConfiguration {

    /**
     * Each property defaults to an empty string when it is absent, and the checks below treat that
     * as unset.
     */
    @Bean
    public FileTrans fileTrans(GridFsTemplate gridFsTemplate,
                               @Value("${file.s3.endpoint:}") String s3Endpoint,
                               @Value("${file.s3.bucket:}") String s3Bucket,
                               @Value("${file.s3.accessKey:}") String s3AccessKey,
                               @Value("${file.s3.secretKey:}") String s3SecretKey,
                               @Value("${file.http.contentType:}") String httpContentType,
                               @Value("${file.http.uploadUrl:}") String httpUploadUrl,
                               @Value("${file.http.downloadUrl:}") String httpDownloadUrl) {
        // S3 is chosen when endpoint and bucket are both set, even if the HTTP addresses are set
        // too. The access and secret keys are passed on as given.
        if (StrUtil.isAllNotEmpty(s3Endpoint, s3Bucket)) {
            return new S3FileTrans(s3Bucket, MinioClient.builder().endpoint(s3Endpoint).credentials(s3AccessKey, s3SecretKey).build());
        }
        // The content type is not checked and may be empty.
        if (StrUtil.isAllNotEmpty(httpUploadUrl, httpDownloadUrl)) {
            return new HttpFileTrans(httpContentType, httpUploadUrl, httpDownloadUrl);
        }
        // Used when neither pair is complete. The same GridFsTemplate fills both constructor
        // arguments.
        return new MongoDBFileTrans(gridFsTemplate, gridFsTemplate);
    }
}
