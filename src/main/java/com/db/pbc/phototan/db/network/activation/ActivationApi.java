package com.db.pbc.phototan.db.network.activation;

import com.db.pbc.phototan.db.device.DeviceInfo;
import com.db.pbc.phototan.db.model.activation.ActivationRequest;
import com.db.pbc.phototan.db.model.registration.ActivationResponse;
import com.db.pbc.phototan.db.model.registration.DeviceRegistration;
import com.db.pbc.phototan.db.model.token.TokenResponse;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The token call is form-encoded; the device calls take the Authorization header explicitly
 * because this client adds none itself.
 */
public interface ActivationApi {

    @Headers("X-License-Key:YOUR_LICENSE_KEY")
    @POST("v3/db/security/authentication/token")
    @FormUrlEncoded
    Single<Response<TokenResponse>> requestToken(@Field("username") String cardNumber,
                                     @Field("password") String pin,
                                     @Field("grant_type") String grantType);

    /**
     * Expects the full "Bearer ..." value as built by ActivationManager, not the raw access token.
     */
    @Headers("X-License-Key:YOUR_LICENSE_KEY")
    @POST("v1/db/security/authorization/photoTan/devices")
    Single<Response<ActivationResponse>> createDevice(
            @Header("Authorization") String token,
            @Body DeviceRegistration device);

    @Headers("X-License-Key:YOUR_LICENSE_KEY")
    @POST("v1/db/security/authorization/photoTan/devices/{deviceId}")
    Single<Response<DeviceInfo>> activateDevice(
            @Header("Authorization") String token,
            @Path("deviceId") String deviceId,
            @Body ActivationRequest activationRequest);
}
