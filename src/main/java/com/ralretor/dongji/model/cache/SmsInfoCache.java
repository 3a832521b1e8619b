/*
 * Saves one string, the default SMS app package, as the content of a file at FileHelper's SD-card
 * root followed by system/backup, and reads it back through FileHelper.
 */
package com.ralretor.dongji.model.cache;

import com.ralretor.dongji.utils.FileHelper;

import java.io.File;

public class SmsInfoCache {

    private FileHelper fileUtil;

    private String cacheFilePath;

    public SmsInfoCache() {
        super();
        this.fileUtil = new FileHelper();
        this.cacheFilePath = fileUtil.getSdCardRoot() + "system" + File.separator + "backup";
    }

    public void saveDefaultSmsAppPkg(String defaultSmsAppPkg){
        fileUtil.writeFile(this.cacheFilePath, defaultSmsAppPkg);
    }

    public String getDefaultSmsAppPkg(){
        return fileUtil.readFile(this.cacheFilePath);
    }
}
