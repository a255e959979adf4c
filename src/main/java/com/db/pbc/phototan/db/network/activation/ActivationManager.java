package com.db.pbc.phototan.db.network.activation;

import android.content.Context;

import com.db.pbc.phototan.db.error.login.LoginTechnicalErrorInfo;
import com.db.pbc.phototan.db.error.login.UnhandledLoginException;
import com.db.pbc.phototan.db.factory.account.AccountInfoFactory;
import com.db.pbc.phototan.db.factory.account.AccountInfoFactory.AccountInfoProvider;
import com.db.pbc.phototan.db.provider.activation.ServiceClientProvider.ServiceClient;
import com.db.pbc.phototan.db.network.ApiClient;
import com.db.pbc.phototan.db.model.device.DeviceInfo;
import com.db.pbc.phototan.db.model.activation.ActivationRequest;
import com.db.pbc.phototan.db.model.registration.ActivationResponse;
import com.db.pbc.phototan.db.model.registration.DeviceRegistration;
import com.db.pbc.phototan.db.model.token.TokenResponse;

import e.a.a.b.b_2;
import e.a.a.b.l;
import e.a.a.b.p;

import j.t;

/**
 * Two-step activation: post gets a token and registers the device, then createRequest activates it
 * with the stored token and device id. The instance holds state between the two, so createRequest
 * must follow a successful post.
 */
public class ActivationManager implements ServiceClient {

    private static final String ALIAS_INVALID_CHARACTERS_REGEX = "[^a-zA-Z0-9 ]+";
    private static final String ALIAS_INVALID_CHARACTERS_REPLACEMENT = " ";
    private static final int ALIAS_MAX_LENGTH = 25;
    private static final String GRANT_TYPE_VALUE = "password";

    private static final String ACTIVATION_TOKEN_PREFIX = "Bearer ";

    private final ActivationApi activationApi;
    private final AccountInfoProvider deviceInfoRetriever;

    private String deviceId;
    private String activationToken;

    public ActivationManager(Context context, String baseUrl) {
        activationApi = new ApiClient(context, baseUrl, false).create(ActivationApi.class);
        deviceInfoRetriever = AccountInfoFactory.create(context);
    }

    /**
     * Characters other than letters, digits and spaces become one space per run, then the result
     * is cut to 25; for example "Pixel-7_Pro (X)" turns into "Pixel 7 Pro X ".
     */
    private String getDeviceModelName() {
        String modelName = deviceInfoRetriever.getAccountInfo().getDeviceModelName();
        String validName = modelName.replaceAll(ALIAS_INVALID_CHARACTERS_REGEX,
                ALIAS_INVALID_CHARACTERS_REPLACEMENT);
        return validName.length() > ALIAS_MAX_LENGTH ? validName.substring(0, ALIAS_MAX_LENGTH)
                : validName;
    }

    private String storeDeviceId(ActivationResponse activationResponse) {
        deviceId = activationResponse.getDevice().getDeviceId();
        return activationResponse.getActivationTanCode();
    }

    private String storeActivationToken(TokenResponse tokenResponse) {
        // The stored value already carries the prefix, so it is passed straight into the
        // Authorization header.
        activationToken = ACTIVATION_TOKEN_PREFIX + tokenResponse.getAccessToken();
        return activationToken;
    }

    private p<t<ActivationResponse>> registerDevice(String deviceName, String tokenResponse) {
        return postDeviceRequest(tokenResponse, deviceName);
    }

    /**
     * Any non-success status maps to the technical error; the body is not read.
     */
    private b_2 checkActivationResult(t<DeviceInfo> response) {
        if (!response.e()) {
            return b_2.i(new LoginTechnicalErrorInfo());
        }
        return b_2.c();
    }

    private l<String> handleDeviceResponse(t<ActivationResponse> activationDeviceResponse) {
        if (!activationDeviceResponse.e()) {
            Exception e;
            // Only a 400 carries a message body worth mapping; every other failure is a generic
            // technical error.
            if(activationDeviceResponse.b() == 400){
                e = new ActivationErrorMapper().toException(activationDeviceResponse.d());
            }
            else{
                e = new LoginTechnicalErrorInfo();
            }
            return l.h(e);
        } else {
            return l.l(activationDeviceResponse::a)
                    .o(this::storeDeviceId);
        }
    }

    private l<String> handleTokenResponse(t<TokenResponse> tokenResponse) {
        if (!tokenResponse.e()) {
            Exception e;
            // 400 and 401 mean rejected credentials rather than a technical fault.
            if(tokenResponse.b() == 400 || tokenResponse.b() == 401) {
                e = new UnhandledLoginException();
            }
            else {
                e = new LoginTechnicalErrorInfo();
            }
            return l.h(e);
        } else {
            return l.l(tokenResponse::a)
                    .o(this::storeActivationToken);
        }
    }

    private l<t<ActivationResponse>> postDeviceRequest(String token, String deviceName) {
        DeviceRegistration deviceRegistration = new DeviceRegistration(getDeviceModelName(), deviceName);
        return activationApi.createDevice(token, deviceRegistration);
    }

    @Override
    public l<String> post(String userName, String password, String deviceName) {
        // Each step runs only if the one before succeeded, and the device id is stored as a side
        // effect before the activation code is emitted.
        return activationApi.requestToken(userName, password, GRANT_TYPE_VALUE)
                .i(this::handleTokenResponse)
                .i(tokenResponse -> registerDevice(deviceName, tokenResponse))
                .i(this::handleDeviceResponse);
    }

    @Override
    public b_2 createRequest(String activationCode) {
        ActivationRequest activationRequest = new ActivationRequest(activationCode);
        // If post has not completed, the token and device id are still null here.
        return activationApi.activateDevice(activationToken, deviceId, activationRequest)
                .j(this::checkActivationResult);
    }
}
