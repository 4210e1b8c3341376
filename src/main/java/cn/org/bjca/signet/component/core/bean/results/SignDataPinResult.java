/*
 * Same fields as SignDataResult; it is the distinct type the 1206 PIN signing callback casts to.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class SignDataPinResult extends SignDataResult {
}
