package app.securestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureStoreTest {

    private static final String NAME = "db_phototan_3_0_0_activation";

    @Test
    public void valueWrittenToFileIsReadBackAfterReopening() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecureStore store = SecureStore.open(NAME, "fingerprint", 10, context);
        // hex text and bytes such as the SDK keeps, holding the hex forms of the hidden separators
        store.putString("vectors", "00AF7E11AF71");
        store.putBinary("key", new byte[] {1, (byte) 0xAF, 0x7E, (byte) 0xAF, 0x71});
        store.initializeStore("fingerprint", 10, context);

        File[] files = context.getFilesDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(NAME));

        SecureStore reopened = SecureStore.open(NAME, "fingerprint", 10, context);
        assertEquals("00AF7E11AF71", reopened.getString("vectors"));
        assertArrayEquals(new byte[] {1, (byte) 0xAF, 0x7E, (byte) 0xAF, 0x71}, reopened.getBinary("key"));
    }

    @Test
    public void wrongPasswordFailsTheFileMac() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecureStore store = SecureStore.open(NAME, "fingerprint", 10, context);
        store.putString("pin", "1234");
        store.initializeStore("fingerprint", 10, context);

        BindingException e = assertThrows(BindingException.class, () -> SecureStore.open(NAME, "other", 10, context));
        assertEquals(-4316, e.getErrorCode());
    }
}
