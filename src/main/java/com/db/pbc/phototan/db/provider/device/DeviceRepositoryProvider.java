/*
 * Factory for the read side of the device repository: listing serials, tokens and serial
 * summaries, looking a device up by serial, and testing whether one exists.
 */
package com.db.pbc.phototan.db.provider.device;

import com.db.pbc.phototan.db.activation2.DigipassRepository;
import com.db.pbc.phototan.db.device.ActivationToken;
import com.db.pbc.phototan.db.device.SerialSequence;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class DeviceRepositoryProvider {

    public interface DeviceRepository {
        List<String> getSerials();
        List<ActivationToken> getDevices();
        List<SerialSequence> getDeviceSummaries();
        /**
         * Only the lookup declares the SDK framework exception, while hasDevice answers without
         * it; callers should handle the two differently.
         */
        ActivationToken findDevice(String serial) throws DPAPPSFrameworkException;
        boolean hasDevice(String serial);
    }

    public static DeviceRepository create() {
        return new DigipassRepository();
    }

}
