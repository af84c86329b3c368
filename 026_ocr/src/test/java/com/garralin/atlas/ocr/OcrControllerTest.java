/*
 * Drives the /ocr endpoint through MockMvc inside a full Spring context, so the real Tesseract
 * engine reads an image drawn in memory. One test checks the recognised text and where its box
 * lands, and the other checks that a request without a file part is refused.
 */
package com.garralin.atlas.ocr;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.lessThan;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class OcrControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void recognisesPrintedText() throws Exception {
        BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 900, 200);
        graphics.setColor(Color.BLACK);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
        // drawString places the text baseline at y = 130, so the tops of the 72-point capitals sit
        // roughly 50 pixels higher; that is why the expected box top lies between 65 and 90.
        graphics.drawString("HELLO ATLAS", 60, 130);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        // With OcrConfig's defaults of padding 200 and maxSideLen 1024, the 900×200 upload becomes
        // 1300×600 and is scaled by 1024/1300, about 0.79. A left edge near x 60 lands near 205 in
        // that image and maps back to about 60, hence the 55 to 75 window.
        mockMvc.perform(multipart("/ocr").file(new MockMultipartFile("file", "hello.png", "image/png", png.toByteArray())))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.status").value("ok"))
                .andExpect(jsonPath("$.data.strRes").value("HELLO ATLAS"))
                .andExpect(jsonPath("$.data.textBlocks[0].text").value("HELLO ATLAS"))
                // the box is given in the uploaded image, before padding and scaling
                .andExpect(jsonPath("$.data.textBlocks[0].boxPoint[0]", allOf(greaterThan(55), lessThan(75))))
                .andExpect(jsonPath("$.data.textBlocks[0].boxPoint[1]", allOf(greaterThan(65), lessThan(90))));
    }

    @Test
    void refusesRequestWithoutFile() throws Exception {
        // Only a padding parameter is sent, without a file part, and the test expects 400, so the
        // endpoint must reject the request before any recognition starts.
        mockMvc.perform(multipart("/ocr").param("padding", "50"))
                .andExpect(status().isBadRequest());
    }
}
