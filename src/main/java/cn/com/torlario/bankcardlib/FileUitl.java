/*
 * Reads a whole file into memory and returns its bytes as one line of Base64 text.
 */
package cn.com.torlario.bankcardlib;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUitl {

    /**
     * The Base64 text of the file at the path.
     */
    public static String encodeBase64File(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file's length, so readFully needs exactly that many bytes
        // or throws EOFException.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
