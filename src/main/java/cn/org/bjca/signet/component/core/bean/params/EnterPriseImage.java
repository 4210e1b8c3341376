/*
 * One enterprise image entry: an imageID and a name, as in EnterpriseSeal, plus the image itself
 * held as a string.
 */
package cn.org.bjca.signet.component.core.bean.params;

public class EnterPriseImage {
    private String imageID;
    private String name;
    private String image;

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
