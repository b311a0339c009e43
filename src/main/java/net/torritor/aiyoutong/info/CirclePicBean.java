/*
 * Serializable holder for a single image path, ftpimage, which starts null until set.
 */
package net.torritor.aiyoutong.info;

import java.io.Serializable;

public class CirclePicBean implements Serializable {
    private String ftpimage;

    public String getFtpimage() {
        return ftpimage;
    }

    public void setFtpimage(String ftpimage) {
        this.ftpimage = ftpimage;
    }
}
