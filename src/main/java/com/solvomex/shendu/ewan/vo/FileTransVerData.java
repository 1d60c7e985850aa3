/*
 * Bean pairing a file path with a version and a size, where the two-argument constructor takes the
 * version and size from a FileVerData.
 */
package com.solvomex.shendu.ewan.vo;

/** File path with its version and size. */
public class FileTransVerData {
    private String filePath;
    private String ver;
    private int size;

    public FileTransVerData() {
    }

    /**
     * Both values are read once at construction, so later setter calls on verData don't reach this
     * object; a null verData throws NullPointerException.
     */
    public FileTransVerData(String filePath, FileVerData verData) {
        this.filePath = filePath;
        this.ver = verData.getVer();
        this.size = verData.getSize();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
