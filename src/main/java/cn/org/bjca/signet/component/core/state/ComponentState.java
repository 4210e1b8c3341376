package cn.org.bjca.signet.component.core.state;

/**
 * True while one SDK screen is running; a second call is ignored until the first one reports.
 */
public class ComponentState {
    public static boolean busy = false;
}
