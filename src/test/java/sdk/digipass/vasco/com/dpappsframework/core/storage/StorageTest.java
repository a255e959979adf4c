package sdk.digipass.vasco.com.dpappsframework.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {
    private static final String SALT = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";

    @Test
    public void contextIsCreatedAndItsStorageSurvivesReopenUnderTheSameFingerprintOnly() throws Exception {
        DPApplicationContext context = DPApplicationContext.create(new DPApplicationContext.DPApplicationContextBuilder(
                RuntimeEnvironment.getApplication(), 10, SALT, null, "test"));
        assertSame(context, DPApplicationContext.getInstance());
        assertNotNull(context.getDigipassHolder());
        assertNotNull(context.getPasswordHolder());

        Storage storage = new Storage(10, SALT, "storageTest");
        storage.storeString("key", "value");

        Storage reopened = new Storage(10, SALT, "storageTest");
        assertEquals("value", reopened.getString("key"));
        assertEquals(storage.getDeviceFingerprint(), reopened.getDeviceFingerprint());

        // Another salt gives another fingerprint, and the store refuses it.
        try {
            new Storage(10, SALT.replace('0', '1'), "storageTest");
            fail();
        } catch (DPAPPSFrameworkException e) {
            assertEquals(-24300, e.getErrorCode());
        }
    }
}
