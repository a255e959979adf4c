/*
 * Retrofit declaration of the push-notification calls: one registers serials with a notification
 * identifier, the other requests token deletion for serials; both return BaseResponse.
 */
package com.db.pbc.phototan.db.api.push;

import com.db.pbc.phototan.db.api.push.model.DeviceSerialsRequest;
import com.db.pbc.phototan.db.api.push.model.RegisterSerialsRequest;
import com.db.pbc.phototan.db.api.response.BaseResponse;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushApi {
	@POST("push-notification/phototan/register")
	Single<BaseResponse> registerPhotoTan(@Body RegisterSerialsRequest registerSerialsRequest);

	@POST("push-notification/tokenDeletion")
	Single<BaseResponse> deleteToken(@Body DeviceSerialsRequest deviceSerialsRequestModel);
}
