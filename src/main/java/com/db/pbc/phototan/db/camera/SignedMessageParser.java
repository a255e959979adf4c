/*
 * Turns a scanned signed message into an ActivationMessage for the session factory. openSession
 * parses the message, maps its type string to one of four message types, and builds the message
 * from the raw text, its parts and its payload. For deactivation messages it also looks up the
 * stored record whose serial is the payload. It then parses a version from the payload extracted
 * with that record and keeps the minor number as the deactivation sequence number.
 */
package com.db.pbc.phototan.db.camera;

import com.db.pbc.phototan.db.activation2.DigipassRepository;
import com.db.pbc.phototan.db.error.InternalErrorInfo;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.message.ActivationMessage;

import app.codec.record.parser.RecordParser;
import app.codec.record.parser.Version;

import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.satellite.MessageContentExtractor;

public class SignedMessageParser implements SessionFactory.SessionProvider {
    /**
     * Types are compared ignoring case, and any other type fails with InternalErrorInfo.
     */
    private ActivationMessage.MessageType toMessageType(String type) {
        if (type.equalsIgnoreCase(MessageContentExtractor.MessageContent.TYPE_SC_LICENSE_ACTIVATION))
            return ActivationMessage.MessageType.LicenseActivationMessageType;
        if (type.equalsIgnoreCase(MessageContentExtractor.MessageContent.TYPE_SC_INSTANCE_ACTIVATION))
            return ActivationMessage.MessageType.InstanceActivationMessageType;
        if (type.equalsIgnoreCase(MessageContentExtractor.MessageContent.TYPE_SC_DEACTIVATION))
            return ActivationMessage.MessageType.DeactivationMessageType;
        if (type.equalsIgnoreCase(MessageContentExtractor.MessageContent.TYPE_SC_TRANSACTION))
            return ActivationMessage.MessageType.TransactionMessageType;
        throw new InternalErrorInfo();
    }

    @Override
    public ActivationMessage openSession(String signedMessage) {
        var extractor = new MessageContentExtractor();
        MessageContentExtractor.MessageContent content = MessageContentExtractor.parseMessage(signedMessage);
        var type = toMessageType(content.getType());
        String[] parts = content.getParts();
        String payload = content.getPayload();
        var message = new ActivationMessage(type, signedMessage, parts, payload);
        // Any failure in this block, such as the lookup or the version parse, is rethrown as a new
        // InternalErrorInfo.
        if (type == ActivationMessage.MessageType.DeactivationMessageType) try {
            extractor = new MessageContentExtractor();
            Digipass digipass = new DigipassRepository().findDigipassBySerial(payload);
            Version version = RecordParser.parseVersion(MessageContentExtractor.extractPayload(digipass, signedMessage));
            message.setDeactivationSequenceNumber(version.getMinor());
            // The sequence number is set on the message before this check, and a minor version
            // that differs from the stored sequence number rejects the message.
            if (version.getMinor() != digipass.getDigipassProp().getSequenceNumber())
                throw new InternalErrorInfo();
        } catch (Exception e) {
            throw new InternalErrorInfo();
        }
        return message;
    }
}
