/*
 * Static helpers shared by the generator. They resolve the root and scheme directories from system
 * properties, turn absolute paths into root-relative ones and compute CRC32 checksums. They also
 * persist a build counter in update.build and the list.xml metadata in list.crc, both in the
 * working directory.
 */
package ru.torteza.generator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.CRC32;

public class Utils {

    /**
     * Caches the root's absolute path length for getRelativePath; 0 means not yet computed.
     */
    private static int length;

    public static File getRoot() {
        String dir = System.getProperty("app.dir");
        // The app.dir system property wins when set and non-empty; otherwise the current directory
        // is the root.
        return dir != null && !dir.isEmpty() ? new File(dir) : new File(".");
    }
    public static File getScheme() {
        String dir = System.getProperty("scheme.dir");
        // Without a non-empty scheme.dir, the scheme directory is "scheme" under the root.
        return dir != null && !dir.isEmpty() ? new File(dir) : new File(getRoot(),"/scheme/");
    }

    /**
     * Strips the root path plus one separator character, assuming the file lies under the root.
     * For example, root /app has length 4, so /app/a/b.xml becomes a/b.xml. The method is
     * synchronized so the lazy length is computed once.
     */
    public static synchronized String getRelativePath(File file) {
        if (length == 0) {
            length = getRoot().getAbsolutePath().length();
        }
        return file.getAbsolutePath().substring(length + 1);
    }

    /**
     * Feeds the file through CRC32 in 1024-byte chunks until read returns -1. On an IOException it
     * prints the stack trace and returns 0.
     */
    public static long calculateChecksum(File file) {
        FileInputStream fis = null;
        try {
            CRC32 cs = new CRC32();
            cs.reset();
            fis = new FileInputStream(file);
            byte buf[] = new byte[1024];
            int l;
            while ((l = fis.read(buf)) >= 0) {
                cs.update(buf, 0, l);
            }
            fis.close();
            return cs.getValue();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }

        return 0;
    }

    /**
     * The counter cycles from 0 to 99: 5 becomes 6, 99 wraps to 0 and a negative value resets to
     * 0. A missing or unparsable update.build reads as 0, so the first run writes 1.
     */
    public static void updateVersion() {
        int version = getVersion();
        if (version < 0) {
            version = 0;
        } else if (version >= 99) {
            version = 0;
        } else {
            version += 1;
        }
        System.out.println("Generate new version: " + version);
        setVersion(version);
    }

    private static int getVersion() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("update.build"), "utf-8"));
            String line = br.readLine();
            // Only the first line is parsed. An empty file makes readLine return null, parseInt
            // throws, and the method returns 0.
            return Integer.parseInt(line);
        } catch (Exception ex) {
            return 0;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Overwrites update.build with the bare number; any write error is ignored.
     */
    private static void setVersion(int version) {
        FileWriter bw = null;
        try {
            bw = new FileWriter(new File("update.build"));
            bw.append(Integer.toString(version));
            bw.flush();
        } catch (Exception ex) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Overwrites list.crc with three space-separated numbers, CRC, size and modification time, for
     * example "123 4567 890". Write errors are ignored.
     */
    public static void setListParams(long listCrc, long size, long modified) {
        FileWriter bw = null;
        try {
            bw = new FileWriter(new File("list.crc"));
            bw.append(Long.toString(listCrc) + " " + Long.toString(size) + " "+ modified);
            bw.flush();
        } catch (Exception ex) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ex) {
                }
            }
        }
    }    
}
