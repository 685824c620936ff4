/*
 * Stores files in an S3-compatible bucket through a MinIO client and uses the object path itself,
 * Base64url-encoded, as the file id. Upload spreads objects over sub-folders derived from the MD5
 * of the file name and first creates the bucket if it is missing. Download reverses the encoding
 * to get the object path and returns its last segment as the name.
 */
package com.sylarix.intellisenseform.utils.file.trans;

import com.sylarix.intellisenseform.utils.file.model.FileMetadata;
import com.sylarix.intellisenseform.utils.file.util.FileUtils;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class S3FileTrans implements FileTrans {

    private String bucket;
    private MinioClient minioClient;

    public S3FileTrans(String bucket, MinioClient minioClient) {
        this.bucket = bucket;
        this.minioClient = minioClient;
    }

    @Override
    public String upload(InputStream fis, String fileName, FileMetadata fileMetadata) {
        String path = FileUtils.getMD5Path("/", fileName, "/");
        // Example: if the name's MD5 hex starts with "a3f", the path is "/a/3f" and the key is
        // "/a/3f/report.pdf"; files with the same name share one key.
        String filePath = path + "/" + fileName;
        try {
            // 如果bucket不存在创建bucket
            boolean found = minioClient.bucketExists(BucketExistsArgs.builder()  // 判断bucket是否存在
                    .bucket(bucket)
                    .build());
            if (!found) {
                // 创建桶
                minioClient.makeBucket(MakeBucketArgs.builder()
                        .bucket(bucket)
                        .build());
            }

            minioClient.putObject(
                    PutObjectArgs.builder()
                            .bucket(bucket)
                            .object(filePath)
                            .stream(fis, -1, PutObjectArgs.MIN_MULTIPART_SIZE)
                            .build());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // URL-safe Base64 lets the id carry the slashes of the path inside a URL.
        byte[] encode = Base64.getUrlEncoder().encode(filePath.getBytes(StandardCharsets.UTF_8));
        return new String(encode);
    }

    @Override
    public FileMetadata download(String fileId) {
        // Decoding restores the exact key that upload wrote; File.getName keeps only the part
        // after the last separator.
        fileId = new String(Base64.getUrlDecoder().decode(fileId), StandardCharsets.UTF_8);
        try {
            return new FileMetadata(new File(fileId).getName(), minioClient.getObject(GetObjectArgs.builder().bucket(bucket).object(fileId).build()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
