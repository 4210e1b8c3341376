package cn.org.bjca.signet.component.core.bean.protocols;

public class MsspRequestBase {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
