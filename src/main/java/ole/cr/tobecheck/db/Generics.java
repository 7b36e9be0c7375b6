package ole.cr.tobecheck.db;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

public class Generics {

    public static final String NO = "NO";
    public static final String YES = "YES";
    public static final String PICTURE_BASE_URL = "https://media-host.example/serve?blob-key=";

    public static String booleanToString(Boolean flag) {
        // A null flag throws NullPointerException on unboxing.
        return flag ? YES : NO;
    }

    /**
     * Only the exact string YES maps to true. null and any other value map to false.
     */
    public static Boolean stringToBoolean(String flag) {
        if (flag == null) {
            return false;
        } else {
            return flag.equals(YES);
        }
    }

    /**
     * Computes the MD5 hash of the received string
     *
     * @param textCoded text to hash
     * @return the hash as a hexadecimal string, the text itself if hashing fails,
     * or an empty string for null or empty input
     */
    public static String md5(String textCoded) {

        String r = "";
        MessageDigest md;
        byte resultado[];
        byte encrypted[];

        if (textCoded != null && textCoded.length() > 0) {
            try {
                md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII text is hashed as that
                // charset's bytes.
                encrypted = textCoded.getBytes();
                resultado = md.digest(encrypted);
                r = toHexadecimal(resultado);
            } catch (Exception e) {
                r = textCoded;
            }
        }
        return r;
    }

    /**
     * Changes the bytes array to string
     *
     * @param datos bytes to convert
     * @return the translation to a hexadecimal string
     */
    private static String toHexadecimal(byte datos[]) {
        String resultado = "";
        String cadAux = "";
        int leido;
        boolean ult0 = false;

        ByteArrayInputStream input = new ByteArrayInputStream(datos);
        leido = input.read();

        while (leido != -1) {
            cadAux = Integer.toHexString(leido);
            // Byte values under 0x10 get a leading zero so each byte yields two hex digits. For
            // example, 10 becomes 0a and 255 becomes ff.
            if (cadAux.length() < 2) {
                resultado += "0";
                if (cadAux.length() == 0) {
                    ult0 = true;
                }
            } else {
                ult0 = false;
            }

            resultado += cadAux;
            leido = input.read();
        }

        // drops the next-to-last character when the last flag is set
        if (ult0) {
            resultado = resultado.substring(0, resultado.length() - 2)
                    + resultado.charAt(resultado.length() - 1);
        }

        return resultado;
    }
}
