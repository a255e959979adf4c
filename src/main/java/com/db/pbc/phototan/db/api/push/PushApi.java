package com.db.pbc.phototan.db.api.push;

import com.db.pbc.phototan.db.api.push.model.DeviceSerialsRequest;
import com.db.pbc.phototan.db.api.push.model.RegisterSerialsRequest;
import com.db.pbc.phototan.db.api.response.BaseResponse;

import e.a.a.b.l;

import j.b0.a_2;
import j.b0.o;

/**
 * Endpoints for push registration and token deletion; both return the base response.
 */
public interface PushApi {
	@o("push-notification/phototan/register")
	l<BaseResponse> registerPhotoTan(@a_2 RegisterSerialsRequest registerSerialsRequest);

	@o("push-notification/tokenDeletion")
	l<BaseResponse> deleteToken(@a_2 DeviceSerialsRequest deviceSerialsRequestModel);
}
