/*
 * Builds the default render-style JSON for one data layer with fastjson, and also acts as a Lombok
 * data holder for a saved style record. getRenderStyle is the entry point: it combines a
 * background block, an empty global style, a one-entry layer list and a style tree, each made by
 * its own static method. getStyles picks a color for each geometry type and calls getUnitStyles,
 * which adds the geometry-specific array from getPointStyle, getLineStyle or getPolygonStyle.
 * JSONObject(true) keeps keys in insertion order, so the output order follows the put calls.
 */
package com.garralin.adf.gis.geosrv.vtile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class VTileServiceStyle {
    private String id;
    private String styleId;
    private String name;
    //所属服务
    private String belongService;
    /**
     * The style builders handle only these three values, which are copied unchanged into the layer
     * type and the iconType fields.
     */
    public static final String POINT = "point-mark";
    public static final String POLYGON = "polygon";
    public static final String LINE = "line";

    /**
     * The layer entry and its style entry both use dataServiceName for their data and name fields,
     * so a single name links the two sections.
     */
    public static JSONObject getRenderStyle(String dataServiceName, String type) {
        JSONObject object = new JSONObject(true);
        object.put("background", getBackground());
        object.put("GlobalStyle", new JSONObject());
        object.put("layers", getLayers(dataServiceName, type));
        object.put("styles", getStyles(dataServiceName, type));
        return object;
    }

    public static JSONObject getBackground() {
        JSONObject object = new JSONObject(true);
        object.put("backgroundColor", "");
        object.put("watermark", "");
        object.put("fillOpacity", 100);
        object.put("waterMarkOpacity", 100);
        object.put("rule", "across");
        return object;
    }

    public static JSONArray getLayers(String dataServiceName, String type) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject(true);
        object.put("filter", "");
        object.put("avoidWeight", 0);
        object.put("data", dataServiceName);
        object.put("isVisbile", true);
        object.put("query", "");
        object.put("name", dataServiceName);
        object.put("avoid", "");
        object.put("id", dataServiceName);
        object.put("isleaf", true);
        object.put("type", type);
        object.put("status", 0);
        array.add(object);
        return array;
    }

    public static JSONObject getStyles(String dataServiceName, String type) {
        JSONObject object = new JSONObject(true);
        JSONArray array = new JSONArray();
        JSONObject unitStyle = new JSONObject();
        // A null type throws NullPointerException from this string switch. A type outside the
        // three constants matches no case, so the empty placeholder object is what gets added to
        // the array.
        switch (type) {
            case POINT: {
                unitStyle = getUnitStyles(dataServiceName, type, dataServiceName, "", "", "#e60606", false);
                break;
            }
            case POLYGON: {
                unitStyle = getUnitStyles(dataServiceName, type, dataServiceName, "", "", "#f5dcbb", true);
                break;
            }
            case LINE: {
                unitStyle = getUnitStyles(dataServiceName, type, dataServiceName, "", "", "#ef261f", false);
                break;
            }
        }
        array.add(unitStyle);
        // The single style goes under the key "1-30", which getUnitStyles also writes as parentId
        // and as the id prefix, so all three must change together.
        object.put("1-30", array);
        return object;
    }

    /**
     * Unlike getStyles, this throws a RuntimeException for an unknown type, after the common
     * fields are put; the half-built object is discarded. The stroke argument only reaches the
     * polygon style, and the point and line branches ignore it.
     */
    public static JSONObject getUnitStyles(String dataServiceName, String type, String name, String query, String filter, String color, boolean stroke) {
        JSONObject object = new JSONObject(true);
        object.put("data", dataServiceName);
        object.put("query", query);
        object.put("type", "style");
        object.put("layer", dataServiceName);
        object.put("parentId", "1-30");
        object.put("filter", filter);
        object.put("expanded", true);
        object.put("children", new JSONArray());
        object.put("isVisbile", true);
        object.put("iconType", type);
        object.put("name", name);

        switch (type) {
            case POINT: {
                object.put("style", getPointStyle(color));
                break;
            }
            case POLYGON: {
                object.put("style", getPolygonStyle(color, stroke));
                object.put("avoid", new JSONObject(true));
                object.put("styleError", false);
                break;
            }
            case LINE: {
                object.put("style", getLineStyle(color));
                // Lines get an avoid object with weight 0 and an empty field, and polygons get an
                // empty ordered one. Points get neither an avoid key nor a styleError key.
                JSONObject avoid = new JSONObject(true);
                avoid.put("avoidWeight", 0);
                avoid.put("avoidField", "");
                object.put("avoid", avoid);
                object.put("styleError", false);
                break;
            }
            default: {
                throw new RuntimeException("无该类型样式");
            }
        }

        // For name "roads" the id becomes "1-30_roads".
        object.put("id", String.format("1-30_%s", name));
        object.put("isleaf", true);
        object.put("status", 0);

        return object;
    }

    /**
     * Only the fill color varies; the radius, stroke color and opacities are fixed. Like the other
     * style builders, it returns a one-element array.
     */
    public static JSONArray getPointStyle(String color) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject(true);
        object.put("imageWidth", 0);
        object.put("circleWidth", 0);
        object.put("texture", "");
        object.put("labelType", "散点图");
        object.put("circleR", 5);
        object.put("fillAlpha", 1);
        object.put("type", "scatter");
        object.put("imageHeight", 0);
        object.put("defaultRadius", 25);
        object.put("fillColor", color);
        object.put("fillType", "circle");
        object.put("strokeAlpha", 1);
        object.put("strokeColor", "#cccccc");
        array.add(object);
        return array;
    }

    public static JSONArray getLineStyle(String color) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject(true);
        object.put("strokeWidth", 1);
        object.put("lineCap", "butt");
        object.put("lineJoin", "miter");
        object.put("sparsity", 1);
        object.put("strokeColor", color);
        object.put("dash", "");
        object.put("stroke", true);
        object.put("strokeOpacity", 1);
        array.add(object);
        return array;
    }

    /**
     * The caller chooses the fill color and whether the outline is drawn. The outline color is
     * fixed and the fill opacity is 0.5, so a filled area stays half transparent.
     */
    public static JSONArray getPolygonStyle(String fillColor, boolean stroke) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject(true);
        object.put("strokeWidth", 1);
        object.put("xspace", 0);
        object.put("fillOpacity", 0.5);
        object.put("cross", false);
        object.put("sparsity", 1);
        object.put("fill", true);
        object.put("stroke", stroke);
        object.put("yspace", 0);
        object.put("fillColor", fillColor);
        object.put("shadowHight", 0);
        object.put("textureratio", 1);
        object.put("textureOpacity", 1);
        object.put("strokeColor", "#ef261f");
        object.put("dash", "");
        object.put("shadowColor", "");
        object.put("strokeOpacity", 1);
        array.add(object);
        return array;
    }
}
