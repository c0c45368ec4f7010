/*
 * Declares the SDK's REST endpoints for Retrofit, which turns each annotated method into an HTTP
 * request. Many endpoints appear twice on the same path: one form blocks and returns the decoded
 * body, and a void form takes a Callback as its last parameter, returns at once and reports the
 * outcome later. Response bodies decode into the nested wrapper classes, each of which mirrors one
 * JSON envelope, such as an object under a user key. RetrofitCallback adapts these callbacks to
 * CalrolixAPI.Callback and turns each Retrofit failure into a CalrolixException.
 */
package me.calrolix.mobile.sdk.networking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import me.calrolix.mobile.sdk.model.ABTest;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Estimate;
import me.calrolix.mobile.sdk.model.Fleet;
import me.calrolix.mobile.sdk.model.FleetProvider;
import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.Rating;
import me.calrolix.mobile.sdk.model.RemotePhoto;
import me.calrolix.mobile.sdk.model.RentalClaim;
import me.calrolix.mobile.sdk.model.RentalLocation;
import me.calrolix.mobile.sdk.model.RentalPhotoSet;
import me.calrolix.mobile.sdk.model.RentalVehicle;
import me.calrolix.mobile.sdk.model.Shop;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.model.UserLog;
import me.calrolix.mobile.sdk.model.Vehicle;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface Api {
    /**
     * These are parameter names used in several annotations. Changing a value here changes the
     * name sent on the wire for every endpoint that uses it.
     */
    String PAGE = "page";
    String CLAIM_ID = "claim_id";
    String TOKEN = "access_token";
    String OPEN = "open";

    /*
     * Providers
     */
    @GET("/providers/{code}") WrappedProvider getProvider(@Path("code") String providerCode, @Query("state") String state);
    /**
     * The blocking form returns the WrappedProvider or throws RetrofitError; the Callback form
     * delivers either outcome to the callback instead.
     */
    @GET("/providers/{code}") void getProvider(@Path("code") String providerCode, @Query("state") String state, Callback<WrappedProvider> callback);

    /*
     * Users
     */
    @GET("/login") WrappedUser loginUser(@Header("AUTHORIZATION") String basicAuth);
    /**
     * The caller supplies the complete Authorization header value; nothing is added to it here.
     */
    @GET("/login") void loginUser(@Header("AUTHORIZATION") String basicAuth, Callback<WrappedUser> callback);

    /**
     * The User goes out as the whole request body, encoded by the converter, and the reply is
     * expected wrapped under a user key.
     */
    @POST("/users") WrappedUser createUser(@Body User aUser);
    @POST("/users") void createUser(@Body User aUser, Callback<WrappedUser> callback);

    /**
     * Unlike createUser, this sends the access token in the query string while the User is the
     * body.
     */
    @PUT("/users") WrappedUser updateUser(@Query(TOKEN) String accessToken, @Body  User aUser);
    @PUT("/users") void updateUser(@Query(TOKEN) String accessToken, @Body  User aUser, Callback<WrappedUser> callback);


    /*
     * Rental Vehicles
     */
    @GET("/rental_vehicles") void getRentalVehicleWithRentalIDAndInputMethod(@Query(TOKEN) String accessToken, @Query("rental_id") String rentalID, @Query("input_method") String inputMethod, Callback<ArrayList<WrappedRentalVehicle>> callback);
    /**
     * This is a form-encoded POST: each Field becomes one name=value pair in the body, including
     * the token.
     */
    @POST("/rental_vehicles") @FormUrlEncoded void createRentalVehicleWithVehicle(@Field(TOKEN) String accessToken, @Field("vin") String vin, @Field("make") String make, @Field("model") String model, @Field("year") Integer year, @Field("rental_id") String rentalID, Callback<WrappedRentalVehicle> callback);


    /*
     * Rental Locations
     */
    @GET("/rental_locations/{rentalLocationID}/claims") void getOpenClaimsFromRentalLocationID(@Path("rentalLocationID") Long rentalLocationID, @Query(TOKEN) String accessToken, Callback<WrappedRentalClaim[]> callback);
    /**
     * Retrofit maps parameters by annotation, not by position, so the token coming before the path
     * id is harmless.
     */
    @GET("/rental_locations/{rental_location_id}") void getRentalLocationWithID(@Query(TOKEN) String accessToken, @Path("rental_location_id")Integer rentalLocationID, Callback<WrappedRentalLocation> callback);

    /*
     * Vehicles
     */
    @GET("/vin/{vin}") void getVehicle(@Path("vin") String vin, @Query("entry_mode") String entry_mode, Callback<WrappedVehicle> taskBlock);
    /**
     * The VIN is substituted into the path and entry_mode is an extra query parameter; no token is
     * sent.
     */
    @GET("/vin/{vin}") WrappedVehicle getVehicle(@Path("vin") String vin, @Query("entry_mode")  String entry_mode);


    /*
     * Claims
     */
    @GET("/claims") void getClaims(@Query(TOKEN) String accessToken, Callback<List<WrappedClaim>> callback);
    @GET("/claims") List<WrappedClaim> getClaims(@Query(TOKEN) String accessToken);
    /**
     * Token and claim id are matched to the query and the path by annotation. The id is a
     * primitive long, so it cannot be absent.
     */
    @GET("/claims/{id}") void getClaim(@Query(TOKEN) String accessToken, @Path("id") long aClaimId, Callback<WrappedClaim> callback);
    @GET("/claims/{id}") WrappedClaim getClaim(@Query(TOKEN) String accessToken, @Path("id") long aClaimId);
    /**
     * The bracketed names group these fields under rating in the form body, for example
     * rating[comments]=text.
     */
    @FormUrlEncoded @POST("/claims/{claim_id}/rating") void rateClaim(@Path("claim_id") long claim_id, @Field(TOKEN) String aToken, @Field("rating[rating]") Integer aRating, @Field("rating[calrolix_rating]") Integer aCalrolixRating, @Field("rating[comments]") String aComment, Callback<WrappedRating> taskBlock);

    /**
     * Blocking claim creation. Year and provider id are primitives and so are always sent, whereas
     * the vehicle type id is a nullable Long.
     */
    @FormUrlEncoded @POST("/claims") WrappedClaim createClaim(@Field(TOKEN) String aToken, @Field("claim[device_token]") String aDeviceToken, @Field("claim[platform_type]") String aPlatformType, @Field("claim[platform_version]") String aPlatformVersion, @Field("claim[provider_id]") long aProviderId, @Field("claim[vehicle_attributes][year]") int aVehicleYear, @Field("claim[vehicle_attributes][make]") String aVehicleMake, @Field("claim[vehicle_attributes][model]") String aVehicleModel, @Field("claim[vehicle_attributes][trim]") String aVehicleTrim, @Field("claim[vehicle_attributes][vin]") String aVIN, @Field("claim[vehicle_type_id]") Long typeID);
    @FormUrlEncoded @POST("/claims") void createClaim(@Field(TOKEN) String aToken, @Field("claim[device_token]") String aDeviceToken, @Field("claim[platform_type]") String aPlatformType, @Field("claim[platform_version]") String aPlatformVersion, @Field("claim[provider_id]") long aProviderId, @Field("claim[vehicle_attributes][year]") int aVehicleYear, @Field("claim[vehicle_attributes][make]") String aVehicleMake, @Field("claim[vehicle_attributes][model]") String aVehicleModel, @Field("claim[vehicle_attributes][trim]") String aVehicleTrim, @Field("claim[vehicle_attributes][vin]") String aVIN, @Field("claim[vehicle_type_id]") Long typeID, Callback<WrappedClaim> taskBlock);

    /**
     * Payout details go as estimate[...] form fields on a PUT to the estimate named in the path.
     * The reply body is typed Void, so no data comes back to the caller.
     */
    @FormUrlEncoded @PUT("/estimates/{estimate_id}") Void takePayoutCheck(@Path("estimate_id") long anEstimateID, @Field(TOKEN) String aToken, @Field("estimate[status]") String aStatus, @Field("estimate[payout_type]") String aPayoutType, @Field("estimate[address1]") String aStreetAddress, @Field("estimate[city]") String aCity, @Field("estimate[state]") String aState, @Field("estimate[zip_code]") String aZip);
    @FormUrlEncoded @PUT("/estimates/{estimate_id}") void takePayoutCheck(@Path("estimate_id") long anEstimateID, @Field(TOKEN) String aToken, @Field("estimate[status]") String aStatus, @Field("estimate[payout_type]") String aPayoutType, @Field("estimate[address1]") String aStreetAddress, @Field("estimate[city]") String aCity, @Field("estimate[state]") String aState, @Field("estimate[zip_code]") String aZip, Callback<Void> callback);

    /**
     * Sends the vendor and the bank account token as flat, unbracketed form fields to the
     * estimate's payment_profile.
     */
    @FormUrlEncoded @POST("/estimates/{estimate_id}/payment_profile") Void takePayoutDeposit(@Path("estimate_id") long anEstimateID, @Field(TOKEN) String aToken, @Field("ach_vendor") String aVendor, @Field("bank_account_token") String aBankAccountToken);
    @FormUrlEncoded @POST("/estimates/{estimate_id}/payment_profile") void takePayoutDeposit(@Path("estimate_id") long anEstimateID, @Field(TOKEN) String aToken, @Field("ach_vendor") String aVendor, @Field("bank_account_token") String aBankAccountToken, Callback<Void> callback);

    /**
     * Only claim[comments] and the token are sent on this PUT, and this async form is the only
     * one.
     */
    @FormUrlEncoded @PUT("/claims/{id}") void uploadComments(@Field(TOKEN) String aToken, @Path("id") long aClaimId, @Field("claim[comments]") String aComment, Callback<Void> callback);


    /*
     * Fleets
     */
    @GET("/fleets") void getFleet(@Query(TOKEN) String accessToken, Callback<WrappedFleet> callback);
    /**
     * No access token is sent; the provider code in the path is the only input.
     */
    @GET("/providers/{code}/fleet") void getFleetProvider(@Path("code") String providerCode, Callback<WrappedFleetProvider> callback);
    /**
     * Unlike createClaim, these form keys are flat names such as vin rather than bracketed claim
     * fields.
     */
    @FormUrlEncoded @POST("/fleets") void createFleetClaim(@Field(TOKEN) String accessToken, @Field("vehicle_type_id") Long vehicleTypeID, @Field("fleet_id") Long fleetID, @Field("platform_type") String platformType, @Field("platform_version") String platformVersion, @Field("provider_id") Long providerID, @Field("vin") String vin, @Field("claim_number") String claimNumber, @Field("device_token") String deviceToken, Callback<WrappedFleetClaim> callback);
    /**
     * open is a primitive boolean, so it is always sent as true or false, while page is a nullable
     * Integer.
     */
    @GET("/fleets/claims") void getFleetClaims(@Query(TOKEN) String accessToken, @Query(PAGE) Integer page, @Query(OPEN) boolean open, Callback<ArrayList<WrappedFleetClaim>> callback);
    /**
     * The path id is the claim id even though the path is under fleets; overlayID and value are
     * both sent as form fields.
     */
    @FormUrlEncoded @PUT("/fleets/{id}") void uploadOverlayInt(@Field(TOKEN) String accessToken, @Path("id") long claimID, @Field("overlay_id") long overlayID, @Field("value") long value, Callback<Void> callback);


    /*
     * Shops
     */
    @GET("/providers/{provider_id}/shops") List<WrappedShop> getShops(@Path("provider_id") long aProviderId, @Query("latlng") String aLatLong);
    /**
     * Shops are looked up by the provider id in the path. Latitude and longitude go as one latlng
     * string that the caller must format.
     */
    @GET("/providers/{provider_id}/shops") void getShops(@Path("provider_id") long aProviderId, @Query("latlng") String aLatLong, Callback<List<WrappedShop>> callback);

    // Shop selection
    @FormUrlEncoded @PUT("/shops/{shop_id}/choose") WrappedEstimate chooseShop(@Path("shop_id") long aShopId, @Field(TOKEN) String aToken, @Field("estimate[id]") long anEstimateId);
    /**
     * The shop goes in the path and the estimate id in the form; the reply is decoded from an
     * estimate key.
     */
    @FormUrlEncoded @PUT("/shops/{shop_id}/choose") void chooseShop(@Path("shop_id") long aShopId, @Field(TOKEN) String aToken, @Field("estimate[id]") long anEstimateId, Callback<WrappedEstimate> callback);


    /*
     * Photos
     */
    @GET("/photos/{photo_id}") Photo getPhotoBucket(@Path("photo_id") long photoId, @Query(TOKEN) String accessToken);
    /**
     * Unlike the endpoints that return wrappers, this one decodes the photo unwrapped, as a Photo.
     */
    @FormUrlEncoded @POST("/claims/{claim_id}/photos") Photo createNewPhoto(@Path("claim_id") long aClaimId, @Field(TOKEN) String aToken, @Field("overlay_id") Long anOverlayId);
    @FormUrlEncoded @POST("/claims/{claim_id}/photos") void createNewPhoto(@Path("claim_id") long aClaimId, @Field(TOKEN) String aToken, @Field("overlay_id") Long anOverlayId, Callback <Photo> callback);
    /**
     * Only a blocking form exists; the upload endpoint string is sent as the photo_upload field.
     */
    @FormUrlEncoded @PUT("/photos/{photo_id}") Void updatePhotoUploadStatus(@Path("photo_id") long aPhotoId, @Field(TOKEN) String aToken, @Field("photo_upload") String anEndPoint);
    /**
     * This is GET /photos filtered by claim id; getRentalPhotosFromPhotoSet hits the same path
     * with a rental photo set id instead.
     */
    @GET("/photos") void getPhotosForClaim(@Query(TOKEN) String accessToken, @Query(CLAIM_ID) Long claimID, Callback<ArrayList<Photo.WrappedPhoto>> callback);

    /*
     * Rental Photos
     */
    @GET("/photos") void getRentalPhotosFromPhotoSet(@Query(TOKEN) String accessToken, @Query("rental_photo_set_id") Long rentalPhotoSetID, Callback<WrappedRemotePhoto[]> callback);
    /**
     * This is blocking only, and like createNewPhoto it decodes an unwrapped Photo.
     */
    @FormUrlEncoded @POST("/rental_photo_sets/{photoSetID}/photos") Photo createNewRentalPhoto(@Path("photoSetID") long rentalPhotoSetID, @Field(TOKEN) String accessToken, @Field("overlay_id") Long overlayID);

    /*
     * Rental Photo Sets
     */
    @FormUrlEncoded @POST("/rental_photo_sets") void createRentalPhotoSet(@Field(TOKEN) String accessToken, @Field("rental_photo_set[rental_location_id]") Integer rentalLocationID, @Field("rental_photo_set[rental_vehicle_id]") Long rentalVehicleID, @Field("rental_photo_set[rental_photo_set_type]") String rentalPhotoSetType, @Field("rental_photo_set[unit_type]") String unitType, @Field("rental_photo_set[rental_agreement_number]") String rentalAgreementNumber, @Field("input_method") String inputMethod, Callback<WrappedRentalPhotoSet> callback);
    /**
     * Fetches one set by the id in the path; the reply is wrapped under rental_photo_set.
     */
    @GET("/rental_photo_sets/{setID}") void getRentalPhotoSetWithID(@Path("setID") long rentalPhotoSetID, @Query(TOKEN) String accessToken, Callback<WrappedRentalPhotoSet> callback);
    /**
     * Even when asking for the latest set, the reply is decoded as an array of wrapped sets, so
     * callers must handle zero or several entries.
     */
    @GET("/rental_photo_sets") void getLatestRentalPhotoSet(@Query(TOKEN) String accessToken, @Query("rental_vehicle_id") Long rentalVehicleID, @Query("latest_photo_set") Boolean latestPhotoSet, Callback<WrappedRentalPhotoSet[]> callback);

    //Update Photo Sets
    @FormUrlEncoded @PUT("/rental_photo_sets/{photosetid}") void postRentalPhotoSetComment(@Path("photosetid") long photoSetID, @Field(TOKEN) String accessToken, @Field("comments") String comment, Callback<Void> callback);
    /**
     * postRentalPhotoSetComment, postRepairDecision and postRentalAgreementNumber share this PUT
     * path and differ only in the fields they send.
     */
    @FormUrlEncoded @PUT("/rental_photo_sets/{photosetid}") void postRepairDecision(@Path("photosetid") long photoSetID, @Field(TOKEN) String accessToken, @Field("repair_now") String repairNow, Callback<Void> callback);
    @FormUrlEncoded @PUT("/rental_photo_sets/{photosetid}") void postRentalAgreementNumber(@Path("photosetid") long photoSetID, @Field(TOKEN) String accessToken, @Field("rental_agreement_number") String rentalAgreementNumber, @Field("input_method") String inputMethod, Callback<Void> callback);


    /*
     * Analytics
     */
    @POST("/user_logs") void createUserLog(@Body UserLog log, Callback<Void> callback);


    /*
     * Estimates
     */
    @GET("/estimates/{id}/pdf") @Headers("Accept: application/pdf") void fetchEstimate(@Query(TOKEN) String aToken, @Path("id") long anId, Callback<Response> callback);
    /**
     * Returning Response skips the converter, so the caller reads the PDF bytes from the response
     * body; the Accept header asks for PDF.
     */
    @GET("/estimates/{id}/pdf") @Headers("Accept: application/pdf") Response fetchEstimate(@Query(TOKEN) String aToken, @Path("id") long anId);
    @GET("/estimates/{id}/email") void emailEstimate(@Query(TOKEN) String aToken, @Query("email") String anEmail, @Path("id") long anId,Callback<String> callback);
    /**
     * The result is decoded straight to a String instead of a wrapper.
     */
    @GET("/estimates/{id}/email") String emailEstimate(@Query(TOKEN) String aToken, @Query("email")  String anEmail, @Path("id") long anId);

    /*
     * A/B Tests
     */
    @GET("/ab_test_definitions") void getABTests (Callback<ArrayList<WrappedABTest>> callback);
    /**
     * No access token is sent. All four ids are nullable Longs, and the fields are grouped under
     * ab_test_result.
     */
    @FormUrlEncoded @POST("/ab_test_results") void completeABTest (@Field("ab_test_result[ab_test_variation_id]") Long ab_test_variation_id, @Field("ab_test_result[model_id]") Long model_id, @Field("ab_test_result[claim_id]") Long claim_id, @Field("ab_test_result[user_id]") Long user_id, @Field("ab_test_result[device_token]") String device_token, Callback<Void> callback);



    /**
     * Adapts Retrofit's callback to CalrolixAPI.Callback and wraps every failure in a
     * CalrolixException. With a null callback, results and errors are dropped.
     */
    class RetrofitCallback<T> implements Callback<T> {
        /**
         * This may be null, in which case success and failure both return without doing anything.
         */
        private final CalrolixAPI.Callback mCallback;
        /**
         * Set only in success, before the SDK callback runs; failures leave it unchanged.
         */
        Response mResponse;

        public RetrofitCallback(CalrolixAPI.Callback aCallback) {
            mCallback = aCallback;
        }

        @Override
        public void success(T result, Response response) {
            mResponse = response;
            if (mCallback != null) {
                try {
                    // An exception thrown by onSuccess becomes an unexpected RetrofitError for the
                    // response URL and is passed to failure. The same callback therefore gets
                    // onError after its own onSuccess.
                    mCallback.onSuccess(result);
                } catch (Exception e) {
                    failure(RetrofitError.unexpectedError(response.getUrl(), e));
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (mCallback != null) {
                // Every RetrofitError is wrapped here before it reaches the SDK callback, whether
                // it comes from the network, a bad status or an exception thrown in onSuccess.
                mCallback.onError(new CalrolixException(error));
            }
        }
    }

    // Wrapper class:
    class WrappedABTest {
        /**
         * Gson reads the ab_test_definition key here. The other wrappers without SerializedName
         * use their field name as the key, such as user in WrappedUser.
         */
        @SerializedName("ab_test_definition")
        ABTest abTest;
    }

    class WrappedUser {
        User user;
    }

    class WrappedProvider {
        Provider provider;
    }

    class WrappedShop {
        /**
         * The shop object is decoded as WrappedShopPhotos, so its JSON may carry a photos list
         * next to the Shop fields.
         */
        WrappedShopPhotos shop;
    }

    class WrappedVehicle {
        Vehicle vehicle;
    }

    class WrappedClaim {
        Claim claim;
    }

    class WrappedEstimate {
        Estimate estimate;
    }

    /**
     * Both fleet and provider sit at the top level of the same reply.
     */
    class WrappedFleet {
        @SerializedName("fleet")
        Fleet fleet;
        @SerializedName("provider")
        FleetProvider provider;
    }

    class WrappedShopPhotos extends Shop {
        List<Photo.WrappedPhoto> photos;
    }

    class BankAccountToken {
        String account_token;
    }

    class WrappedRating {
        Rating rating;
    }

    class WrappedFleetProvider {
        FleetProvider provider;
    }

    /**
     * This uses the same claim key as WrappedClaim; it is a separate type only for the fleet
     * endpoints.
     */
    class WrappedFleetClaim {
        Claim claim;
    }

    class WrappedRentalVehicle {
        @SerializedName("rental_vehicle")
        RentalVehicle rentalVehicle;
    }

    class WrappedRentalLocation {
        @SerializedName("rental_location")
        RentalLocation rentalLocation;
    }

    class WrappedRentalPhotoSet {
        @SerializedName("rental_photo_set")
        RentalPhotoSet rentalPhotoSet;
    }

    class WrappedRemotePhoto {
        RemotePhoto photo;
    }

    /**
     * This uses the claim key like WrappedClaim but decodes into RentalClaim.
     */
    class WrappedRentalClaim {
        RentalClaim claim;
    }
}
