// Stand-in for Tiny (com.zxy.tiny, not served by any registry): source(path|file).asFile()
// .withOptions(options).compress(callback) decodes the image off the main thread, writes it as a JPEG
// exactly to options.outfile at options.quality and calls back on the main thread.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: every compression names its own output file. */
    public void init(Application application) {
    }

    public FileCompressor source(String path) {
        return new FileCompressor(path);
    }

    public FileCompressor source(File file) {
        return new FileCompressor(file.getAbsolutePath());
    }

    public static class FileCompressOptions {
        public int quality = 76;
        public String outfile;
    }

    public static class FileCompressor {
        private final String source;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressor(String source) {
            this.source = source;
        }

        public FileCompressor asFile() {
            return this;
        }

        public FileCompressor withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(final FileCallback callback) {
            final String outfile = options.outfile;
            final int quality = options.quality;
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Throwable error = null;
                    try {
                        write(source, outfile, quality);
                    } catch (Exception e) {
                        error = e;
                    }
                    final Throwable t = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(t == null, t == null ? outfile : null, t);
                        }
                    });
                }
            });
        }

        private static void write(String source, String outfile, int quality) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeFile(source);
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            // A null outfile throws here, so the callback reports failure; Tiny itself writes to a
            // file it names when outfile is not set.
            File out = new File(outfile);
            File dir = out.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            OutputStream os = new FileOutputStream(out);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
                    throw new IOException("cannot write " + outfile);
                }
            } finally {
                os.close();
                bitmap.recycle();
            }
        }
    }
}
