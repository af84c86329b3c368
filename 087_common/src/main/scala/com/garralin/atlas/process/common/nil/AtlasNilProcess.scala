package com.garralin.atlas.process.common.nil

import com.garralin.atlas.process.common.AtlasProcess

/**
 * 无参数函数处理接口
 */
trait AtlasNilProcess extends AtlasProcess {
}
