// Stand-in for Tiny (com.zxy.tiny, not served by any registry): the file-compression callback, in the
// Tiny 1.x three-argument form.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
