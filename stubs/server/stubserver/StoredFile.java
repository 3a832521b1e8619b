/*
 * Part of the cloud server stand-in: one uploaded file (picture, video, document, audio or
 * wallpaper) of a user.
 */
package stubserver;

import java.io.File;

public final class StoredFile {
    public String type;
    public String fileEncodeName;
    public String fileOriginalName;
    /** Path below the download address: the URL is fileServerDownloadAddr + relativePath. */
    public String relativePath;
    public String thumbRelativePath;
    public File file;
    public long length;
    /** yyyyMMddHHmmss */
    public String lastModified;
    public String uploadTime;
    public long duration;
    public int width;
    public int height;
    /** The album (pictures) or the folder (documents) the file was uploaded into. */
    public String dir;
    /** The picture's EXIF text, when the upload sent one. */
    public String exif;
}
