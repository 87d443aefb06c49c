/*
 * Patient-side client for a telehealth REST server: each public method in the companion builds one
 * request, attaches the stored auth key where the endpoint needs it, and hands it off, with the
 * answer delivered later to a ResponseListener. Two transports are used. Most calls go through
 * JsonRequest or FormRequest, built from Endpoints URLs and tagged with a request id taken from a
 * path string's hashCode. Profile and family-member uploads go through a lazily built Retrofit
 * service whose callbacks turn the raw body into an ApiResponse themselves. The returned Boolean
 * only reports whether building and dispatching threw; the server's verdict arrives through the
 * listener.
 */
package com.evrania.telehealth.api

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.FormRequest
import com.evrania.telehealth.network.JsonRequest
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.prefs.SessionPrefs
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.model.Appointment
import com.evrania.telehealth.patient.model.AppointmentSummary
import com.evrania.telehealth.patient.model.FamilyMember
import com.evrania.telehealth.patient.model.MedicalRecord
import com.evrania.telehealth.patient.model.PatientProfile
import com.evrania.telehealth.patient.model.Provider
import com.evrania.telehealth.patient.model.RecordAccess
import com.evrania.telehealth.patient.model.VideoRoom
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.io.File
import java.net.HttpURLConnection
import java.util.HashMap

/**
 * Holds no instance state; all behaviour lives in the companion object ApiRequests and the nested
 * Endpoints object, which share the base URL read once at class load.
 */
class TelehealthApi {
    
    /** API service for patient upload. */
    private interface PatientUploadService {
        /**
         * Takes a path relative to the Retrofit base URL, used by updateFamilyMember, with every
         * form field sent as a query parameter rather than in a body.
         */
        @POST
        fun postWithUrl(@Url url: String,
                        @HeaderMap headerMap : HashMap<String, String>,
                        @QueryMap params : HashMap<String, String> ): Call<ResponseBody>

        /**
         * Same as postWithUrl but multipart, so the optional avatar travels as a file part while
         * the other fields stay in the query string.
         */
        @Multipart
        @POST
        fun postWithUrlAndAvatar(@Url url: String,
                                 @HeaderMap headerMap : HashMap<String, String>,
                                 @Part avatar: MultipartBody.Part?,
                                 @QueryMap params : HashMap<String, String> ): Call<ResponseBody>

        /**
         * Fixed path under the base URL; the fields in params become query parameters, so the
         * request carries no body of its own.
         */
        @POST("api/v1/patients/users")
        fun createUser(@HeaderMap headerMap : HashMap<String, String>,
                       @QueryMap params : HashMap<String, String> ): Call<ResponseBody>

        /**
         * Multipart twin of createUser; updateProfile picks this one only when a profile picture
         * path is set.
         */
        @Multipart
        @POST("api/v1/patients/users")
        fun createUserWithAvatar(@HeaderMap headerMap: HashMap<String, String>,
                                 @Part avatar: MultipartBody.Part?,
                                 @QueryMap params: HashMap<String, String>): Call<ResponseBody>

        /**
         * Fixed path for adding a family member; the Authorization value arrives through
         * headerMap.
         */
        @POST("api/v1/patients/family_members")
        fun createFamilyMember(@HeaderMap headerMap : HashMap<String, String>,
                               @QueryMap params : HashMap<String, String> ): Call<ResponseBody>
        
        /**
         * Multipart twin of createFamilyMember; the part passed in is always named avatar by the
         * callers.
         */
        @Multipart
        @POST("api/v1/patients/family_members")
        fun createFamilyMemberWithAvatar(@HeaderMap headerMap: HashMap<String, String>,
                                         @Part avatar: MultipartBody.Part?,
                                         @QueryMap params: HashMap<String, String>): Call<ResponseBody>
    }
    
    /**
     * Every request method catches any Exception, prints it and returns false, so null fields hit
     * by !! or a failed cast surface as false rather than as a crash.
     */
    companion object ApiRequests {
        
        /**
         * Shared across all upload calls; set once by buildRetrofit and never cleared.
         */
        private var retrofit: Retrofit? = null
        
        /**
         * Read once from the system property telehealth.api.url, defaulting to the portal's URL.
         * Retrofit requires it to end in "/"; endpoint paths are appended directly, without one.
         */
        private val apiBaseUrl = System.getProperty("telehealth.api.url", "https://api.telehealth-portal.example/")
        
        
        /** Builds retrofit instance for patient upload . */
        private fun buildRetrofit(): Retrofit {
            // A fresh OkHttp builder with default settings is made on each call.
            val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
            
            val  client = httpClient.build()
            
            // The Retrofit instance is created only on the first call and reused afterwards, so
            // base URL, Gson converter and main-thread executor are fixed from then on.
            if ( retrofit == null ) {
                retrofit = Retrofit.Builder()
                        .baseUrl(apiBaseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        // Answers are handed to the main thread, where the listeners show dialogs.
                        .callbackExecutor { command -> android.os.Handler(android.os.Looper.getMainLooper()).post(command) }
                        .build()
            }
            
            // The cast cannot fail here because the branch above has just filled the field if it
            // was null.
            return retrofit as Retrofit
        }
        
        
        /** Add authorization header to Json request. */
        private fun addAuthHeader( context : Context, jsonRequest: JsonRequest) {
            // If loadValue returns null the !! throws, and the caller's catch turns that into a
            // false result.
            val authKey = SessionPrefs.instance.loadValue(context, "auth_key", "")!!
            // The stored key is sent as the raw header value, with no scheme prefix added here.
            jsonRequest.addHeader("Authorization", authKey)
            // Only the JsonRequest variant sets a JSON content type; the FormRequest overload
            // below leaves Content-Type alone.
            jsonRequest.addHeader("Content-Type", "application/json")
        }
        
        
        /** Add authorization header to normal request. */
        private fun addAuthHeader(context : Context, formRequest: FormRequest) {
            // Same key lookup and null handling as the JsonRequest overload.
            val authKey = SessionPrefs.instance.loadValue(context, "auth_key", "")!!
            formRequest.addHeader("Authorization", authKey)
        }
        
        
        /** Sends a logout request. */
        fun logout(context : Context) : Boolean {
            try {
                // DELETE to the root-level logout path, built with buildUrl rather than the
                // patient prefix.
                val request = FormRequest(
                		context,
		                Request.Method.DELETE,
                        Endpoints.buildUrl(Endpoints.logoutPath),
                        Endpoints.logoutPath.hashCode()
                )
	
	            // The header is added before send so the server can tell which session to end.
	            addAuthHeader(context, request)
                // The listener is the Context itself; a Context that does not implement
                // ResponseListener throws ClassCastException here, which is caught and yields
                // false.
                request.send(context as ResponseListener, ApiResponse::class.java)
                
                // True means only that send returned without throwing, not that the server ended
                // the session.
                return true
                
            } catch (exception : Exception){ exception.printStackTrace() }
            
            return false;
        }
        
        
        /** Should send password reset email. */
        fun sendPasswordReset(context: Context, email: String): Boolean {
            // Anonymous call: no Authorization header is attached, only an email in the JSON body.
            try {
                val body = JSONObject()
                body.put("email", email)
                
                val request = JsonRequest(
                        context,
                        com.android.volley.Request.Method.POST,
                        Endpoints.buildUrl(Endpoints.sendEmailPath),
                        Endpoints.sendEmailPath.hashCode()
                )
                
                // The answer is parsed as PatientProfile, and the Context must implement
                // ResponseListener.
                request.send(context as ResponseListener, body, PatientProfile::class.java)
                
                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
            
            return false
        }
        
        
        /** Should retrieve login details for a given email and password. */
        fun login(context: Context, email: String, password: String): Boolean {
            try {
                val body = JSONObject()
                body.put("email", email)
                body.put("password", password)
                
                val request = JsonRequest(
                        context,
                        com.android.volley.Request.Method.POST,
                        Endpoints.buildUrl(Endpoints.loginPath),
                        Endpoints.loginPath.hashCode()
                )
	
	            // Sets the JSON content type directly, with a charset, because addAuthHeader is
	            // not called for this request.
	            request.addHeader("Content-Type", "application/json; charset=utf-8")
	            // The Context receives the PatientProfile result; a Context that is not a
	            // ResponseListener makes the cast throw and the method return false.
	            request.send(context as ResponseListener, body, PatientProfile::class.java)
                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
            
            return false
        }
        
        
        /** Should change the password for the signed in user. */
        fun changePassword(context: Context, oldPassword: String, newPassword: String, listener: ResponseListener): Boolean {
            try {
                val body = JSONObject()
                body.put("current_password", oldPassword)
                body.put("new_password", newPassword)
	            // The confirmation field reuses newPassword, so the two always match in what is
	            // sent.
	            body.put("password_confirmation", newPassword)

                val request = JsonRequest(
                        context,
                        com.android.volley.Request.Method.POST,
                        Endpoints.buildPatientUrl(Endpoints.changePasswordPath),
                        Endpoints.changePasswordPath.hashCode()
                )

                addAuthHeader(context, request)
                request.send(listener, body, ApiResponse::class.java)
                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
            
            return false
        }
        
	    
	    /** Should change the email for the signed in user. */
	    fun changeEmail(context: Context, newEmail: String, listener: ResponseListener): Boolean {
			try {
				val body = JSONObject()
				body.put("new_email", newEmail)
				// As with passwords, the confirmation is the same value, so both email fields are
				// always identical.
				body.put("email_confirmation", newEmail)
				
				val request = JsonRequest(
						context,
						com.android.volley.Request.Method.POST,
						Endpoints.buildPatientUrl(Endpoints.changeEmailPath),
						Endpoints.changeEmailPath.hashCode()
				)
				
				addAuthHeader(context, request)
				request.send(listener, body, ApiResponse::class.java)
				return true
			}
			catch (exception: Exception) { exception.printStackTrace() }
			
			return false
	    }
        
        
        /** Should book an appointment and return true if succeeded */
        fun bookAppointment(context: Context, details: AppointmentSummary, listener: ResponseListener): Boolean {
            try {
	            // The body nests the appointment fields under an appointment key, e.g.
	            // {"appointment":{"provider_id":"7",...}}, and may add a sibling access object
	            // below.
	            val parentObject = JSONObject()
	            val childObject = JSONObject()
                // The provider id is converted to a string before being put, so it is sent as a
                // JSON string, not a number.
                childObject.put("provider_id", details.providerId.toString())
                childObject.put("start_date", details.providerDescription)
                childObject.put("start_time", details.providerSpecialty)
                childObject.put("symptoms", details.providerCity)
                // Both lower-cased values are read with !!, so a null providerAddress or
                // providerPhone throws and the method returns false.
                childObject.put("fever", details.providerAddress!!.toLowerCase())
                childObject.put("nausea", details.providerPhone!!.toLowerCase())
                childObject.put("comments", details.providerEmail)
                // created_by comes from the user_id stored in SessionPrefs, not from the
                // AppointmentSummary.
                childObject.put("created_by", SessionPrefs.instance.loadValue(context, "user_id", ""))
                // slot_id takes the duration field of the summary as it stands.
                childObject.put("slot_id", details.duration)
                parentObject.put("appointment", childObject)
	
	            // Only when active is set does the body gain the access object; inside this branch
	            // the status always comes out as "1". For providerId 7 the added part is
	            // {"status":"1","record_access_given_to":"7"}.
	            if (details.active) {
		            val access = JSONObject()
		            access.put("status", if (details.active) "1" else"0")
		            access.put("record_access_given_to", details.providerId.toString())
		            // The key is sent exactly as spelled here, so it must match the server's field
		            // name character for character.
		            parentObject.put("medical_records_access_mangement", access)
	            }
		
	            val request = JsonRequest(
                        context,
                        com.android.volley.Request.Method.POST,
		                Endpoints.buildPatientUrl(Endpoints.appointmentsPath),
		                Endpoints.appointmentsPath.hashCode()
                )
	
                addAuthHeader(context, request)
                // The nested parentObject, not childObject, is the body that goes out.
                request.send(listener, parentObject, ApiResponse::class.java)
                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
	
	        return false
        }
	
	
	    /** Should try and add the given family member and return true if succeeded. */
	    fun addFamilyMember(context: Context, member: FamilyMember, listener: ResponseListener): Boolean {
		    try {
			    // Headers and form fields are plain maps handed to Retrofit's @HeaderMap and
			    // @QueryMap, which turns each entry into a header or query parameter.
			    val headers = HashMap<String, String>()
			    headers["Authorization"] = SessionPrefs.instance.loadValue(context, "auth_key", "")!!
			
			    val keys = HashMap<String, String>()
			    // Each !! throws on a missing field, so a FamilyMember lacking name, relationship
			    // or birthday is never sent and the method returns false.
			    keys["name"] = member.name!!
			    keys["relationship"] = member.relationship!!
			    keys["birthday"] = member.birthday!!
			
			    var imageFile: MultipartBody.Part? = null
			    // profilePicture is treated as a local file path; a null value throws on !!, an
			    // empty one means no avatar part.
			    if (member.profilePicture!!.isNotEmpty()) {
				    val tempImage = File(member.profilePicture)
				    val reqFile = RequestBody.create(MediaType.parse("image/*"), tempImage)
				    imageFile = MultipartBody.Part.createFormData("avatar", tempImage.name, reqFile)
			    }
			
			    val apiService = buildRetrofit().create( PatientUploadService::class.java )
			    // The same emptiness test picks the endpoint, so imageFile is non-null whenever
			    // the avatar variant is called.
			    val request: Call<ResponseBody> = if (member.profilePicture!!.isEmpty()) {
					apiService.createFamilyMember(headers, keys)
			    } else {
					apiService.createFamilyMemberWithAvatar(headers, imageFile, keys)
			    }
			
			    // enqueue returns at once; the callbacks run later on the main thread via the
			    // executor set in buildRetrofit, outside this method's try block.
			    request.enqueue( object : Callback<ResponseBody> {
				
				    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody> ) {
					    Log.d("success", "message = ${response.message()}")
					
					    // Only a 2xx response carries a body; for other status codes the server's
					    // status and message are read from the error body.
					    val ob = Gson().fromJson((response.body() ?: response.errorBody())!!.string(), ApiResponse::class.java)
					    // Tagged with the same id getFamilyMembers uses, so a listener that
					    // handles both sees them under one request id.
					    ob.requestId = "family_members".hashCode()
					    listener.onResponse(ob)
					
				    }
				
				    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
					    Log.d("failure", "message = ${t.message}")
					
					    val apiResponse = ApiResponse()
					    // A transport failure (no HTTP response at all) is reported as status 400
					    // with the throwable's message, so listeners can handle it like a rejected
					    // request.
					    apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
					    apiResponse.message = t.message
					    apiResponse.requestId = "family_members".hashCode()
					
					    listener.onResponse(apiResponse)
				    }
				
			    })
			
			    // Returned before either callback has run; success or failure is only known once
			    // the listener is called.
			    return true
		    }
		    catch (exception: Exception) { exception.printStackTrace() }
		
		    return false
	    }
	    
	    
	    /** Should try and sign-up the given patient user and return true if successful. */
	    fun signUp( context: Context, user: PatientProfile): Boolean {
		    try {
			    val userData = JSONObject()
			    // The fields are wrapped below as {"patient":{...}} before sending.
			    userData.put("first_name", user.firstName)
			    userData.put("last_name", user.lastName)
			    userData.put("email", user.email)
			    userData.put("password", user.password)
			    // The confirmation repeats user.password, so the two always agree in the request.
			    userData.put("password_confirmation", user.password)
			    userData.put("birthday", user.birthday)
			    // provider and programProviderId are sent as their toString forms, so they reach
			    // the server as JSON strings.
			    userData.put("provider", user.provider.toString())
			    userData.put("program_provider_id", user.programProviderId.toString())
			    userData.put("time_zone", user.timeZone)
			
			    val request = JsonRequest(
					    context,
					    com.android.volley.Request.Method.POST,
					    Endpoints.buildUrl(Endpoints.patientsEndpoint),
					    Endpoints.patientsEndpoint.hashCode()
			    )
			
			    // No Authorization header is set here, since addAuthHeader is not called.
			    request.addHeader("Content-Type", "application/json; charset=utf-8")
		
			    val body = JSONObject()
			    body.put("patient", userData)
			
			    // The Context must implement ResponseListener; the reply is parsed as
			    // PatientProfile.
			    request.send(context as ResponseListener, body, PatientProfile::class.java)
			    return true
		    }
		    catch (exception: Exception) { exception.printStackTrace() }
		
		    return false
	    }
        
        
        /** Should try and update the given user and return true if successful. */
        fun updateProfile(context: Context, user: PatientProfile, listener: ResponseListener): Boolean {
            try {
                val headers = HashMap<String, String>()
                headers["Authorization"] = SessionPrefs.instance.loadValue(context, "auth_key", "")!!
            
                val keys = HashMap<String, String>()
                // Every field is read with !!, so any null profile field aborts the update before
                // a request is built and returns false; an empty string is still sent.
                keys["first_name"] = user.firstName!!
                keys["last_name"] = user.lastName!!
                keys["birthday"] = user.birthday!!
                keys["sex"] = user.sex!!
                keys["occupation"] = user.occupation!!
                keys["phone"] = user.phone!!
                keys["street_one"] = user.streetOne!!
                keys["street_two"] = user.streetTwo!!
                keys["city"] = user.city!!
                keys["state"] = user.state!!
                keys["zip"] = user.zip!!
                keys["time_zone"] = user.timeZone!!
	
	            var imageFile: MultipartBody.Part? = null
                // As in addFamilyMember, a non-empty picture path means a multipart request with
                // an avatar part.
                if (user.profilePicture!!.isNotEmpty()) {
	                val tempImage = File(user.profilePicture)
	                val reqFile = RequestBody.create(MediaType.parse("image/*"), tempImage)
	                imageFile = MultipartBody.Part.createFormData("avatar", tempImage.name, reqFile)
                }
	
			    val apiService = buildRetrofit().create( PatientUploadService::class.java )
		        val request: Call<ResponseBody> = if (user.profilePicture!!.isEmpty()) {
					// Despite the create name, this posts to api/v1/patients/users with the
					// profile fields as query parameters.
					apiService.createUser(headers, keys)
		        } else {
					apiService.createUserWithAvatar(headers, imageFile, keys)
				}
	
	            request.enqueue( object : Callback<ResponseBody> {
                    
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody> ) {
                        Log.d("success", "message = ${response.message()}")
    
	                    val ob = Gson().fromJson((response.body() ?: response.errorBody())!!.string(), ApiResponse::class.java)
	                    // This id differs from Endpoints.usersPath.hashCode() used by getUsers, so
	                    // a listener can tell an update reply from a fetch.
	                    ob.requestId = "api/v1/patients/users".hashCode()
	                    listener.onResponse(ob)
            
                    }
        
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.d("failure", "message = ${t.message}")
	
	                    val apiResponse = ApiResponse()
	                    apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
	                    apiResponse.message = t.message
	                    apiResponse.requestId = "api/v1/patients/users".hashCode()
	
	                    listener.onResponse(apiResponse)
                    }
                
                })
	
                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
	
	        return false
        }
        
        
        /** Should try and delete the family member with the given id. */
        fun deleteFamilyMember(context: Context, id: Int, listener: ResponseListener): Boolean {
            try {
                val request = FormRequest(
                        context,
                        Request.Method.DELETE,
		                String.format(Endpoints.buildPatientUrl(Endpoints.familyMembersPath), id),
		                Endpoints.familyMembersPath.hashCode()
                )
	
                addAuthHeader(context, request)

                // Reply is parsed as ApiResponse and goes to the passed listener.
                request.send(listener, ApiResponse::class.java)
                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
            
            return false
        }
        
        
        /** Should try and update the medical records with the given record. */
        fun updateMedicalRecords(context: Context, record: MedicalRecord, listener: ResponseListener): Boolean {
            try {
                // The three fields are sent as a flat body with no wrapping object, unlike signUp
                // and bookAppointment.
                val body = JSONObject()
                body.put("pre_existing_conditions", record.recordType)
                body.put("blood_pressure", record.recordDate)
                body.put("allergies", record.recordStatus)
	
	            val request = JsonRequest(
			            context,
			            com.android.volley.Request.Method.POST,
			            Endpoints.buildPatientUrl(Endpoints.updateMedicalRecordPath),
			            Endpoints.updateMedicalRecordPath.hashCode()
	            )
	
				addAuthHeader(context, request)
	            request.send(listener, body, ApiResponse::class.java)
	            return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
            
            return false
        }

        /** Should try update the given family member and return true if succeeded. */
        fun updateFamilyMember( context: Context, member: FamilyMember, listener: ResponseListener): Boolean {
            try {
                val headers = HashMap<String, String>()
                headers["Authorization"] = SessionPrefs.instance.loadValue(context, "auth_key", "")!!

                val keys = HashMap<String, String>()
                keys["name"] = member.name!!
                keys["relationship"] = member.relationship!!
                keys["birthday"] = member.birthday!!

                // A relative path, not an Endpoints entry; Retrofit resolves it against the base
                // URL, and member.id 5 yields api/v1/patients/family_members/5/update_family.
                val url = String.format("api/v1/patients/family_members/%s/update_family", member.id)

                var imageFile: MultipartBody.Part? = null
                if (member.profilePicture!!.isNotEmpty() ) {
                    val tempImage = File(member.profilePicture)
                    val reqFile = RequestBody.create(MediaType.parse("image/*"), tempImage)
                    imageFile = MultipartBody.Part.createFormData("avatar", tempImage.name, reqFile)
                }

                val apiService = buildRetrofit().create( PatientUploadService::class.java )

                // Empty picture path picks the plain POST; otherwise the multipart one with the
                // avatar part built above.
                val request: Call<ResponseBody> = if( member.profilePicture!!.isEmpty() ) {
                    apiService.postWithUrl(url, headers, keys)
                } else {
                    apiService.postWithUrlAndAvatar(url, headers, imageFile, keys)
                }

                request.enqueue( object : Callback<ResponseBody> {
        
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody> ) {
                        Log.d("success", "message = ${response.message()}")
	
	                    val ob = Gson().fromJson((response.body() ?: response.errorBody())!!.string(), ApiResponse::class.java)
	                    // The hash is taken from the unformatted template, so every member's
	                    // update reports the same request id.
	                    ob.requestId = "api/v1/patients/family_members/%s/update_family".hashCode()
	                    listener.onResponse(ob)
            
                    }
        
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.d("failure", "message = ${t.message}")

	                    val apiResponse = ApiResponse()
	                    // As in the other upload callbacks, a network-level failure is mapped to
	                    // status 400.
	                    apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
	                    apiResponse.message = t.message
	                    apiResponse.requestId = "api/v1/patients/family_members/%s/update_family".hashCode()
	
	                    listener.onResponse(apiResponse)
                    }
                
                })

                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }

            return false
        }
        
        
        /** Should attempt to end the call with the given room sid. */
        fun endCall(context: Context, roomSID: String): Boolean {
            try {
                // POST to appointments/end_call under the patient prefix; the room is identified
                // only by room_sid in the body.
                val request = JsonRequest(
                        context,
                        com.android.volley.Request.Method.POST,
		                Endpoints.buildPatientUrl(Endpoints.endCallPath),
		                Endpoints.endCallPath.hashCode()
                )
	
	            val body = JSONObject()
	            body.put("room_sid", roomSID)
	
	            addAuthHeader(context, request)
                // The reply is parsed as VideoRoom and delivered to the Context, which must
                // implement ResponseListener.
                request.send(context as ResponseListener, body, VideoRoom::class.java)
                return true
            }
            catch (exception: Exception) { exception.printStackTrace() }
            
            return false
        }
        
        
        /** Should attempt to get all the providers from the server. */
        fun getProviders( context : Context, listener: ResponseListener ): Boolean {
            try {
                // GET with no body; the provider list comes back parsed as Provider.
                val request = FormRequest(
			            context,
			            Request.Method.GET,
			            Endpoints.buildPatientUrl(Endpoints.providersPath),
			            Endpoints.providersPath.hashCode()
	            )
	
	            addAuthHeader(context, request)
                request.send(listener, Provider::class.java)
                return true;
            }
            catch (exception : Exception) { exception.printStackTrace() }
            
            return false;
        }
	
	
	    /** Should cancel an upcoming appointment based on the given appointment id. */
	    fun cancelAppointment(context: Context, id: Int, listener: ResponseListener): Boolean {
		    try {
			    val request = FormRequest(
					    context,
					    Request.Method.POST,
					    String.format(Endpoints.buildPatientUrl(Endpoints.cancelPath), id),
					    Endpoints.cancelPath.hashCode()
			    )
			
			    addAuthHeader(context, request)
			
			    request.send(listener, ApiResponse::class.java)
			    return true;
		    }
		    catch (exception : Exception) { exception.printStackTrace() }
		
		    return false;
	    }
        
        
        /** Should try and get the upcoming appointments. */
        fun getUpcomingAppointments(context: Context, listener: ResponseListener): Boolean {
            try {
                // Fetch of upcoming appointments, parsed as AppointmentSummary.
                val request = FormRequest(
			            context,
			            Request.Method.GET,
			            Endpoints.buildPatientUrl(Endpoints.upcomingAppointmentsPath),
			            Endpoints.upcomingAppointmentsPath.hashCode()
	            )
	
	            addAuthHeader(context, request)
                request.send(listener, AppointmentSummary::class.java)
                return true
            }
            catch (exception : Exception) { exception.printStackTrace() }
            
            return false;
        }
	
	
	    /** Should cancel the medical record access with the provider with the given id. */
	    fun cancelMedicalRecordAccess(context: Context, id: Int, listener: ResponseListener): Boolean {
		    try {
			    // JSONObject.put returns the same object, so body is {"provider_id":id} with the
			    // id as a JSON number.
			    val body = JSONObject().put("provider_id", id)
			
			    val request = JsonRequest(
					    context,
					    com.android.volley.Request.Method.POST,
					    Endpoints.buildPatientUrl(Endpoints.cancelMedicalRecordPath),
					    Endpoints.cancelMedicalRecordPath.hashCode()
			    )
			
			    addAuthHeader(context, request)
			    request.send(listener, body, ApiResponse::class.java)
			    return true
		    }
		    catch (exception: Exception) { exception.printStackTrace() }
		
		    return false
	    }
        
        
        /** Should try and get the appointment history. */
        fun getAppointmentHistory(context: Context, listener: ResponseListener): Boolean {
            try {
                val request = FormRequest(
			            context,
			            Request.Method.GET,
			            Endpoints.buildPatientUrl(Endpoints.historyPath),
			            Endpoints.historyPath.hashCode()
	            )
	
	            addAuthHeader(context, request)
                // History entries are parsed as Appointment, not AppointmentSummary.
                request.send(listener, Appointment::class.java)
                return true;
            }
            catch (exception : Exception) { exception.printStackTrace() }
            
            return false;
        }
        
        
        /** Should try and get the user profile for the signed in user. */
        fun getUserProfile(context: Context, listener: ResponseListener ): Boolean {
            try {
                val request = FormRequest(
                        context,
			            Request.Method.GET,
                        Endpoints.buildPatientUrl(Endpoints.changeEmailPath),
                        com.evrania.telehealth.patient.config.PatientConfig.CurrentSession.getId()
                )
	
	            addAuthHeader(context, request)
                request.send(listener, PatientProfile::class.java)
                return true
            }
            catch (exception : Exception) { exception.printStackTrace() }
            
            return false;
        }
        
        
        /** Should try and get all the family members for the signed in user. */
        fun getFamilyMembers(context: Context, listener: ResponseListener): Boolean {
            try {
	            val request = FormRequest(
			            context,
			            Request.Method.GET,
			            Endpoints.buildPatientUrl("family_members"),
					    "family_members".hashCode()
	            )
	
	            addAuthHeader(context, request)
                request.send(listener, FamilyMember::class.java )
                return true
            }
            catch (exception : Exception) { exception.printStackTrace() }
            
            return false;
        }

        /** Should try and get the signed in user from the users endpoint. */
        fun getUsers(context: Context, listener: ResponseListener): Boolean {
            try {
	            val request = FormRequest(
			            context,
			            Request.Method.GET,
			            Endpoints.buildPatientUrl(Endpoints.usersPath),
			            Endpoints.usersPath.hashCode()
	            )
	
	            addAuthHeader(context, request)
                request.send(listener, PatientProfile::class.java )
                return true
            }
            catch (exception : Exception) { exception.printStackTrace() }

            return false;
        }
        
        
        /** Should try and get the medical records for the API user. */
        fun getMedicalRecord(context: Context, listener: ResponseListener): Boolean {
            try {
	            val request = FormRequest(
			            context,
			            Request.Method.GET,
			            Endpoints.buildPatientUrl(Endpoints.viewMedicalRecordPath),
			            Endpoints.viewMedicalRecordPath.hashCode()
	            )
	
	            addAuthHeader(context, request)
                // The view path returns RecordAccess entries, while getMedicalRecords below reads
                // MedicalRecord from a different path.
                request.send(listener, RecordAccess::class.java)
                return true;
            }
            catch (exception : Exception) { exception.printStackTrace() }
            
            return false;
        }
	
	
	    /** Should try and get the medical records for the API user. */
	    fun getMedicalRecords(context: Context, listener: ResponseListener): Boolean {
		    try {
			    val request = FormRequest(
					    context,
					    Request.Method.GET,
					    Endpoints.buildPatientUrl(Endpoints.medicalRecordsPath),
					    Endpoints.medicalRecordsPath.hashCode()
			    )
			
			    addAuthHeader(context, request)
			    request.send(listener, MedicalRecord::class.java)
			    return true;
		    }
		    catch (exception : Exception) { exception.printStackTrace() }
		
		    return false;
	    }
        
        
        /** Should try and make a call to the video room. */
        fun startCall(context: Context, listener: ResponseListener, videoRoom: VideoRoom?): Boolean {
            try {
                val request = JsonRequest(
		                context,
		                com.android.volley.Request.Method.POST,
		                String.format(Endpoints.buildPatientUrl(Endpoints.callPath), videoRoom!!.appointmentId),
		                Endpoints.callPath.hashCode()
                )
				
				val body = JSONObject()
                // videoRoom is smart-cast to non-null here because the !! above already passed.
                body.put("room_sid", videoRoom.roomSid)
				
				addAuthHeader(context, request)
				// The reply to starting a call is parsed as AppointmentSummary.
				request.send(listener, body, AppointmentSummary::class.java)
                return true;
            }
            catch (exception : Exception) { exception.printStackTrace() }
            
            return false;
        }
        
    }
     
    /** End-points under the patient module. */
    object Endpoints {
        
        /** Paths. */

        val loginPath = "login"
        
        /**
         * Paths are relative and carry no leading slash; whether they go through buildUrl or
         * buildPatientUrl is decided by each caller.
         */
        val sendEmailPath = "passwords/send_email"

        val logoutPath = "logout"

        /**
         * Used with buildUrl, so it sits at the root of the base URL rather than under
         * api/v1/patients/.
         */
        val patientsEndpoint = "patients"

        val programProvidersPath = "program_providers"
        
        val endCallPath = "appointments/end_call"
        
        /**
         * Must be passed through String.format after buildPatientUrl; sending it unformatted would
         * leave %s in the path.
         */
        val callPath = "appointments/%s/call"

        val upcomingAppointmentsPath = "appointments/upcoming_appointments"

        val historyPath = "appointments/history"

        /**
         * Same %s rule as callPath; cancelAppointment fills it with the appointment id.
         */
        val cancelPath = "appointments/%s/cancel"
        
        private val sessionHistoryPath = "appointments/session_history"
        
        val medicalRecordsPath = "medical_records"

        val providersPath = "users/providers"
        
        val appointmentsPath = "appointments"

        val changePasswordPath = "users/change_password"

        val changeEmailPath = "users/change_email"

        val usersPath = "users"

        /**
         * Only usable with a formatted id; listing family members uses the bare family_members
         * path instead.
         */
        val familyMembersPath = "family_members/%s"
        
        val updateMedicalRecordPath = "medical_records/update"
		
		val viewMedicalRecordPath = "medical_records/view"
		
		val cancelMedicalRecordPath = "medical_records/cancel"
        
        /** This will build a url but the given path with the server base url. */
        fun buildUrl(urlKey: String) = String.format("%s%s", apiBaseUrl, urlKey)
        
        
        /** Used to build patient api paths. */
        private val patientsPath = "api/v1/patients/"
        
        /**
         * buildUrl joins the base URL and a path directly, e.g. login gives the base URL followed
         * by login; this one inserts api/v1/patients/ between them, so users/change_password gives
         * the base URL followed by api/v1/patients/users/change_password. Both rely on the base
         * URL ending in a slash.
         */
        fun buildPatientUrl(urlKey: String) = String.format("%s%s%s", apiBaseUrl, patientsPath, urlKey)
    }
    
}
