package cn.org.bjca.signet.component.seal.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files under the app's external files folder, which the signature screen reads back.
 */
public class FileUtils {

    /**
     * A null root means the app's external files folder.
     */
    public static boolean saveFile(Context context, byte[] data, String root, String folder, String fileName) {
        File dir = new File(root == null ? context.getExternalFilesDir(null).getPath() : root, folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing file reads as "".
     */
    public static String readFile(String path) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
