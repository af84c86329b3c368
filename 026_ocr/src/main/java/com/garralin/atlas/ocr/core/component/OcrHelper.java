package com.garralin.atlas.ocr.core.component;

import com.garralin.atlas.ocr.core.config.OcrConfig;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import org.springframework.stereotype.Component;

/**
 * Recognises the text of an image file with the engine made by OcrEngineConfig.
 */
@Component
public class OcrHelper {

    @Resource
    private Tesseract ocrEngine;

    /**
     * Returns strRes (the recognised lines joined by line breaks) and textBlocks (each line with
     * its text, boxScore from 0 to 1 and boxPoint [x, y, width, height] in the source image).
     */
    public Map<String, Object> forImgResult(File image, OcrConfig config) {
        BufferedImage source;
        try {
            source = ImageIO.read(image);
        } catch (IOException e) {
            throw new RuntimeException("读取图片失败 : " + e.getMessage());
        }
        if (source == null) {
            throw new IllegalArgumentException("不支持的图片格式 : " + image.getName());
        }

        // A white frame around the image, then the long side scaled to maxSideLen (0: no scaling).
        int padding = Math.max(config.getPadding(), 0);
        int type = config.isGray() ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
        int width = source.getWidth() + 2 * padding;
        int height = source.getHeight() + 2 * padding;
        double scale = config.getMaxSideLen() > 0 ? config.getMaxSideLen() / (double) Math.max(width, height) : 1;
        BufferedImage prepared = new BufferedImage((int) Math.round(width * scale), (int) Math.round(height * scale), type);
        Graphics2D graphics = prepared.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, prepared.getWidth(), prepared.getHeight());
        graphics.drawImage(source, (int) Math.round(padding * scale), (int) Math.round(padding * scale),
                (int) Math.round(source.getWidth() * scale), (int) Math.round(source.getHeight() * scale), null);
        graphics.dispose();

        List<Word> lines;
        // One Tesseract handle at a time: the engine is shared by all requests.
        synchronized (ocrEngine) {
            // 1: automatic page segmentation with orientation detection, 3: without it.
            ocrEngine.setPageSegMode(config.isDoAngle() ? 1 : 3);
            lines = ocrEngine.getWords(prepared, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE);
        }

        List<Map<String, Object>> textBlocks = new ArrayList<>();
        StringBuilder strRes = new StringBuilder();
        for (Word line : lines) {
            String text = line.getText().trim();
            float boxScore = line.getConfidence() / 100f;
            if (text.isEmpty() || boxScore < config.getBoxScoreThresh()) {
                continue;
            }
            Rectangle box = line.getBoundingBox();
            Map<String, Object> block = new LinkedHashMap<>();
            block.put("text", text);
            block.put("boxScore", boxScore);
            block.put("boxPoint", new int[]{(int) Math.round(box.x / scale) - padding, (int) Math.round(box.y / scale) - padding,
                    (int) Math.round(box.width / scale), (int) Math.round(box.height / scale)});
            textBlocks.add(block);
            strRes.append(strRes.length() == 0 ? "" : "\n").append(text);
        }

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("strRes", strRes.toString());
        result.put("textBlocks", textBlocks);
        return result;
    }
}
