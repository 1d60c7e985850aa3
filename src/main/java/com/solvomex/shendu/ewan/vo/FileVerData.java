/*
 * Bean holding a version string and an int size, which FileTransVerData copies together with a
 * file path.
 */
package com.solvomex.shendu.ewan.vo;

/** File version and size. */
public class FileVerData {
    private String ver;
    private int size;

    public FileVerData() {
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
