/*
 * Empty root of the request beans; RequestBase extends it with accessToken.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class MsspRequestBase {
}
