/*
 * Packs the given files flat into one zip archive with the JDK zip streams.
 */
package com.garralin.atlas.map.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes the files (by their names, no folders) into one zip file.
     */
    public static void compress(File[] files, String targetZipPath) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(targetZipPath))) {
            for (File file : files) {
                // Uses only the file name, so two files with the same name from different folders
                // make ZipOutputStream throw a ZipException for a duplicate entry.
                zip.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
