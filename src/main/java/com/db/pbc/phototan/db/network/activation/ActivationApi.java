package com.db.pbc.phototan.db.network.activation;

import com.db.pbc.phototan.db.model.device.DeviceInfo;
import com.db.pbc.phototan.db.model.activation.ActivationRequest;
import com.db.pbc.phototan.db.model.registration.ActivationResponse;
import com.db.pbc.phototan.db.model.registration.DeviceRegistration;
import com.db.pbc.phototan.db.model.token.TokenResponse;

import e.a.a.b.l;

import j.b0.a_2;
import j.b0.c_2;
import j.b0.e_2;
import j.b0.i_2;
import j.b0.o;
import j.b0.s;
import j.t;

/**
 * The token call is form-encoded; the device calls take the Authorization header explicitly
 * because this client adds none itself.
 */
public interface ActivationApi {

    @j.b0.k_2("X-License-Key:YOUR_LICENSE_KEY")
    @o("v3/db/security/authentication/token")
    @e_2
    l<t<TokenResponse>> requestToken(@c_2("username") String cardNumber,
                                     @c_2("password") String pin,
                                     @c_2("grant_type") String grantType);

    /**
     * Expects the full "Bearer ..." value as built by ActivationManager, not the raw access token.
     */
    @j.b0.k_2("X-License-Key:YOUR_LICENSE_KEY")
    @o("v1/db/security/authorization/photoTan/devices")
    l<t<ActivationResponse>> createDevice(
            @i_2("Authorization") String token,
            @a_2 DeviceRegistration device);

    @j.b0.k_2("X-License-Key:YOUR_LICENSE_KEY")
    @o("v1/db/security/authorization/photoTan/devices/{deviceId}")
    l<t<DeviceInfo>> activateDevice(
            @i_2("Authorization") String token,
            @s("deviceId") String deviceId,
            @a_2 ActivationRequest activationRequest);
}
