/*
 * Helpers for file names: the thumbnail prefix and suffix shared with the thumbnail code,
 * restoring spaces from a marker, and extracting an extension.
 */
package com.ralretor.dongji.model.tool;

public class FileNameTool {
    public static final String TXBF_THUMB = "txbf_thumb_";
    public static final String THUMB_SUFFIX = ".jpg";

    public static String parseFileSrcName(String fileName) {
        if (fileName == null) {
            return null;
        }

        // Each _sflag_ marker becomes a space before trimming; example: a_sflag_b.mp4 becomes a
        // b.mp4.
        if (fileName.contains("_sflag_")) {
            fileName = fileName.replace("_sflag_", " ");
        }

        return fileName.trim();
    }

    public static String parseFileSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }

        // Spaces are removed first, so "a.mp 4" yields .mp4; the result keeps its leading dot, and
        // a name without a dot yields an empty string.
        String tmpFileName = fileName.replace(" ", "");
        tmpFileName = tmpFileName.trim();

        if (tmpFileName.length() == 0) {
            return "";
        }
        if (tmpFileName.contains(".")) {
            return tmpFileName.substring(tmpFileName.lastIndexOf("."));
        } else {
            return "";
        }
    }
}
