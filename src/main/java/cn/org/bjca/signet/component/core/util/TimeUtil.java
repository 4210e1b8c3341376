package cn.org.bjca.signet.component.core.util;

public class TimeUtil {

    /**
     * Turns the seconds left on a key lock into readable text, for example "3725" into "1小时2分5秒".
     */
    public static String formatLockTime(String lockTime) {
        long seconds;
        try {
            seconds = Long.parseLong(lockTime.trim());
        } catch (Exception e) {
            return lockTime;
        }
        StringBuilder builder = new StringBuilder();
        if (seconds >= 3600) {
            builder.append(seconds / 3600).append("小时");
        }
        if (seconds >= 60) {
            builder.append(seconds % 3600 / 60).append("分");
        }
        return builder.append(seconds % 60).append("秒").toString();
    }
}
