/*
 * Compresses an existing image file into a smaller output file with the Tiny library. The quality
 * it chooses drops in steps as the source file grows. A missing source is ignored, and the result
 * of the compression is discarded.
 */
package com.ralretor.dongji.model.thumb;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;

public class PicThumbTool {
    /**
     * Size thresholds in bytes, each a whole number of mebibytes (1048576 = 1024 × 1024).
     */
    private static final long BYTE_ONE_MB = 1048576;
    private static final long BYTE_TWO_MB = 2097152;
    private static final long BYTE_THREE_MB = 3145728;
    private static final long BYTE_FOUR_MB = 4194304;
    private static final long BYTE_FIVE_MB = 5242880;

    public static void createThumb(String filePath, String outFile){
        File sourceFile = new File(filePath);

        if(!sourceFile.exists()){
            return;
        }

        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.outfile = outFile;

        long fileSize = sourceFile.length();

        // Example: a 1572864-byte source is over the first bound but within 2097152, so it gets
        // quality 40; anything over 5242880 bytes gets 20.
        if(fileSize <= BYTE_ONE_MB){
            options.quality = 80;
        }else if(fileSize <= BYTE_TWO_MB){
            options.quality = 40;
        }else if(fileSize <= BYTE_THREE_MB){
            options.quality = 35;
        }else if(fileSize <= BYTE_FOUR_MB){
            options.quality = 30;
        }else if(fileSize <= BYTE_FIVE_MB){
            options.quality = 25;
        }else{
            options.quality = 20;
        }

        // The callback is empty, so success or failure never reaches the caller, and createThumb
        // does not wait for the output to exist.
        Tiny.getInstance().source(filePath).asFile().withOptions(options).compress(new FileCallback() {
            @Override public void callback(boolean isSuccess, String outfile, Throwable t) {
            }
        });
    }
}
