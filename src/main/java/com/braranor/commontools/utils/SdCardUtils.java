package com.braranor.commontools.utils;

import android.content.Context;

import java.io.File;

public class SdCardUtils {

    /** The directory of the user's own home covers, ending with the separator; made when missing. */
    public static String getHomeCoverLocalPath(Context context) {
        File dir = new File(context.getFilesDir(), "home_cover");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
