/*
 * Retrofit interface whose one GET fetches "/" plus a prebuilt query and maps the reply onto
 * PwBlueDot.
 */
package com.dorvofen.location;

import com.dorvofen.location.bluedot.PwBlueDot;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The blue-dot service. The query is passed unencoded: it already is "?" + the encoded JSON
 * request.
 */
public interface BlueDotRestService {

	@GET("/{query}")
	PwBlueDot getBlueDotData(@Path(value = "query", encode = false) String query);
}
