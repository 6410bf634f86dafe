/*
 * Declares the backend's endpoints for Retrofit to implement. GET calls return lists of packs,
 * sections or collections, and form-encoded POSTs send device ids, messages, user checks and
 * support requests, each answered with a ServerReply. Each method returns a Call that has not
 * started, and the caller must execute or enqueue it. Retrofit leaves null query and field values
 * out of the request.
 */
package api;

import java.util.List;

import model.ServerReply;
import remote.Collection;
import remote.RemotePack;
import remote.Section;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's REST calls, relative to ApiClient's base URL. Pages count from 0; orders are
 * "created" (newest first) and "downloads" (most first).
 */
public interface ApiService {
    /** First page of packs, newest first (the packs row of the categories tab). */
    @GET("packs")
    Call<List<RemotePack>> getPacks();

    /**
     * Uses the same path as getPacks with paging added; page 2 with order "downloads" requests
     * packs?page=2&order=downloads.
     */
    @GET("packs")
    Call<List<RemotePack>> getStickerPacks(@Query("page") Integer page, @Query("order") String order);

    /**
     * The same paged list, narrowed by a category id.
     */
    @GET("packs")
    Call<List<RemotePack>> getPacksByCategory(@Query("page") Integer page, @Query("order") String order,
                                              @Query("category") Integer category);

    @GET("packs/search")
    Call<List<RemotePack>> searchPacks(@Query("page") Integer page, @Query("query") String query);

    @GET("categories")
    Call<List<Section>> getCategories();

    @GET("banners")
    Call<List<Section>> getBanners();

    @GET("sections")
    Call<List<Section>> getSections();

    @GET("collections")
    Call<List<Collection>> getCollections();

    @FormUrlEncoded
    @POST("devices")
    Call<ServerReply> addDevice(@Field("id") String id);

    @FormUrlEncoded
    @POST("messages")
    Call<ServerReply> sendMessage(@Field("subject") String subject, @Field("rating") String rating,
                                  @Field("message") String message);

    /**
     * The version code is sent as a query value, and the answer comes back as a ServerReply.
     */
    @GET("version")
    Call<ServerReply> checkVersion(@Query("code") Integer code);

    @FormUrlEncoded
    @POST("users/verify")
    Call<ServerReply> verifyUser(@Field("id") Integer id, @Field("token") String token);

    @FormUrlEncoded
    @POST("support")
    Call<ServerReply> sendSupport(@Field("email") String email, @Field("name") String name,
                                  @Field("message") String message);
}
