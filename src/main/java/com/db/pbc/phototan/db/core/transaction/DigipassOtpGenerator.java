/*
 * Produces an approval payload for an incoming activation message. generate looks up the Digipass
 * by the message's serial number, briefly stores the PIN in the framework's password holder while
 * the OTP token is generated, then extracts the message payload, parses it into a record and
 * renders it with the renderer chosen by the record's mode. generateDefault runs the same path
 * with a PIN read from OptionalFlagStoreProvider.
 */
package com.db.pbc.phototan.db.core.transaction;

import com.db.pbc.phototan.db.activation2.DigipassRepository;
import com.db.pbc.phototan.db.factory.approval.ApprovalApiFactory;
import com.db.pbc.phototan.db.error.UnexpectedException;
import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;

import app.codec.record.parser.Record;
import app.codec.record.parser.RecordParser;
import format.error.CodecException;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.password.PasswordHolder;
import sdk.digipass.vasco.com.dpappsframework.satellite.MessageContentExtractor;

public class DigipassOtpGenerator implements ApprovalApiFactory.ApprovalApi {

    /**
     * Payload extraction uses the same Digipass that produced the token, and the record's mode
     * decides which renderer builds the rows.
     */
    private ApprovalPayload buildResult(String base64Message, Digipass digipass, Digipass.DigipassGenerationResponse response) throws CodecException {
        Record record = RecordParser.parseRecord(MessageContentExtractor.extractPayload(digipass, base64Message));
        return TransactionRendererFactory.getRenderer(record.getMode()).render(record, response.getToken());
    }

    /**
     * The PIN is stored under the Digipass's store key, group id and criterion just before
     * generation, since generateOtp itself receives no PIN argument.
     */
    private Digipass.DigipassGenerationResponse generateResponse(String base64Message, Digipass digipass, String pin) throws DPAPPSFrameworkException {
        PasswordHolder passwordHolder = DPApplicationContext.getInstance().getPasswordHolder();
        passwordHolder.storePassword(digipass.getStoreKey(), digipass.getGroupId(), digipass.getGroupCriterion(), pin);
        try {
            return digipass.generateOtp(1, base64Message);
        } finally {
            // overwrite the stored pin once the response is generated
            passwordHolder.storePassword(digipass.getStoreKey(), digipass.getGroupId(), digipass.getGroupCriterion(), " ");
        }
    }

    @Override
    public ApprovalPayload generate(ActivationMessage message, String pin) throws CodecException, DPAPPSFrameworkException, UnexpectedException {
        String serialNumber = message.getSerialNumber();
        String base64Message = message.getMessage();

        DigipassRepository repository = new DigipassRepository();
        Digipass digipass = repository.findDigipassBySerial(serialNumber);
        // An unknown serial ends in UnexpectedException before any PIN is stored.
        if (digipass == null) {
            throw new UnexpectedException();
        }

        // The token has to exist before rendering, because buildResult places response.getToken()
        // into the payload.
        Digipass.DigipassGenerationResponse response = generateResponse(base64Message, digipass, pin);
        return buildResult(base64Message, digipass, response);
    }

    @Override
    public ApprovalPayload generateDefault(ActivationMessage message) throws CodecException, DPAPPSFrameworkException, UnexpectedException {
        String defaultPin = OptionalFlagStoreProvider.create().getValue();
        return generate(message, defaultPin);
    }
}
