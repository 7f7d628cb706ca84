package com.jalralio.util.luban;

/**
 * 转换后的图片: 序号、路径和 base64 内容
 */
public class FileParcel {
    /**
     * Immutable. id is the picture's number in its batch, kept with its path and base64 text.
     */
    private final int id;
    private final String contentPath;
    private final String fileBase64;

    public FileParcel(int id, String contentPath, String fileBase64) {
        this.id = id;
        this.contentPath = contentPath;
        this.fileBase64 = fileBase64;
    }

    public int getId() {
        return id;
    }

    public String getContentPath() {
        return contentPath;
    }

    public String getFileBase64() {
        return fileBase64;
    }
}
