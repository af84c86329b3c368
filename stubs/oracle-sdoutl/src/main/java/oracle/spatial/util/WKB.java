// Stand-in for Oracle Spatial's oracle.spatial.util.WKB (sdoutl, not served by Maven Central in a
// usable version): converts an SDO_GEOMETRY object (oracle.sql.STRUCT) to ISO WKB, little-endian.
// Covers the element kinds of simple features: points (SDO_POINT or etype 1), line strings
// (etype 2, straight segments), polygon rings (etype 1003/2003, straight or rectangle) and their
// multi/collection forms.
package oracle.spatial.util;

import oracle.sql.STRUCT;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WKB {

    public byte[] fromSTRUCT(STRUCT struct) throws SQLException {
        if (struct == null) return null;
        Object[] attributes = struct.getAttributes();
        int gtype = ((Number) attributes[0]).intValue();
        int dims = gtype / 1000 == 0 ? 2 : gtype / 1000;
        int type = gtype % 100;
        double[] ordinates = toDoubles(attributes[4]);
        double[] elemInfo = toDoubles(attributes[3]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (type == 1 && attributes[2] != null && ordinates == null) {
            double[] point = toDoubles(((STRUCT) attributes[2]).getAttributes());
            writeHeader(out, 1, dims);
            writePoints(out, point, 0, dims, dims);
            return out.toByteArray();
        }
        if (elemInfo == null || ordinates == null) return null;

        // Each geometry part: a point set, a line, or a polygon (outer ring followed by inner rings).
        List<Integer> partTypes = new ArrayList<>();
        List<List<double[]>> parts = new ArrayList<>();
        for (int i = 0; i < elemInfo.length; i += 3) {
            int offset = (int) elemInfo[i] - 1;
            int etype = (int) elemInfo[i + 1];
            int interpretation = (int) elemInfo[i + 2];
            int end = i + 3 < elemInfo.length ? (int) elemInfo[i + 3] - 1 : ordinates.length;
            double[] coords = new double[end - offset];
            System.arraycopy(ordinates, offset, coords, 0, coords.length);
            if (etype == 1003 || etype == 2003) {
                if (interpretation == 3) coords = rectangle(coords, dims);
                if (etype == 1003) {
                    partTypes.add(3);
                    parts.add(new ArrayList<>());
                }
                parts.get(parts.size() - 1).add(coords);
            } else if (etype == 1 || etype == 2) {
                partTypes.add(etype);
                List<double[]> part = new ArrayList<>();
                part.add(coords);
                parts.add(part);
            } else {
                throw new SQLException("SDO element type " + etype + " is not supported");
            }
        }

        boolean multi = type >= 4 || parts.size() > 1 || (type == 1 && ordinates.length > dims);
        if (multi) {
            int count = 0;
            for (int p = 0; p < parts.size(); p++) {
                count += partTypes.get(p) == 1 && type != 4 ? parts.get(p).get(0).length / dims : 1;
            }
            // SDO types 1/5 point(s), 2/6 line(s), 3/7 polygon(s), 4 collection -> WKB 4, 5, 6, 7
            writeHeader(out, new int[]{0, 4, 5, 6, 7, 4, 5, 6}[type], dims);
            writeInt(out, count);
        }
        for (int p = 0; p < parts.size(); p++) {
            writePart(out, partTypes.get(p), parts.get(p), dims, multi && type != 4);
        }
        return out.toByteArray();
    }

    private void writePart(ByteArrayOutputStream out, int partType, List<double[]> rings, int dims, boolean pointsAsMembers) {
        double[] first = rings.get(0);
        if (partType == 1) {
            int count = first.length / dims;
            if (count == 1 || pointsAsMembers) {
                for (int i = 0; i < count; i++) {
                    writeHeader(out, 1, dims);
                    writePoints(out, first, i * dims, dims, dims);
                }
            } else {
                writeHeader(out, 4, dims);
                writeInt(out, count);
                for (int i = 0; i < count; i++) {
                    writeHeader(out, 1, dims);
                    writePoints(out, first, i * dims, dims, dims);
                }
            }
        } else if (partType == 2) {
            writeHeader(out, 2, dims);
            writeInt(out, first.length / dims);
            writePoints(out, first, 0, first.length, dims);
        } else {
            writeHeader(out, 3, dims);
            writeInt(out, rings.size());
            for (double[] ring : rings) {
                writeInt(out, ring.length / dims);
                writePoints(out, ring, 0, ring.length, dims);
            }
        }
    }

    private static double[] rectangle(double[] coords, int dims) {
        double xmin = coords[0], ymin = coords[1], xmax = coords[dims], ymax = coords[dims + 1];
        double[] xy = {xmin, ymin, xmax, ymin, xmax, ymax, xmin, ymax, xmin, ymin};
        if (dims == 2) return xy;
        double[] result = new double[5 * dims];
        for (int i = 0; i < 5; i++) {
            result[i * dims] = xy[i * 2];
            result[i * dims + 1] = xy[i * 2 + 1];
        }
        return result;
    }

    private static double[] toDoubles(Object value) throws SQLException {
        if (value == null) return null;
        Object[] values = value instanceof Array ? (Object[]) ((Array) value).getArray() : (Object[]) value;
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? Double.NaN : ((Number) values[i]).doubleValue();
        }
        return result;
    }

    private static void writeHeader(ByteArrayOutputStream out, int wkbType, int dims) {
        out.write(1);
        writeInt(out, dims == 3 ? wkbType + 1000 : (dims == 4 ? wkbType + 3000 : wkbType));
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
    }

    private static void writePoints(ByteArrayOutputStream out, double[] coords, int from, int to, int dims) {
        for (int i = from; i < to && i < coords.length; i++) {
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(coords[i]).array(), 0, 8);
        }
    }
}
