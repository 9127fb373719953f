package com.fenravo.fenravo.view.agora;

import android.content.Context;

import com.fenravo.fenravo.Model.CreateCallResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;

/**
 * The call screen chosen when can-make-call names the "agora" provider. It is joined with the
 * OpenTok call screen: both starts hand over to TokBoxCallScreenActvity, which keeps the
 * IN_CALL guard, the extras, the call log and the evaluation at the end, so an Agora call runs
 * exactly as an OpenTok one.
 */
public class AgoraActivity extends TokBoxCallScreenActvity {

    /**
     * isVideo is "true" or "false", as for TokBoxCallScreenActvity.startActivity.
     */
    public static void startActivity(Context context, String isVideo, User user) {
        TokBoxCallScreenActvity.startActivity(context, isVideo, user);
    }

    /**
     * callType "Video" starts a video call, anything else a voice call. The server response is
     * passed on, so no call is created again.
     */
    public static void startFromReservation(Context context, String callType, User user, CreateCallResponseModel callResponse) {
        TokBoxCallScreenActvity.startFromReservation(context, callType, user, callResponse);
    }
}
