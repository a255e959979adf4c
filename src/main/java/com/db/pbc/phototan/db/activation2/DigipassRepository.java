/*
 * Reads the Digipass instances stored under the activation group and presents them as serial
 * labels, ActivationToken entries or SerialSequence summaries. Every query lists the group ids
 * from the holder again and fetches each instance. Serial lookups compare labels ignoring case and
 * return the first match. Framework failures are handled per method: getSerials and
 * getDeviceSummaries log and return what they had collected, hasDevice answers false and
 * getDevices returns an empty list. findDevice and findDigipassBySerial pass the exception on.
 */
package com.db.pbc.phototan.db.activation2;

import com.db.pbc.phototan.db.device.ActivationToken;
import com.db.pbc.phototan.db.device.SerialSequence;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider.DeviceRepository;
import com.db.pbc.phototan.db.factory.digipass.DigipassFactory;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;
import timber.log.Timber;

/**
 * This class acts as an abstraction for the Digipass SDK, providing a consistent interface for
 * accessing Digipass devices. It wraps the DigiPass SDK and provides methods to
 * interact with the Digipass devices.
 */
public class DigipassRepository implements DeviceRepository {

    /**
     * Builds the token key from label and sequence, e.g. "AB12" and 5 give "AB12-5". The key is
     * paired with the value loadStoredValue produces for it.
     */
    private ActivationToken toCacheEntry(Digipass.DigipassProp digipass) {
        String serial = digipass.getLabel();
        byte   sequence = digipass.getSequenceNumber();

        String serialSequence = String.format("%s-%s", serial, sequence);
        String deviceId = loadStoredValue(serialSequence);
        return new ActivationToken(serialSequence, deviceId);
    }

    private String loadStoredValue(String serialSequence) {
        try {
            // A failure here is reported and yields an empty device id instead of an exception.
            // Because of this, one failing instance does not abort getDevices or findDevice.
            return DigipassFactory.create().generateOtp(serialSequence);
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            return "";
        }
    }

    @Override
    public List<String> getSerials() {
        // Labels are appended in the order listGroupIds returns the ids.
        List<String> result = new LinkedList<>();
        try {
            DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
            for (String id : holder.listGroupIds("db_phototan_3_0_0_activation")) {
                Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);

                result.add(digipass.getDigipassProp().getLabel());
            }
        } catch (DPAPPSFrameworkException e) {
            // Logged at debug level only. Labels added before the failure remain in the returned
            // list.
            Timber.d(e, "error when retrieving serial numbers: %s", e.getErrorCode());
        }
        return result;
    }

    @Override
    public ActivationToken findDevice(String serialNumber)
            throws DPAPPSFrameworkException {
        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
        for (String id : holder.listGroupIds("db_phototan_3_0_0_activation")) {
            Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
            Digipass.DigipassProp prop = digipass.getDigipassProp();
            // The first label match wins. The method returns null when no instance has this
            // serial.
            if(serialNumber.equalsIgnoreCase(prop.getLabel())) {
                return toCacheEntry(prop);
            }
        }
        return null;
    }

    @Override
    public boolean hasDevice(String actualSerial) {
        try {
            DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
            for (String id : holder.listGroupIds("db_phototan_3_0_0_activation")) {
                Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
                if(actualSerial.equalsIgnoreCase(digipass.getDigipassProp().getLabel())) {
                    return true;
                }
            }
        } catch (DPAPPSFrameworkException e) {
            // Any framework failure is answered as "no such device".
            return false;
        }
        return false;
    }


    @Override
    public List<ActivationToken> getDevices() {
        List<ActivationToken> result = new ArrayList<>();
        try {
            DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
            for (String id : holder.listGroupIds("db_phototan_3_0_0_activation")) {
                Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
                Digipass.DigipassProp prop = digipass.getDigipassProp();

                result.add(toCacheEntry(prop));
            }
        } catch (DPAPPSFrameworkException e) {
            // The partly filled result is discarded. This differs from getSerials, which keeps
            // partial results.
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<SerialSequence> getDeviceSummaries() {
        List<SerialSequence> result = new ArrayList<>();
        try {
            DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
            for (String id : holder.listGroupIds("db_phototan_3_0_0_activation")) {
                Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
                Digipass.DigipassProp prop = digipass.getDigipassProp();

                // The byte sequence becomes decimal text, e.g. 5 becomes "5" and -2 becomes "-2".
                result.add(new SerialSequence(prop.getLabel(), String.valueOf(prop.getSequenceNumber())));
            }
        } catch (DPAPPSFrameworkException e) {
            Timber.d(e,
                    "error when retrieving digipass serial/sequence numbers: %s",
                    e.getErrorCode());
        }
        return result;
    }

    /**
     * Same lookup as findDevice, but it returns the Digipass itself without building a token or
     * calling generateOtp. It returns null when nothing matches.
     */
    public Digipass findDigipassBySerial(String serial) throws DPAPPSFrameworkException {
        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
        for (String id : holder.listGroupIds("db_phototan_3_0_0_activation")) {
            Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
            if(serial.equalsIgnoreCase(digipass.getDigipassProp().getLabel())) {
                return digipass;
            }
        }
        return null;
    }
}
