/*
 * Takes an uploaded image over POST /ocr and saves it to a uniquely named file under a relative
 * tmp directory. It copies the request's tuning options into an OcrConfig and returns the helper's
 * recognition result wrapped in an ok response. A finally block deletes the temporary file whether
 * recognition succeeds or throws.
 */
package com.garralin.atlas.ocr.api.action;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.atlas.ocr.api.config.OcrConfigParam;
import com.garralin.atlas.ocr.api.response.BaseResponse;
import com.garralin.atlas.ocr.api.response.ObjectResponse;
import com.garralin.atlas.ocr.core.component.OcrHelper;
import com.garralin.atlas.ocr.core.config.OcrConfig;

import io.swagger.annotations.Api;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "文字识别")
@RestController
@RequestMapping("ocr")
public class OcrController {

    @Resource
    private OcrHelper ocrHelper;

    @PostMapping
    public ResponseEntity<BaseResponse> ocr(@RequestPart @RequestParam MultipartFile file, OcrConfigParam ocrConfigParam) {
        File resultFile = toFile(file);
        try {
            OcrConfig ocrConfig = new OcrConfig();
            // The true flag makes hutool match property names ignoring case, so only properties
            // found in both classes are copied onto the fresh OcrConfig.
            BeanUtil.copyProperties(ocrConfigParam, ocrConfig, true);

            return ObjectResponse.ok(ocrHelper.forImgResult(resultFile, ocrConfig));
        } finally {
            // Runs even when recognition throws, so each request's saved upload is removed before
            // the response or exception leaves the method.
            FileUtil.del(resultFile);
        }
    }

    public File toFile(MultipartFile multipartFile) {
        String name = FileUtil.getName(multipartFile.getOriginalFilename());
        // A missing filename, or one that is only a path, falls back to tmp.img, so the saved file
        // still has a name after the random prefix.
        if (StrUtil.isEmpty(name)) {
            name = "tmp.img";
        }

        // This relative path resolves against the process working directory, and mkdir leaves an
        // existing directory in place.
        File dir = new File("tmp");
        FileUtil.mkdir(dir);

        // Each upload gets its own path, prefixed with a random id, so same-named uploads stay apart.
        File resultFile = FileUtil.file(dir, UUID.randomUUID().toString() + "_" + name);
        try {
            multipartFile.transferTo(resultFile.getAbsoluteFile());

        } catch (IOException e) {
            // Wraps the checked exception so the caller need not declare it; only the message is
            // kept, not the original cause.
            throw new RuntimeException("保存文件失败 : " + e.getMessage());
        }

        return resultFile;

    }
}
