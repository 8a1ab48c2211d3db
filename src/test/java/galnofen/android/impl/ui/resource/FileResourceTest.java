/*
 * Checks that FileResource.getFile decodes a resource's Base64 content into a file named after it
 * under the app cache directory. It also checks that a second call returns the existing file
 * rather than writing it again.
 */
package galnofen.android.impl.ui.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileResourceTest {
    @Test
    public void getFileWritesTheDecodedBytesOnceUnderTheCacheDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An anonymous subclass supplies the name and encoded content.
        FileResource resource = new FileResource() {
            public String getName() {
                return "hello.txt";
            }

            public String getBase64() {
                return "aGVsbG8=";
            }
        };
        File file = resource.getFile(context);
        assertEquals(new File(context.getCacheDir(), ".galnofen/5.7.0/tmp/res/hello.txt"), file);
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        // The file is overwritten and then fetched again; reading back kept shows the existing
        // file was not rewritten from the Base64 data.
        Files.write(file.toPath(), "kept".getBytes("UTF-8"));
        assertEquals("kept", new String(Files.readAllBytes(resource.getFile(context).toPath()), "UTF-8"));
    }
}
