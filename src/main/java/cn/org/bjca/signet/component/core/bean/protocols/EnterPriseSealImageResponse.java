/*
 * Returns one image as a string, next to errCode and errMsg.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class EnterPriseSealImageResponse extends MsspResponseBase {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
