/*
 * Each mutating method walks the Digipass instances stored under the activation group. For each
 * one it rebuilds a "label-sequence" key or a label/sequence pair from the instance's properties
 * and deletes the instances that meet its rule. addDevice and removeDevice delete every instance
 * whose key equals the argument and then call DigipassFactory's activate with that key. setCounter
 * keeps the first instance with a given serial and sequence and deletes the later ones.
 * setFailedAttempts deletes instances with the serial but a different sequence and reactivates
 * their keys. clear reinitialises the whole storage. Framework exceptions are not caught here and
 * reach the caller.
 */
package com.db.pbc.phototan.db.activation2;

import com.db.pbc.phototan.db.provider.device.DigipassStoreProvider.DigipassStore;
import com.db.pbc.phototan.db.factory.digipass.DigipassFactory;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;

public class DigipassRemover implements DigipassStore {

    @Override
    public void addDevice(String serialSequence) throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.getInstance();
        List<String> digipassIds = dpAppContext.getDigipassHolder().listGroupIds("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        for (String id : digipassIds) {
            Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
            // Key example: label "AB12" with sequence 3 gives "AB12-3". The comparison ignores
            // case, so "ab12-3" matches too.
            String s1 = String.format("%s-%s",
                    digipass.getDigipassProp().getLabel(),
                    digipass.getDigipassProp().getSequenceNumber());
            if(serialSequence.equalsIgnoreCase(s1)) {
                // Removal runs before activate with the same key. If removal throws, activate is
                // never reached for that instance. Every matching id is handled, so two instances
                // with the same key each trigger a removal and an activate call.
                dpAppContext.getDigipassHolder().removeDigipassInstance(digipass);
                DigipassFactory.create().activate(s1);
            }
        }
    }

    @Override
    public void removeDevice(String serialSequence) throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.getInstance();
        List<String> digipassIds = dpAppContext.getDigipassHolder().listGroupIds("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        for (String id : digipassIds) {
            Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
            String serial = digipass.getDigipassProp().getLabel();
            // The sequence is a byte, so %s prints it as signed decimal. For example, -1 gives
            // "AB12--1".
            byte sequence = digipass.getDigipassProp().getSequenceNumber();
            String s1 = String.format("%s-%s", serial, sequence);
            if(serialSequence.equalsIgnoreCase(s1)) {
                dpAppContext.getDigipassHolder().removeDigipassInstance(digipass);
                // The key is rebuilt from the same serial and sequence values, so activate
                // receives the string that matched.
                DigipassFactory.create().activate(
                        String.format("%s-%s", serial, sequence));
            }
        }
    }

    @Override
    public void setCounter(String serial, int sequence) throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.getInstance();
        List<String> digipassIds = dpAppContext.getDigipassHolder().listGroupIds("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        // Counts the matches seen so far. The first instance with this serial and sequence is
        // kept, and every later match is removed.
        int initialCounter = 0;
        for (String id : digipassIds) {
            Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
            String serialNumber = digipass.getDigipassProp().getLabel();
            byte type = digipass.getDigipassProp().getSequenceNumber();
            // The byte is widened to int before comparing. A sequence argument outside -128..127
            // never matches, so nothing is removed.
            if(serialNumber.equalsIgnoreCase(serial) && type == sequence) {
                initialCounter += 1;
                if(initialCounter > 1) {
                    // there should be only one pair
                    // of serial/sequence
                    dpAppContext.getDigipassHolder().removeDigipassInstance(digipass);
                }
            }
        }
    }

    @Override
    public void setFailedAttempts(String serial, int sequence)
            throws DPAPPSFrameworkException {
        DPApplicationContext dpAppContext = DPApplicationContext.getInstance();
        List<String> digipassIds = dpAppContext.getDigipassHolder().listGroupIds("db_phototan_3_0_0_activation");

        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        for (String id : digipassIds) {
            Digipass digipass = holder.getDigipass("db_phototan_3_0_0_activation", id);
            String serialNumber = digipass.getDigipassProp().getLabel();
            byte type = digipass.getDigipassProp().getSequenceNumber();
            // Instances whose sequence equals the argument are kept. Each other instance with the
            // same serial is removed and then reactivated under its own old key, e.g. "AB12-2"
            // when the argument sequence is 3.
            if(serialNumber.equalsIgnoreCase(serial) && type != sequence) {
                dpAppContext.getDigipassHolder().removeDigipassInstance(digipass);
                DigipassFactory.create().activate(
                        String.format("%s-%s", serialNumber, type));
            }
        }
    }

    @Override
    public void clear() throws DPAPPSFrameworkException {
        // Storage is reinitialised before release. If initStorage throws, release is skipped.
        DPApplicationContext.getInstance().getDigipassHolder().initStorage(true);
        DigipassFactory.create().release();
    }
}
