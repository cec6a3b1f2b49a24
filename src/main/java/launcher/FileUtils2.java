/*
 * Keeps a static table from file extension to an uppercase hex-digit string, filled once when the
 * class loads. It also has small helpers that delete a file or test whether a path exists, and the
 * delete helpers turn any exception into a false result.
 */
package launcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileUtils2 {

    /**
     * Keys are lowercase extensions without a dot. Several extensions share a value (xls and doc,
     * eps and ps), so a lookup from value back to extension has no single answer.
     */
    public static final Map<String, String> signatures = new HashMap();

    static {
        // Runs once during class initialization, so the map is complete before any other code can
        // read it.
        initSignatures();
    }

    private static void initSignatures(){
        signatures.put("jpg", "FFD8FF");
        signatures.put("png", "89504E47");
        signatures.put("gif", "47494638");
        signatures.put("tif", "49492A00");
        signatures.put("bmp", "424D");
        signatures.put("dwg", "41433130");
        signatures.put("html", "68746D6C3E");
        signatures.put("rtf", "7B5C727466");
        signatures.put("xml", "3C3F786D6C");
        signatures.put("zip", "504B0304");
        signatures.put("rar", "52617221");
        signatures.put("psd", "38425053");
        signatures.put("eml", "44656C69766572792D646174653A");
        signatures.put("dbx", "CFAD12FEC5FD746F");
        signatures.put("pst", "2142444E");
        signatures.put("xls", "D0CF11E0");
        signatures.put("doc", "D0CF11E0");
        signatures.put("mdb", "5374616E64617264204A");
        signatures.put("wpd", "FF575043");
        signatures.put("eps", "252150532D41646F6265");
        signatures.put("ps", "252150532D41646F6265");
        signatures.put("pdf", "255044462D312E");
        signatures.put("qdf", "AC9EBD8F");
        signatures.put("pwl", "E3828596");
        signatures.put("wav", "57415645");
        signatures.put("avi", "41564920");
        signatures.put("ram", "2E7261FD");
        signatures.put("rm", "2E524D46");
        signatures.put("mpg", "000001BA");
        signatures.put("mov", "6D6F6F76");
        signatures.put("asf", "3026B2758E66CF11");
        signatures.put("mid", "4D546864");
    }

    public static boolean deleteFile(String file) {
        try {
            File f = new File(file);
            // Returns false rather than throwing when the path names nothing or deletion fails. A
            // null string makes the File constructor throw NullPointerException, which the catch
            // also turns into false.
            return f.delete();
        } catch (Exception ex) {

        }
        return false;
    }

    public static boolean deleteFile(File file) {
        try {
            // A null argument throws NullPointerException here, and the catch turns it into false.
            return file.delete();
        } catch (Exception ex) {
        }
        return false;
    }

    public static boolean fileExists(String path) {
        // Unlike deleteFile, this does not catch a null path, so the NullPointerException reaches
        // the caller.
        File file = new File(path);
        return file.exists();
    }
}
