/*
 * Serves seal images from a "seals" directory placed next to the application's jar or classes
 * directory; the routes come from SealApis. Both endpoints list that directory and sort it the
 * same way, so a seal's id is its index in the sorted file list. Adding or removing files
 * therefore shifts the ids of later seals.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.codec.Base64;

import com.google.common.collect.ImmutableMap;
import com.sylarix.bff.apis.SealApis;
import com.sylarix.core.model.Seal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.springframework.boot.system.ApplicationHome;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

/**
 * 印章接口
 */
@RestController
public class SealController implements SealApis{

    @Override
    public ResponseEntity getSeal() {
        List<Seal> sealList = new ArrayList<>();
        // getSource() is the jar or classes directory the class was loaded from; "seals" is
        // resolved in that location's parent directory.
        File seals = new File(new ApplicationHome(getClass()).getSource().getParent(), "seals");
        List<File> files = Arrays.asList(seals.listFiles());
        // Sorting by the files' natural path order keeps indexes the same between this list and
        // the lookup in getSealInfo.
        Collections.sort(files);
        for (int i = 0; i < files.size(); i++) {
            // List entries carry only the index, the file name and a fixed label; size and image
            // data stay null until getSealInfo.
            sealList.add(new Seal(i, files.get(i).getName(), "测试印章", null, null, null));
        }
        return ResponseEntity.ok(ImmutableMap.of("code", 200, "msg", "操作成功", "data", sealList));
    }

    @Override
    public ResponseEntity getSealInfo(int id) throws IOException {
        // The id is used directly as a list index, so an id outside 0 to count-1 throws
        // IndexOutOfBoundsException.
        List<File> files = Arrays.asList(new File(new ApplicationHome(getClass()).getSource().getParent(), "seals").listFiles());
        Collections.sort(files);
        BufferedImage image=ImageIO.read(files.get(id));
        // 像素按 96 DPI 换算为毫米，再按 0.55 缩放
        Seal seal = new Seal(id, files.get(id).getName(), "测试印章", image.getHeight() * 25.4 / 96 * 0.55 + "", image.getWidth() * 25.4 / 96 * 0.55 + "", file2Base64(files.get(id)));
        return ResponseEntity.ok(ImmutableMap.of("code", 200, "msg", "操作成功", "data", seal));
    }

    public String file2Base64(File file) {
        if (file == null) {
            return null;
        }
        String base64 = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read before it is
            // Base64-encoded. Any I/O error is printed, and the method returns null.
            byte[] buff = new byte[fin.available()];
            fin.read(buff);
            base64 = Base64.encode(buff);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released whether or not the read
            // succeeded.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }
}
