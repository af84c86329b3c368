/*
 * Holds the per-request OCR tuning options bound from request parameters. Each field is preset to
 * the value used when the client omits it. Lombok generates the accessors that request binding and
 * the controller's property copy go through.
 */
package com.garralin.atlas.ocr.api.config;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel
public class OcrConfigParam {
    @ApiModelProperty("默认200 (图像外接白框，用于提升识别率，文字框没有正确框住所有文字时，增加此值)")
    private int padding = 200;
    @ApiModelProperty("默认0.6 (文字框置信度门限，文字框没有正确框住所有文字时，减小此值)")
    private float boxScoreThresh = 0.6f;
    @ApiModelProperty("默认 0.3 (请自行试验)")
    private float boxThresh = 0.3f;
    @ApiModelProperty("默认2 (单个文字框大小倍率，越大时单个文字框越大, 此项与图片的大小相关，越大的图片此值应该越大)")
    private float unClipRatio = 2.0f;
    @ApiModelProperty("默认false (是否启用文字方向检测，只有图片倒置的情况下,即旋转90~270度的图片，才需要启用文字方向检测)")
    private boolean doAngle = false;
    @ApiModelProperty("默认false (是否启用角度投票(整张图片以最大可能文字方向来识别)，当禁用文字方向检测时，此项也不起作用)")
    private boolean mostAngle = false;
    @ApiModelProperty("默认1024 (按图像长边进行总体缩放，放大增加识别耗时但精度更高，缩小减小耗时但精度降低，maxSideLen=0代表不缩放)")
    private int maxSideLen = 1024;
    @ApiModelProperty("默认true (自动设置属性参数, 不包括灰化)")
    private boolean auto = true;
    @ApiModelProperty("默认false (是否先灰化)")
    private boolean gray = false;
}
