/*
 * Receives the selected choice as a type code string.
 */
package cn.org.bjca.signet.component.core.listener;

public interface SelectionListener {
    void selectResult(String typeCode);
}
