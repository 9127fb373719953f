package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.fenravo.Model.TicketReplyResponse;
import com.fenravo.fenravo.Model.TicketsResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Support tickets. A ticket is opened with UserCalls.ContactUs; replies of the support team also
 * arrive on the socket as "ContactUs" messages.
 */
public interface TicketCalls {

    @GET("tickets")
    Single<TicketsResponse> getTickets();

    @POST("send-reply")
    Single<TicketReplyResponse> sendReply(@Body Map<String, String> body);
}
