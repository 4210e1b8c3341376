/*
 * An enterprise name plus its seals as a list of EnterpriseSeal id and name pairs, with errCode
 * and errMsg inherited. EnterpriseSealBaseInfo holds the same two values under other names.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import java.util.List;

public class EnterPriseSealResponse extends MsspResponseBase {
    private String name;
    /**
     * Seals come as ids and names only; EnterPriseSealImageRequest fetches an image by imageID.
     */
    private List<EnterpriseSeal> enterpriseSeal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EnterpriseSeal> getEnterpriseSeal() {
        return enterpriseSeal;
    }

    public void setEnterpriseSeal(List<EnterpriseSeal> enterpriseSeal) {
        this.enterpriseSeal = enterpriseSeal;
    }
}
