/*
 * Retrofit interface that creates a bank account token with a form-encoded POST to /bank_accounts,
 * in a blocking form that returns the token and a callback form that returns nothing.
 */
package me.calrolix.mobile.sdk.networking;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

interface SnapTX {
  /**
   * Bracketed field names nest every value under bank_account in the form body.
   */
  @FormUrlEncoded @POST("/bank_accounts") Api.BankAccountToken createBankAccount(
    @Field("bank_account[account_type]") String type,
    @Field("bank_account[public_key]") String key,
    @Field("bank_account[name]") String accountName,
    @Field("bank_account[routing_number]") String routing,
    @Field("bank_account[account_number]") String account);
  @FormUrlEncoded @POST("/bank_accounts")       void createBankAccount(
    @Field("bank_account[account_type]") String type,
    @Field("bank_account[public_key]") String key,
    @Field("bank_account[name]") String accountName,
    @Field("bank_account[routing_number]") String routing,
    @Field("bank_account[account_number]") String account,
    Callback<Api.BankAccountToken> callback);
}
