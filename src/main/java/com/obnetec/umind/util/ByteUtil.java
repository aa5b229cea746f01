package com.obnetec.umind.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ByteUtil {

    /** The whole content of the file at path. */
    public static byte[] readStream(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
