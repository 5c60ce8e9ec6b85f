/*
 * Exercises FileUtils on paths inside a fresh temporary folder per test: creating and checking
 * files, reading text with encoding detection, copying with a progress listener, renaming and
 * merging folders, digests and sizes, name parsing, and selecting date-named folders in a range.
 * path maps a name into that folder, put creates a file and writes text into it, and write puts
 * raw bytes into a file made by createFileAlways.
 */
package com.example.guoweionoff.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.guoweionoff.AppTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 13: the file helpers, by purpose. */
public class FileUtilsTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /** Writes text into a file, making its folders. */
    void put(String name, String text) throws Exception {
        FileUtils.createFileAlways(path(name));
        FileUtils.writeString(path(name), text);
    }

    static void write(String path, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(FileUtils.createFileAlways(path));
        out.write(bytes);
        out.close();
    }

    @Test
    public void createsFilesAndFoldersAndChecksThem() throws Exception {
        File file = FileUtils.createFileAlways(path("a/b/c.txt"));
        assertTrue(file.isFile());
        assertTrue(FileUtils.createDirectoryAlways(path("d/e")).isDirectory());
        // checkFile accepts the empty file, while exists below rejects and deletes it, so
        // checkFile has to run first.
        assertTrue(FileUtils.checkFile(file.getPath()));
        assertFalse(FileUtils.checkFile(path("missing")));
        assertFalse(FileUtils.checkFile(""));
        // an empty file does not count as existing, and is removed
        assertFalse(FileUtils.exists(file.getPath()));
        assertFalse(file.exists());
        put("full", "x");
        assertTrue(FileUtils.exists(path("full")));
    }

    @Test
    public void readsAndWritesTextByItsEncoding() throws Exception {
        assertTrue(FileUtils.writeString(path("plain"), "line one\nline two"));
        assertEquals("line one\nline two", FileUtils.readString(path("plain")));
        // A missing file reads as null.
        assertNull(FileUtils.readString(path("missing")));

        String text = "\u5f00\u5173\u673a";
        // The same text is written three ways: with a UTF-8 byte-order mark, with the
        // little-endian UTF-16 mark, and as gb2312 with no mark.
        write(path("bom"), concat(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text.getBytes("UTF-8")));
        write(path("utf16"), concat(new byte[]{(byte) 0xFF, (byte) 0xFE}, text.getBytes("UTF-16LE")));
        write(path("gb"), (text + "\n" + text).getBytes(Charset.forName("gb2312")));
        assertEquals("UTF-8", FileUtils.resolveCode(path("bom")));
        assertEquals("UTF-16", FileUtils.resolveCode(path("utf16")));
        assertEquals("gb2312", FileUtils.resolveCode(path("gb")));
        // The UTF-8 mark survives as U+FEFF while the UTF-16 mark is dropped, and the gb2312 read
        // joins its two lines without the newline.
        assertEquals("\ufeff" + text, FileUtils.readStringByCode(path("bom")));
        assertEquals(text, FileUtils.readStringByCode(path("utf16")));
        assertEquals(text + text, FileUtils.readStringByCode(path("gb")));
    }

    /**
     * Returns a new array holding a followed by b.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void copiesFilesAndFoldersTellingTheListenerTheLengths() throws Exception {
        // With 20000 bytes, progress arrives in 8192-byte steps: 8192, then 16384, then the
        // 3616-byte remainder reaching 20000. needCopy is asked once, before any of them.
        byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 7);
        write(path("src/one"), data);
        put("src/sub/two", "two");
        final List<String> heard = new ArrayList<>();
        FileUtils.OnCopyListener listener = new FileUtils.OnCopyListener() {
            public boolean needCopy(long fileLength, String fileName) {
                heard.add("need " + fileName + " " + fileLength);
                return true;
            }

            public void copyLength(long copyLength, long fileLength, File targetFile) {
                heard.add(targetFile.getName() + " " + copyLength + "/" + fileLength);
            }

            public void onCopy(long len) {
            }
        };
        assertTrue(FileUtils.copyFile(path("src/one"), path("dst/one"), listener));
        assertEquals(Arrays.asList("need one 20000", "one 8192/20000", "one 16384/20000", "one 20000/20000"), heard);
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(path("dst/one")).toPath()));

        // A folder copies with its subfolders; getLength sums the file lengths, so 20000 plus 3 is
        // 20003.
        assertTrue(FileUtils.copyFile(path("src"), path("copy"), false));
        assertEquals("two", FileUtils.readString(path("copy/sub/two")));
        assertEquals(20003, FileUtils.getLength(path("copy")));
        // A missing source returns false.
        assertFalse(FileUtils.copyFile(path("missing"), path("x"), true));
    }

    @Test
    public void renamesMovesMergesAndDeletes() throws Exception {
        put("a", "a");
        put("b", "b");
        // Without overwrite, renaming onto an existing file fails; with overwrite, b takes a's
        // text and a is gone.
        assertFalse(FileUtils.rename(path("a"), path("b"), false));
        assertTrue(FileUtils.rename(path("a"), path("b"), true));
        assertEquals("a", FileUtils.readString(path("b")));
        assertFalse(new File(path("a")).exists());

        put("from/x", "new x");
        put("from/y", "y");
        put("to/x", "old x");
        put("to/z", "z");
        // Renaming a folder onto an existing one merges them: same-named files take the source's
        // text, new files are added, and files only in the target stay.
        assertTrue(FileUtils.rename(new File(path("from")), new File(path("to")), true));
        assertEquals("new x", FileUtils.readString(path("to/x")));
        assertEquals("y", FileUtils.readString(path("to/y")));
        assertEquals("z", FileUtils.readString(path("to/z")));

        // deleteFile removes the folder together with its contents.
        FileUtils.deleteFile(path("to"));
        assertFalse(new File(path("to")).exists());
    }

    @Test
    public void digestsLengthsAndNames() throws Exception {
        put("dir/a.txt", "abc");
        put("dir/sub/b.txt", "");
        put("dir/sub/c.txt", "0");
        // The expected digest as an unsigned hex number, which BigInteger writes without leading
        // zeros.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest("abc".getBytes())).toString(16);
        assertEquals(md5, FileUtils.getFileMD5(path("dir/a.txt")));
        assertNull(FileUtils.getFileMD5(path("dir")));
        // Recursive, it gives three entries keyed by full path, the empty file included;
        // non-recursive, it sees only a.txt.
        Map<String, String> all = FileUtils.getDirMD5(new File(path("dir")), true);
        assertEquals(3, all.size());
        assertEquals(md5, all.get(path("dir/a.txt")));
        assertEquals(1, FileUtils.getDirMD5(new File(path("dir")), false).size());

        // A folder's length is the sum of its files, 3 + 0 + 1; a missing path gives -1.
        assertEquals(4, FileUtils.getLength(path("dir")));
        assertEquals(-1, FileUtils.getLength(path("missing")));
        // Sizes step by 1024 and show one decimal: 1536 is 1.5KB and 2 << 20 is 2.0MB.
        assertEquals("512.0B", FileUtils.getSizeString(512));
        assertEquals("1.5KB", FileUtils.getSizeString(1536));
        assertEquals("2.0MB", FileUtils.getSizeString(2L << 20));
        assertEquals("3.0GB", FileUtils.getSizeString(3L << 30));

        assertEquals("zip", FileUtils.getExtName("/a/b.c.zip", '.'));
        // A name that is only an extension yields a single space; getName cuts at the last
        // separator, and the zip check ignores case.
        assertEquals(" ", FileUtils.getExtName(".bashrc", '.'));
        assertEquals("/a/b.c", FileUtils.getName("/a/b.c.zip", '.'));
        assertTrue(FileUtils.isZIPFile("x.ZIP"));
        assertFalse(FileUtils.isZIPFile("x.mp4"));
    }

    @Test
    public void listsTheDateFoldersBetweenTwoDates() throws Exception {
        for (String name : new String[]{"2026-01-01", "2026-01-05", "2026-02-01", "2026-03-01"}) {
            tmp.newFolder("days", name);
        }
        // A plain file whose name falls inside the range is left out, so only folders count.
        tmp.newFile("days/2026-01-10");
        // Only the folders whose names fall between the two bounds come back, in order; a reversed
        // range returns none.
        assertEquals(Arrays.asList("2026-01-05", "2026-02-01"),
                FileUtils.getFileNameBetween("2026-01-02", "2026-02-15", path("days")));
        assertEquals(0, FileUtils.getFileNameBetween("2026-02-15", "2026-01-02", path("days")).size());
    }
}
