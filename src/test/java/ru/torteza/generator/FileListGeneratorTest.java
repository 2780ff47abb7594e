/*
 * Runs FileListGenerator in a child JVM for each case: every test builds a file tree with write,
 * calls run with a mode ("val", "gen" or none) and optional -D properties, then checks the exit
 * code, the captured text in out, and the files the program leaves behind. The field out is shared
 * state that each run call overwrites, so assertions on it always refer to the most recent run.
 */
package ru.torteza.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the program as its users do: a child java process whose working directory is a tree made
 * by the test.
 */
public class FileListGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Combined stdout and stderr of the latest run, decoded as UTF-8.
     */
    private String out;

    @Test
    public void validateOnlyReportsNameAndXmlErrors() throws Exception {
        File root = tmp.getRoot();
        write(root, "bad name.txt", "x");
        write(root, "sub/Upper.txt", "x");
        write(root, "forms/plain.xml", "<forms/>");
        write(root, "forms/broken.xml", "<forms>\n<a>\n</forms>");
        write(root, "scen/junk.xml", "not xml");
        write(root, "other.xml", "<catalog/>");
        // Four errors are expected: the space in a name, the upper-case name, the mismatched tag
        // in broken.xml and the unparseable junk.xml. The root-only forms/plain.xml and the
        // catalog file must not appear.
        assertEquals(1, run(root, "val"));
        assertTrue(out.contains("Files with wrong characters in filename:\n    bad name.txt\n"));
        assertTrue(out.contains("Files with wrong cases in filename:\n    sub/Upper.txt\n"));
        assertTrue(out.contains("File: forms/broken.xml\n3:3   "));
        // A file that is not XML at all is reported without a position, so line and column print
        // as -1.
        assertTrue(out.contains("File: scen/junk.xml\n-1:-1   "));
        assertFalse(out.contains("forms/plain.xml"));
        assertFalse(out.contains("other.xml"));
        assertTrue(out.contains("Total errors: 4\n"));
    }

    @Test
    public void fullProcessingGeneratesOnlyWhenValid() throws Exception {
        File root = tmp.getRoot();
        File bad = write(root, "Bad.txt", "x");
        write(root, "forms/f.xml", "<forms/>");
        // With no argument the program validates first, so the upper-case Bad.txt gives exit 1 and
        // no list.xml; once it is deleted the same tree yields exit 0 and a list.
        assertEquals(1, run(root, null));
        assertFalse(new File(root, "list.xml").exists());
        assertTrue(bad.delete());
        assertEquals(0, run(root, null));
        assertTrue(out.contains("Total errors: 0\n"));
        assertTrue(read(root, "list.xml").contains("<file name=\"forms/f.xml\""));
    }

    @Test
    public void wrongArgumentPrintsUsage() throws Exception {
        // An unknown mode still exits 0, prints only the usage line and writes nothing into the
        // working directory.
        assertEquals(0, run(tmp.getRoot(), "list"));
        assertEquals("Wrong param, Use java -jar FileListGenerator.jar [gen|val]\n", out);
        assertEquals(0, tmp.getRoot().list().length);
    }

    @Test
    public void settingsComeFromSchemeFolderOrSchemeDir() throws Exception {
        File root = tmp.newFolder("root");
        // With validate-only, broken.xml is printed but not counted, so the total stays 0 and the
        // exit code is 0; scenario.check=off hides wrong.xml and the exclude hides skip/.
        write(root, "scheme/options.properties", "form.check=validate-only\nscenario.check=off\npaths.check.exclude=skip\n");
        write(root, "forms/broken.xml", "<forms><a></forms>");
        write(root, "scen/wrong.xml", "<scenario xmlns=\"urn:other\"/>");
        write(root, "skip/Bad.txt", "x");
        assertEquals(0, run(root, "val"));
        assertTrue(out.contains("File: forms/broken.xml\n"));
        assertFalse(out.contains("scen/wrong.xml"));
        assertFalse(out.contains("skip/"));
        assertTrue(out.contains("Total errors: 0\n"));

        // The scheme.dir property points at a second settings folder, which wins over root/scheme:
        // with no exclude, skip/Bad.txt and broken.xml give two errors.
        File scheme = write(tmp.getRoot(), "scheme/options.properties", "form.check=enable\n").getParentFile();
        assertEquals(1, run(root, "val", "-Dscheme.dir=" + scheme));
        assertTrue(out.contains("    skip/Bad.txt\n"));
        assertTrue(out.contains("Total errors: 2\n"));
    }

    @Test
    public void namespaceIsRequiredOnlyWhereTheSettingsSaySo() throws Exception {
        File root = tmp.getRoot();
        // Only forms require the namespace, so f/plain.xml fails at 1:9, just past the 8-character
        // tag, while s/plain.xml passes because XsdValidator moves unprefixed elements into the
        // scenario namespace; s/other.xml keeps its foreign namespace and fails.
        write(root, "scheme/options.properties", "form.check=enable\nform.namespace=required\nscenario.check=enable\n");
        write(root, "f/plain.xml", "<forms/>");
        write(root, "f/ns.xml", "<forms xmlns=\"urn:ru:torteza:schemas:forms\"/>");
        write(root, "s/plain.xml", "<scenario><step/></scenario>");
        write(root, "s/ns.xml", "<scenario xmlns=\"urn:ru:torteza:schemas:scenario\"><step/></scenario>");
        write(root, "s/other.xml", "<scenario xmlns=\"urn:other\"/>");
        assertEquals(1, run(root, "val"));
        assertTrue(out.contains("File: f/plain.xml\n1:9   "));
        assertTrue(out.contains("File: s/other.xml\n"));
        assertFalse(out.contains("ns.xml"));
        assertFalse(out.contains("s/plain.xml"));
        assertTrue(out.contains("Total errors: 2\n"));
    }

    @Test
    public void generateListsFilesWithChecksums() throws Exception {
        File root = tmp.newFolder("root");
        File work = tmp.newFolder("work");
        write(root, "sub/a.txt", "hello");
        write(root, "skip/b.txt", "x");
        write(root, "scheme/options.properties", "paths.generate.exclude=skip\n");
        // The app.dir property separates the scanned tree (root) from the working directory (work)
        // where list.xml and list.crc are written.
        assertEquals(0, run(work, "gen", "-Dapp.dir=" + root));
        assertTrue(out.contains("Generate new version: 1\n"));
        File list = new File(work, "list.xml");
        NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(list).getElementsByTagName("file");
        assertEquals(1, files.getLength());
        Element file = (Element) files.item(0);
        assertEquals("sub/a.txt", file.getAttribute("name"));
        assertEquals(Long.toString(crc("hello".getBytes(StandardCharsets.UTF_8))), file.getAttribute("crc"));
        assertEquals("5", file.getAttribute("size"));
        // list.crc holds the CRC32, byte length and modification time of list.xml, separated by
        // single spaces.
        assertEquals(crc(Files.readAllBytes(list.toPath())) + " " + list.length() + " " + list.lastModified(), read(work, "list.crc"));

        // A stale build number of 99 must be reset to 0 by the next generation.
        write(work, "update.build", "99");
        assertEquals(0, run(work, "gen", "-Dapp.dir=" + root));
        assertEquals("0", read(work, "update.build"));
    }

    @Test
    public void generateExitsTwoWhenListCannotBeCreated() throws Exception {
        // A directory named list.xml blocks creation of the file, which must produce exit code 2.
        assertTrue(tmp.newFolder("list.xml").isDirectory());
        assertEquals(2, run(tmp.getRoot(), "gen"));
        assertTrue(out.contains("Can't create list.xml: "));
    }

    @Test
    public void generateSkipsADirectoryThatCannotBeRead() throws Exception {
        File root = tmp.getRoot();
        write(root, "a.txt", "x");
        File locked = write(root, "locked/b.txt", "x").getParentFile();
        // Read permission is removed for all users and restored in finally so TemporaryFolder can
        // delete the tree afterwards.
        assertTrue(locked.setReadable(false, false));
        try {
            // The superuser reads it anyway, so there the case shows nothing.
            assumeFalse(locked.canRead());
            assertEquals(0, run(root, "gen"));
            // The unreadable directory is reported and skipped, yet generation still succeeds and
            // lists the readable a.txt.
            assertTrue(out.contains("Can't read directory: ./locked\n"));
            assertTrue(read(root, "list.xml").contains("<file name=\"a.txt\""));
        } finally {
            locked.setReadable(true, false);
        }
    }

    private int run(File dir, String arg, String... properties) throws Exception {
        // The child uses the same java binary and classpath as the test JVM so it can load
        // FileListGenerator.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        // Properties go before the class name so the JVM takes them as system properties, not
        // program arguments.
        command.addAll(Arrays.asList(properties));
        command.add(FileListGenerator.class.getName());
        if (arg != null) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot block on a full pipe.
        out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor();
    }

    private static File write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        // Nested paths such as sub/Upper.txt need their parent directories created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // getValue gives the unsigned 32-bit checksum as a long, matching the decimal form the
        // generator writes.
        return crc.getValue();
    }
}
