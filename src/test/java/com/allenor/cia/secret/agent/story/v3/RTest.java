/*
 * Checks that every constant in R matches the resource table aapt builds: the test packages the
 * manifest and res directory, dumps the table, and searches it for each field's id, type and name.
 */
package com.allenor.cia.secret.agent.story.v3;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;
import org.junit.Test;

public class RTest {
    /**
     * Merging stderr into stdout lets one read capture all tool output, and reading to the end
     * waits for the tool to close its stream.
     */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new String(process.getInputStream().readAllBytes());
    }

    static void assertListed(String dump, int id, String type, String name) {
        // Each underscore becomes a class matching a dot or an underscore, so a field such as
        // ad_size also matches a resource named ad.size.
        String line = String.format("0x%08x %s:%s/%s:", id, R.class.getPackageName(), type, name.replace("_", "[._]"));
        assertTrue(line, Pattern.compile(line).matcher(dump).find());
    }

    @Test
    public void everyIdNamesItsResourceInThePackage() throws Exception {
        // Deleting the old archive first keeps a failed packaging step from letting an earlier
        // archive be dumped.
        Files.deleteIfExists(Paths.get("target/app.ap_"));
        run("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-F", "target/app.ap_");
        String dump = run("aapt", "dump", "resources", "target/app.ap_");
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                if (type != R.styleable.class) {
                    assertListed(dump, field.getInt(null), type.getSimpleName(), field.getName());
                } else if (field.getType() == int.class) {
                    // The int fields of styleable are indices into AdsAttrs, so the id found there
                    // is checked as an attr named without the prefix.
                    assertListed(dump, R.styleable.AdsAttrs[field.getInt(null)], "attr", field.getName().replace("AdsAttrs_", ""));
                }
            }
        }
    }
}
