package com.bradalin.service;

import java.io.File;

/**
 * Stand-in for the cloud SDK's ACFileInfo: a stored file named by bucket and file name, with the
 * local file to upload and its access rules.
 */
public class ACFileInfo {

    private final String bucket;
    private final String filename;
    private File file;
    private ACACL acl;

    public ACFileInfo(String bucket, String filename) {
        this.bucket = bucket;
        this.filename = filename;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilename() {
        return filename;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setACL(ACACL acl) {
        this.acl = acl;
    }

    public ACACL getACL() {
        return acl;
    }
}
