package com.db.pbc.phototan.db.activation2;

import com.db.pbc.phototan.db.provider.device.DigipassStoreProvider.DigipassStore;
import com.db.pbc.phototan.db.factory.digipass.DigipassFactory;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;

/**
 * Each Digipass is matched by the key "serial-sequence", where the sequence is the byte printed in
 * decimal, for example "ABC123-1".
 */
public class DigipassRemover implements DigipassStore {

    @Override
    public void addDevice(String serialSequence) throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.k();
        List<String> digipassIds = dpAppContext.i().p("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.k().i();

        // Every matching entry is handled, so duplicate entries with the same serial and sequence
        // are all processed.
        for (String id : digipassIds) {
            Digipass digipass = holder.n("db_phototan_3_0_0_activation", id);
            String s1 = String.format("%s-%s",
                    digipass.h().b(),
                    digipass.h().a());
            // The comparison ignores case, so "abc123-1" matches a stored "ABC123-1".
            if(serialSequence.equalsIgnoreCase(s1)) {
                dpAppContext.i().i(digipass);
                DigipassFactory.create().addDevice(s1);
            }
        }
    }

    @Override
    public void removeDevice(String serialSequence) throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.k();
        List<String> digipassIds = dpAppContext.i().p("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.k().i();

        // Same matching and actions as addDevice: every entry whose "serial-sequence" matches is
        // passed to i and then to addDevice.
        for (String id : digipassIds) {
            Digipass digipass = holder.n("db_phototan_3_0_0_activation", id);
            String serial = digipass.h().b();
            byte sequence = digipass.h().a();
            String s1 = String.format("%s-%s", serial, sequence);
            if(serialSequence.equalsIgnoreCase(s1)) {
                dpAppContext.i().i(digipass);
                DigipassFactory.create().addDevice(
                        String.format("%s-%s", serial, sequence));
            }
        }
    }

    @Override
    public void setCounter(String serial, int sequence) throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.k();
        List<String> digipassIds = dpAppContext.i().p("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.k().i();

        // Counts the matching entries; the first match is kept and every later one with the same
        // serial and sequence is passed to i.
        int initialCounter = 0;
        for (String id : digipassIds) {
            Digipass digipass = holder.n("db_phototan_3_0_0_activation", id);
            String serialNumber = digipass.h().b();
            byte type = digipass.h().a();
            // The int sequence is compared with the byte, so a sequence outside -128..127 never
            // matches.
            if(serialNumber.equalsIgnoreCase(serial) && type == sequence) {
                initialCounter += 1;
                if(initialCounter > 1) {
                    // there should be only one pair
                    // of serial/sequence
                    dpAppContext.i().i(digipass);
                }
            }
        }
    }

    @Override
    public void setFailedAttempts(String serial, int sequence)
            throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.k();
        List<String> digipassIds = dpAppContext.i().p("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.k().i();

        for (String id : digipassIds) {
            Digipass digipass = holder.n("db_phototan_3_0_0_activation", id);
            String serialNumber = digipass.h().b();
            byte type = digipass.h().a();
            // Acts on entries that share the serial but have a different sequence; the entry whose
            // sequence matches is left alone.
            if(serialNumber.equalsIgnoreCase(serial) && type != sequence) {
                dpAppContext.i().i(digipass);
                DigipassFactory.create().addDevice(
                        String.format("%s-%s", serialNumber, type));
            }
        }
    }

    @Override
    public void clear() throws DPAPPSFrameworkException {
        // Clears the SDK store first and then the factory store; if the first call throws, the
        // second never runs.
        DPApplicationContext.k().i().y(true);
        DigipassFactory.create().clear();
    }
}
