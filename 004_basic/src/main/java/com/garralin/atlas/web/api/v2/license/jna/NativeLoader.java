package com.garralin.atlas.web.api.v2.license.jna;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Finds the native libraries of the licence check (dongle and daemon) so that they can be loaded
 * with System.load. Looks in java.library.path first, then for the library packed on the class
 * path (copied to a temporary file). Returns null when the library is nowhere.
 */
public class NativeLoader {

    public static String initializeLibrary(String libraryName) {
        String fileName = System.mapLibraryName(libraryName);
        String libraryPath = System.getProperty("java.library.path", "");
        for (String directory : libraryPath.split(File.pathSeparator)) {
            if (directory.isEmpty()) continue;
            File file = new File(directory, fileName);
            if (file.isFile()) return file.getAbsolutePath();
        }
        try (InputStream in = NativeLoader.class.getResourceAsStream("/" + fileName)) {
            if (in == null) return null;
            File tempFile = File.createTempFile(libraryName, fileName.substring(fileName.lastIndexOf('.')));
            tempFile.deleteOnExit();
            Files.copy(in, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return tempFile.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
