/*
 * Retrofit declaration of the app's server calls, each method mapped to a path constant from Api,
 * with the implementation supplied by the Retrofit client. POST methods send form-encoded bodies
 * built from their @Field values, while GET methods add their @Query values to the query string
 * each path already holds. Every call returns an RxJava 1 Observable, so nothing is sent until it
 * is subscribed, as UpdataManager does with checkUpdata.
 */
package com.oblerel.stucloud.net;

import com.oblerel.stucloud.bean.BaseInfoResult;
import com.oblerel.stucloud.bean.DictionaryResult;
import com.oblerel.stucloud.bean.LearnRecordBean;
import com.oblerel.stucloud.bean.LoginResult;
import com.oblerel.stucloud.bean.RestTimeBean;
import com.oblerel.stucloud.bean.StudentBean;
import com.oblerel.stucloud.bean.TeaSearchResult;
import com.oblerel.stucloud.bean.TeacherBean;
import com.oblerel.stucloud.bean.VersionBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    @FormUrlEncoded
    @POST(Api.PARENT_LOGIN)
    Observable<LoginResult> parentlogin(@Field("phone") String phone,
                                        @Field("phone_pass") String code);

    @GET(Api.DICTIONARY)
    Observable<DictionaryResult> dictionary(@Query("type") String type);

    @GET(Api.BASE_INFO)
    Observable<BaseInfoResult> baseinfo();

    /**
     * basePaies and tesePaies take the same five fields in the same order and differ only in
     * endpoint, so a caller can switch between them by method alone; every value, including times
     * and ids, travels as a string.
     */
    @FormUrlEncoded
    @POST(Api.STUDENT_BASEPAID)
    Observable<ApiResult<ArrayList<LearnRecordBean>>> basePaies(@Field("user_id") String user_id,
                                                                @Field("stu_id") String stu_id,
                                                                @Field("start_time") String start_time,
                                                                @Field("end_time") String end_time,
                                                                @Field("year_id") String year_id);

    @FormUrlEncoded
    @POST(Api.STUDENT_TESEPAID)
    Observable<ApiResult<ArrayList<LearnRecordBean>>> tesePaies(@Field("user_id") String user_id,
                                                                @Field("stu_id") String stu_id,
                                                                @Field("start_time") String start_time,
                                                                @Field("end_time") String end_time,
                                                                @Field("year_id") String year_id);

    /**
     * The response is parsed as a list of RestTimeBean, the same element type AbilityView.getdata
     * receives.
     */
    @GET(Api.STUDENT_ABLITY)
    Observable<ApiResult<List<RestTimeBean>>> stuability(@Query("user_id") String user_id,
                                                         @Query("stu_id") String stu_id);

    /**
     * Same time window and year_id fields as the payment calls, plus a type field, keyed by
     * teacher rather than by student.
     */
    @FormUrlEncoded
    @POST(Api.TEATOTAL)
    Observable<TeaSearchResult> teasearch(@Field("teacher_id") String teacher_id,
                                          @Field("start_time") String start_time,
                                          @Field("end_time") String end_time,
                                          @Field("type") String type,
                                          @Field("year_id") String year_id);

    @GET(Api.STUDENT_INFO)
    Observable<ApiResult<StudentBean>> studentinfo(@Query("id") String id);

    @FormUrlEncoded
    @POST(Api.STUDENT_LOGIN)
    Observable<LoginResult> studentlogin(@Field("stu_name") String name,
                                         @Field("stu_pass") String pwd);

    /**
     * Unlike the parent and student logins, the result wraps a TeacherBean in ApiResult instead of
     * using LoginResult.
     */
    @FormUrlEncoded
    @POST(Api.TEACHER_LOGIN)
    Observable<ApiResult<TeacherBean>> teacherLogin(@Field("type") String type,
                                                    @Field("login_name") String name,
                                                    @Field("login_password") String pwd);

    /**
     * Raw ApiResult, as in the three calls below: the data payload has no declared type, so
     * callers get it untyped.
     */
    @FormUrlEncoded
    @POST(Api.AGENT_LOGIN)
    Observable<ApiResult> agentlogin(@Field("username") String name,
                                     @Field("password") String pwd);

    @GET(Api.UPDATAAPP)
    Observable<ApiResult<List<VersionBean>>> checkUpdata();

    @FormUrlEncoded
    @POST(Api.SUBMIT_IP_ADDRESS)
    Observable<ApiResult> submitIP_Address(@Field("user_id") String user_id,
                                           @Field("dev_mac") String dev_mac,
                                           @Field("ip_address") String ip_address,
                                           @Field("address") String address);

    @FormUrlEncoded
    @POST(Api.SUBMIT_WARNING)
    Observable<ApiResult> submitWarning(@Field("user_id") String user_id,
                                           @Field("user_name") String user_name,
                                           @Field("location_name") String location_name,
                                        @Field("dev_mac") String dev_mac);

    /**
     * Sends only the user id and device MAC, with no field for the new state.
     */
    @FormUrlEncoded
    @POST(Api.CHANGEFLAG)
    Observable<ApiResult> changeFlag(@Field("user_id") String user_id,
                                     @Field("dev_mac") String dev_mac);
}
