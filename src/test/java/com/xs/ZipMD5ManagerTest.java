/*
 * Tests ZipMD5Manager as it extracts offline resources into files/res, either from the bundled
 * resource.zip asset or from a user zip path. It also tests ZipMD5Entity listing the extracted
 * resource files by source type. Each test sets free space through ShadowStatFs and records both
 * failure callbacks, no-space and decode errors, in one list so their order can be checked.
 */
package com.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.calrifen.OffLineSourceEnum;
import com.calrifen.ZipMD5Entity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ZipMD5ManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File target = new File(context.getFilesDir(), "res");
    private final ZipMD5Manager manager = new ZipMD5Manager(context);
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        freeMegabytes(200);
        manager.setOnUzipErrorListener(() -> errors.add("space"));
    }

    private static void freeMegabytes(int megabytes) {
        // With a 4096-byte block, 256 blocks make one megabyte, so freeMegabytes(200) registers
        // the 200 MB free that megabytesAvailable reports.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, megabytes * 256, megabytes * 256);
    }

    private File unzip(String assetName, File userZip, OffLineSourceEnum type) {
        // A null userZip becomes a null path. Decode failures are logged by exception class name,
        // for example "dec EOFException".
        return manager.unzipResourceFile(assetName, userZip == null ? null : userZip.getPath(), target.getPath(), type,
                e -> errors.add("dec " + e.getClass().getSimpleName()));
    }

    /** Writes a zip of name, content pairs. */
    private File zip(String... entries) throws Exception {
        // Always writes the same user.zip in the cache dir, so a second call replaces the file the
        // previous extraction used.
        File file = new File(context.getCacheDir(), "user.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(target, path).toPath()), StandardCharsets.UTF_8);
    }

    private List<String> collected(OffLineSourceEnum type) {
        List<String> names = new ArrayList<>();
        // Keeps only the file names and sorts them, so the comparisons ignore directories and
        // listing order.
        for (String path : ZipMD5Entity.addResourcePathList(target, type)) {
            names.add(new File(path).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void extractsAssetZipOnceAndKeepsItsMd5s() throws Exception {
        assertEquals(target, unzip("resource.zip", null, OffLineSourceEnum.SOURCE_BOTN));
        assertEquals("chinese model\n", read("eval/bin/chn.snt.score/chn.dat"));
        assertEquals("1.0\n", read("eval/bin/version.txt"));
        // The MD5 record is kept as JSON in preferences named after
        // ZipMD5Manager.class.toString(), and it must list both model files and a successful save.
        String saved = context.getSharedPreferences(ZipMD5Manager.class.toString(), Context.MODE_PRIVATE).getString(ZipMD5Manager.SP_SSOUND_SDK, "");
        assertTrue(saved, saved.contains("\"chn.dat\"") && saved.contains("\"eng.dat\"") && saved.contains("\"isSaveSuccess\":true"));

        File marker = new File(target, "marker");
        assertTrue(marker.createNewFile());
        // An unchanged asset isn't extracted again: the marker added inside target survives the
        // second call.
        unzip("resource.zip", null, OffLineSourceEnum.SOURCE_BOTN);
        assertTrue(marker.exists());
        assertEquals("[]", errors.toString());
    }

    @Test
    public void changedUserZipIsExtractedAfresh() throws Exception {
        unzip(null, zip("eval/bin/chn.a/old.dat", "old", "eval/bin/chn.a/gone.dat", "gone"), OffLineSourceEnum.SOURCE_BOTN);
        assertTrue(new File(target, "eval/bin/chn.a/gone.dat").exists());
        // The changed zip overwrites old.dat and drops gone.dat, and its ../escaped.dat entry must
        // not land beside target.
        unzip(null, zip("eval/bin/chn.a/old.dat", "new", "../escaped.dat", "out"), OffLineSourceEnum.SOURCE_BOTN);
        assertEquals("new", read("eval/bin/chn.a/old.dat"));
        assertFalse(new File(target, "eval/bin/chn.a/gone.dat").exists());
        assertFalse(new File(target.getParentFile(), "escaped.dat").exists());
        assertEquals("[]", errors.toString());
    }

    @Test
    public void failuresReachTheirCallbacks() throws Exception {
        freeMegabytes(99);
        // With 99 MB free, the space callback fires and nothing is extracted; 200 MB, restored
        // next, passes the check.
        unzip("resource.zip", null, OffLineSourceEnum.SOURCE_BOTN);
        assertEquals("[space]", errors.toString());
        assertFalse(target.exists());

        freeMegabytes(200);
        // A user zip path that doesn't exist reaches the decode callback as IOException.
        unzip(null, new File(context.getCacheDir(), "missing.zip"), OffLineSourceEnum.SOURCE_BOTN);
        assertEquals("[space, dec IOException]", errors.toString());

        // A zip cut off inside its second entry fails again on the next call, not only the first.
        StringBuilder noise = new StringBuilder();
        Random random = new Random(1);
        // About 40000 characters of random digits from seed 1 make the second entry large, and the
        // same on every run, so halving the file length cuts inside that entry.
        while (noise.length() < 40000) {
            noise.append(random.nextLong());
        }
        File cut = zip("eval/bin/chn.a/one.dat", "one", "eval/bin/chn.a/two.dat", noise.toString());
        try (RandomAccessFile file = new RandomAccessFile(cut, "rw")) {
            file.setLength(file.length() / 2);
        }
        unzip(null, cut, OffLineSourceEnum.SOURCE_BOTN);
        unzip(null, cut, OffLineSourceEnum.SOURCE_BOTN);
        // Each attempt reports EOFException from the truncated data.
        assertEquals("[space, dec IOException, dec EOFException, dec EOFException]", errors.toString());
    }

    @Test
    public void resourcePathsFollowTheSourceType() throws Exception {
        unzip("resource.zip", null, OffLineSourceEnum.SOURCE_BOTN);
        assertEquals("[chn.dat, eng.dat]", collected(OffLineSourceEnum.SOURCE_BOTN).toString());
        assertEquals("[chn.dat]", collected(OffLineSourceEnum.SOURCE_CH).toString());
        assertEquals("[eng.dat]", collected(OffLineSourceEnum.SOURCE_EN).toString());
    }
}
