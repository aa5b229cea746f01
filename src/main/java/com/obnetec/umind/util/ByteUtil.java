package com.obnetec.umind.util;

import com.blankj.utilcode.util.FileIOUtils;

public class ByteUtil {

    /** The whole content of the file at path. */
    public static byte[] readStream(String path) {
        return FileIOUtils.readFile2BytesByStream(path);
    }
}
