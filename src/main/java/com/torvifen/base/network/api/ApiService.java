/*
 * Declares the single Retrofit GET call that checks licence validity. Each argument goes into its
 * matching path segment, and the server's reply body is emitted once as a String.
 */
package com.torvifen.base.network.api;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiService {

    @GET("psc/checkvalidity/{userId}/{versionName}/{systemLanguage}/{androidVersion}/{uniqueBuildId}.inq")
    Single<String> submitCodeToServer(
            @Path("userId") String userId,
            @Path("versionName") String versionName,
            @Path("systemLanguage") String systemLanguage,
            @Path("androidVersion") String androidVersion,
            @Path("uniqueBuildId") String uniqueBuildId
    );
}
