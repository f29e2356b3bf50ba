/*
 * Checks that FileUtils.copyFile replaces a longer target completely: copying the 5-byte "short"
 * over the 22-byte old text must leave exactly those 5 bytes, with none of the 17 trailing bytes
 * of the old text.
 */
package com.pelvivan.common.utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void overwritingALongerFileLeavesNoOldTail() throws Exception {
        File source = tmp.newFile("new.txt");
        File target = tmp.newFile("old.txt");
        Files.write(source.toPath(), "short".getBytes("UTF-8"));
        Files.write(target.toPath(), "a much longer old text".getBytes("UTF-8"));

        FileUtils.copyFile(source, target);

        assertArrayEquals("short".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));
    }
}
