/*
 * Runs one student-side OpenTok voice or video call to a teacher, from ringing to the screen shown
 * after it ends. onCreate either asks the backend to create the call or takes a call response
 * passed in from a reservation. startCall keeps that response, and CallUserSinch connects the
 * session, whose callbacks then ring, publish and subscribe, and start the duration and limit
 * timers. The fields status (how far the call got) and state (why it is ending) are shared by
 * endCall and onDisconnected(Session) to pick one closing path: an update-call request, the
 * evaluation screen, an apology dialog or a return home. The static CallStatus.userCallStatus is
 * set to IN_CALL when the call starts and back to IDLE by endCall, onDisconnected, backToHomePage
 * and onDestroy, while packet-loss statistics feed a connection-quality label refreshed every
 * three seconds.
 */
package com.fenravo.fenravo.view.tokbox;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.fenravo.common.Constants;
import com.fenravo.common.SinchEx.AudioPlayer;
import com.fenravo.common.SinchEx.CustomAudioDevice;
import com.fenravo.common.SinchEx.MainCallScreen;
import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.utils.CallStatus;
import com.fenravo.common.utils.LogFile;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewLateefRegOT;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.CallLog;
import com.fenravo.fenravo.Model.ConsumedPakageResponseModel;
import com.fenravo.fenravo.Model.CreateCallResponseModel;
import com.fenravo.fenravo.Model.FreezeAccountResponseModel;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.plan.while_call.StudentPlansDialogFragment;
import com.fenravo.fenravo.view.teachers.TeacherEvaluationActivity;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Response;

import timber.log.Timber;

/**
 * The activity itself is the session, publisher, subscriber, signal and stats listener, so those
 * OpenTok callbacks are methods of this class and read and change the same call fields.
 */
public class TokBoxCallScreenActvity extends MainCallScreen implements EasyPermissions.PermissionCallbacks,
    Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, Session.SignalListener, View.OnClickListener
      , PublisherKit.AudioStatsListener, PublisherKit.VideoStatsListener
        , SubscriberKit.AudioStatsListener, SubscriberKit.VideoStatsListener {

  /**
   * Set only in onPermissionsGranted, where it also becomes OpenTok's audio device; while it stays
   * null, turning the speaker off does not call SetBlutoothOn.
   */
  CustomAudioDevice customAudioDevice;
  /**
   * True while the publisher's audio is switched off; changeMute flips it together with
   * setPublishAudio and the mute button image.
   */
  boolean ismute = false;
  /**
   * Mirrors the AudioManager speakerphone state; starts false to match onCreate turning the
   * speaker off, and onStreamCreated re-applies it once the local stream exists.
   */
  boolean isspeaker = false;
  /**
   * Decoded from the "teacher" extra by setData and again by CallUserSinch; its id, name and
   * avatar go into the create-call request and to the evaluation screen, which read it without a
   * null check.
   */
  User teacher;
  private TextViewUniqueLight mCallDuration;
  private TextViewCalibriBold tvCamera;
  private TextViewLateefRegOT mCallState;
  private TextViewUniqueLight mCallerName;
  private TextViewCalibriBold mCallerName1;
  private CircleImageView civ_teacher_image;
  private CircleImageView civ_teacher_image1;
  private TextViewCalibriBold text_decline;
  private TextViewCalibriBold text_speaker;
  private TextViewCalibriBold text_video;
  private RelativeLayout re1;
  private RelativeLayout rel2;
  private RelativeLayout rl_decline;
  private ImageButton btnMute;
  private ImageButton btnSpeaker;
  private ImageButton btnCallingSpeaker;
  private ImageButton btnEndCall;
  private ImageButton btnEndCall1;
  private ImageButton btnVideo;
  private RelativeLayout rlVideo, rlSpeaker, rlCamera;
  private ImageButton btnCamera;
  private AudioPlayer mAudioPlayer;
  /**
   * Timer and task are created in onStreamCreated and cancelled by endCall, onDisconnected and
   * onDestroy.
   */
  private Timer mTimer;
  private UpdateCallDurationTask mDurationTask;
  private RippleBackground content;
  private View vOnCall;
  private View vCalling;
  Disposable disposable;
  RelativeLayout errorRelative, succesRelative;
  private FrameLayout vLocalVideo;
  private FrameLayout vRemoteVideo;
  private FrameLayout warning_frame;
  private AudioManager audioManager;
  private SweetAlertDialog pDialog;
  private SweetAlertDialog countDownDialog;
  private SweetAlertDialog interruptionDialog;

  /**
   * Clicked from code with callOnClick when a "warnStudent" signal reports "succeed".
   */
  ShineButton shineButton;
  /**
   * Keeps the low-balance warning to a single showing per call, since updateCallDuration checks
   * the threshold every second.
   */
  boolean isShowed = false;
  /**
   * Set when the balance dialog is dismissed by either button or when the plan dialog is shown.
   */
  boolean isDismissShowed = false;
  boolean isProg = false;
  /**
   * Decides what happens when the max-duration timer runs out: true ends the call, false starts
   * another full period. maxDurationCountDown resets it to true on each start, and only the
   * Continue button of the warning dialog sets it false.
   */
  boolean endCallCountDown = true;
  /**
   * True while an interruption countdown waits for the teacher; an "isReconnected" broadcast sets
   * it false, which stops the countdown on its next tick instead of ending the call.
   */
  boolean endCallInterruptionCountDown = true;
  /**
   * How far the call got: INIT, then RING in onConnected, INCALL in onStreamReceived and ENDED in
   * endCall or onDisconnected. Once ENDED, endCall only repeats its cleanup and CallUserSinch no
   * longer connects.
   */
  private STATUS status;
  /**
   * Why the call is ending, written just before endCall runs or the session drops; endCall and
   * onDisconnected branch on it. During a normal call it stays INIT.
   */
  private STATE state = STATE.INIT;
  /**
   * Seconds counted by UpdateCallDurationTask from the moment the local stream is published; the
   * 30-second mark decides whether the evaluation screen opens.
   */
  int callDurationSeconds = 0;
  /**
   * Minutes allowed per period, cast down to int from the create-call response;
   * maxDurationCountDown turns it into milliseconds.
   */
  private int maxCallDuration;

  /**
   * Last computed loss percentages per direction and media type; each starts at 0 and keeps its
   * old value whenever its stats report no packets, and the quality poll in onCreate takes the
   * largest of the four.
   */
  private double publishAudioLosePercentage = 0;
  private double publishVideoLosePercentage = 0;

  private double subscribAudioLosePercentage = 0;
  private double subscribVideoLosePercentage = 0;

  /**
   * Limits the connected call to maxCallDuration minutes per period; started from
   * onStreamReceived.
   */
  private CountDownTimer maxDurationCountDown;
  /**
   * Ends an unanswered call as NO_ANSWER; started from onConnected only for calls not joined from
   * a reservation.
   */
  private CountDownTimer ringDurationCountDown;

  private TextViewLateefRegOT speed_status;
  private TextViewLateefRegOT tv_internet_status;

  /**
   * Set by startCall and read afterwards for the session key and token, the student id used as
   * publisher name, the ringing duration and the delay before leaving the screen;
   * onServiceDisconnected falls back to 4 seconds while it is null.
   */
  private CreateCallResponseModel createCallResponseModel;

  /**
   * Source of the remaining and total minutes that updateCallDuration compares with the elapsed
   * seconds.
   */
  private ConsumedPakageResponseModel consumedPakageResponseModel;

  /**
   * The call record from the create-call response; its cid identifies the call in update requests,
   * log files and the evaluation screen, and its session id is used to build the Session.
   */
  private CallLog callLog;

  private User user;

  /**
   * Null until CallUserSinch builds it, and set back to null in onDisconnected(Session), so the
   * null checks in endCall and the phone listener then skip signalling and disconnecting.
   */
  private Session mSession;
  private Subscriber mSubscriber;
  /**
   * Built once, in the first onStreamReceived; mute, camera and stats code use it afterwards.
   */
  private Publisher mPublisher;
  /**
   * 1 while local video is published, 2 while changeCamera has paused it; onStreamCreated
   * re-applies whichever is current.
   */
  private int video_status = 1;
  /**
   * Kept as the string "true" or "false" and compared with equals, so any other text matches
   * neither branch, and the "isVideo" extra must be present for those comparisons to run.
   */
  private String isVideo = "false";

  /**
   * Marks an end chosen by the student or by the balance and time limits; requestUpdateCall then
   * adds isHangupByTeacher=false, and CallUserSinch sends CANCELED instead of connecting when the
   * call already ended this way.
   */
  private boolean isEndCallByUser = false;
  private boolean isPlanDialogShowed = false;
  /**
   * Extra key holding the create-call response as JSON when startFromReservation is used.
   */
  private final static String CREATE_CALL_RESPONSE = "create_call_response";
  /**
   * Extra key read by isStartedFromReservation; when true, onCreate uses the passed call response
   * instead of requesting a new call, and no ring timeout is started.
   */
  private final static String JOINING_FROM_RESERVATION = "JoiningFromReservation";
  private final static String LOG_TAG = "TokBoxCallScreenActvity";
  private static final int RC_SETTINGS_SCREEN_PERM = 123;
  private static final int RC_VIDEO_APP_PERM = 124;

  /**
   * Progress of the call, kept in status.
   */
  private enum STATUS {
    INIT, RING, INCALL, ENDED;
  }

  /**
   * Reason for ending, kept in state; ENDED, ERORR and INIT also steer onDisconnected(Session).
   */
  private enum STATE {
    INIT, ENDED, ERORR, CANCELLED, NO_ANSWER, DENIED, NOTAVA;
  }

  /**
   * Set in onStreamReceived when a voice call receives a stream carrying video, and cleared when a
   * voice call receives one without; while set, the remote video is shown, the duration text is
   * not replaced, and a publisher error skips endCall.
   */
  private boolean isShareScreen = false;
  /**
   * Whether the call controls were last toggled on by a tap on the on-call area during a
   * screen-type stream; starts false, so the first tap shows them.
   */
  private boolean isVisible = false;
  /**
   * Set only by the iv_decline button, which adds isHangupByStudent=true to the update-call
   * request.
   */
  private boolean isHangupByStudent = false;

  /**
   * Local broadcasts sent with action "TokBoxCallScreenActvity". They are registered in InitViews
   * and unregistered in onDestroy. Assumes every intent carries extras. A withdrawn balance ends
   * the call as a user cancel. A "CancelledCall" key ends it as DENIED, which shows the apology
   * dialog. A "delayDuration" starts interruptionCountDown, and "isReconnected" clears its flag.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Each key is checked on its own, so one intent can trigger several actions; a second
      // endCall from the same intent only repeats the cleanup and returns at the ENDED check.
      if (intent.getExtras().containsKey("isBalanceWithdraw") && intent.getBooleanExtra("isBalanceWithdraw", false)) {
        Perference.setLanguage(context, Perference.getLang(context));
        Toast.makeText(context, context.getResources().getString(R.string.balance_withdrawn), Toast.LENGTH_LONG).show();
        isEndCallByUser = true;
        state = STATE.CANCELLED;

        Log.e("END_CALL", "isBalanceWithdraw");
        endCall();
      }

      if (intent.getExtras().containsKey("CancelledCall")) {
        state = STATE.DENIED;
        endCall();
      }

      // The delay is in seconds, and interruptionCountDown multiplies it by 1000; a delay of 0
      // reaches onFinish at once and ends the call.
      if (intent.getExtras().containsKey("delayDuration")) {
        interruptionCountDown(intent.getIntExtra("delayDuration", 0));
      }

      // Read by the running interruption countdown on its next tick.
      if (intent.getExtras().containsKey("isReconnected")) {
        endCallInterruptionCountDown = false;
      }

    }
  };
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        Log.d("Bultoooth", "ACTION_FOUND");
      } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
        Log.d("Bultoooth", "ACTION_ACL_CONNECTED");
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        Log.d("Bultoooth", "ACTION_DISCOVERY_FINISHED");
      } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
        Log.d("Bultoooth", "ACTION_ACL_DISCONNECT_REQUESTED");
      } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
        Log.d("Bultoooth", "ACTION_ACL_DISCONNECTED");
      }
    }
  };

  /**
   * Ignored while the user is already marked IN_CALL; the flag is set right after launching, so a
   * second tap before onCreate runs also returns early. The call itself is created through the
   * backend once the screen opens.
   */
  public static void startActivity(Context context, String isVideo, User user) {
    if (CallStatus.userCallStatus == CallStatus.CALL_STATUS.IN_CALL) {
      return;
    }
    Intent intent = new Intent(context, TokBoxCallScreenActvity.class);
    intent.putExtra("teacher", new Gson().toJson(user));
    intent.putExtra("isVideo", isVideo);
    intent.putExtra(JOINING_FROM_RESERVATION, false);
    context.startActivity(intent);
    CallStatus.userCallStatus = CallStatus.CALL_STATUS.IN_CALL;
  }

  /**
   * Same guard as startActivity, but the call already exists: its response is passed as JSON, and
   * the call type becomes "true" only for the exact text "Video", so "Voice" or anything else
   * becomes "false".
   */
  public static void startFromReservation(Context context, String isVideo, User user, CreateCallResponseModel callResponse) {
    if (CallStatus.userCallStatus == CallStatus.CALL_STATUS.IN_CALL) {
      return;
    }
    Intent intent = new Intent(context, TokBoxCallScreenActvity.class);
    intent.putExtra("teacher", new Gson().toJson(user));
    intent.putExtra("isVideo", String.valueOf(isVideo.equals("Video")));
    intent.putExtra(JOINING_FROM_RESERVATION, true);
    intent.putExtra(CREATE_CALL_RESPONSE, new Gson().toJson(callResponse));
    context.startActivity(intent);
    CallStatus.userCallStatus = CallStatus.CALL_STATUS.IN_CALL;
  }

  /**
   * Signals from the teacher's side of the session. "Hangup" ends the call as CANCELLED, and
   * endCall sends the same signal back while the connection still exists.
   */
  @Override
  public void onSignalReceived(Session session, String type, String data, Connection connection) {
    Log.e("String first ", type);
    Log.e("String second ", data);
    if (type.equals("CallInterrupted-Teacher")) {
      ShowCallInterruptedMessage();
    }
    if (type.equals("Hangup")) {
      state = STATE.CANCELLED;
      endCall();
    }
    // The other side reports the result of a warning: "succeed" flashes the success view and the
    // shine button, "error" plays the error tone and shows the error view, and any other data
    // changes nothing.
    if (type.equals("warnStudent")) {
      Log.e("warnStudent", data);
      if (data.equals("succeed")) {
        runOnUiThread(
            () -> {
              warning_frame.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
              succesRelative.setVisibility(View.VISIBLE);
              shineButton.callOnClick();
            });

        // Observable.timer emits on RxJava's computation scheduler, so the reset after 3 seconds
        // is posted back with runOnUiThread.
        Observable.timer(3, TimeUnit.SECONDS).subscribe(
            (tick) -> {
              runOnUiThread(
                  () -> {
                    warning_frame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    succesRelative.setVisibility(View.GONE);
                  });
            });
      } else if (data.equals("error")) {
        mAudioPlayer.playError();
        runOnUiThread(
            () -> {
              warning_frame.setBackgroundColor(getResources().getColor(R.color.black40opacity));
              errorRelative.setVisibility(View.VISIBLE);
            });

        Observable.timer(3, TimeUnit.SECONDS).subscribe(
            (tick) -> {
              runOnUiThread(
                  () -> {
                    warning_frame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    errorRelative.setVisibility(View.GONE);
                    // The error tone is stopped in the same 3-second reset that hides the error
                    // view.
                    mAudioPlayer.stopProgressTone();
                  });
            });
      }
      return;
    }
  }

  /**
   * Non-cancelable, and both buttons just dismiss and set isDismissShowed. The vibration lasts 600
   * ms at the default amplitude.
   */
  private void showBalanceAlertWarnning() {
    pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
    pDialog.setTitleText(getResources().getString(R.string.alert_balance));
    pDialog.setCancelable(false);
    pDialog.setConfirmText(getResources().getString(R.string.ok));
    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    if (v != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        v.vibrate(VibrationEffect.createOneShot(600, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        v.vibrate(600);
      }
    }
    pDialog.setCancelClickListener(sweetAlertDialog -> {
      pDialog.dismissWithAnimation();
      isDismissShowed = true;
    });
    pDialog.setConfirmClickListener(sweetAlertDialog -> {
      pDialog.dismissWithAnimation();
      isDismissShowed = true;
    });
    // Showing is skipped on a finishing activity, so a warning that arrives during teardown is
    // dropped; the style is applied after show.
    if (!isFinishing()) {
      pDialog.show();
      Utils.changeSweetAlertDialogStyle(pDialog, this);
    }
  }

  /**
   * Shown by maxDurationCountDown when 30 seconds of the period remain. Continue sets
   * endCallCountDown false so the timer starts a new period when it runs out; End leaves it true,
   * so the call ends when the timer finishes, and dismissing with Back changes nothing.
   */
  private void showCountDownAlertWarnning() {
    countDownDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
    countDownDialog.setTitleText(getResources().getString(R.string.call_will_end_message));
    countDownDialog.setCancelable(true);
    countDownDialog.setConfirmText(getResources().getString(R.string.continue_));
    countDownDialog.setCancelText(getResources().getString(R.string.end));
    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    if (v != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        v.vibrate(VibrationEffect.createOneShot(600, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        v.vibrate(600);
      }
    }
    countDownDialog.setConfirmClickListener(e -> {
      countDownDialog.dismissWithAnimation();
    endCallCountDown = false;
    });
    countDownDialog.setCancelClickListener(e -> {
      countDownDialog.dismissWithAnimation();
      endCallCountDown = true;
    });

    if (!isFinishing()) {
      countDownDialog.show();
      Utils.changeSweetAlertDialogStyle(countDownDialog, this);
    }
  }

  /**
   * Assumes the publisher exists; each press flips publishing of the microphone and swaps the
   * button image, with ismute tracking the current side.
   */
  public void changeMute() {
    if (ismute) {
      mPublisher.setPublishAudio(true);
      btnMute.setBackgroundResource(R.drawable.btn_mute_oncall);
      ismute = false;
    } else {
      mPublisher.setPublishAudio(false);
      btnMute.setBackgroundResource(R.drawable.unmute);
      ismute = true;
    }
  }

  /**
   * Both speaker buttons land here and both images are updated together, so the calling and
   * on-call views stay in step. Nothing happens while the AudioManager is null.
   */
  public void changeSpeaker() {

    if (audioManager != null) {
      if (isspeaker) {
        audioManager.setSpeakerphoneOn(false);
        isspeaker = false;
        btnSpeaker.setBackgroundResource(R.drawable.btn_speaker_oncall);
        btnCallingSpeaker.setBackgroundResource(R.drawable.notactive);
        // Switching the loudspeaker off hands audio back to the custom audio device's Bluetooth
        // routing when that device was installed.
        if (customAudioDevice != null)
          customAudioDevice.SetBlutoothOn();
      } else {
        audioManager.setSpeakerphoneOn(true);
        isspeaker = true;
        btnSpeaker.setBackgroundResource(R.drawable.speaker);
        btnCallingSpeaker.setBackgroundResource(R.drawable.active);
      }
    }

  }

  /**
   * Both iv_video and iv_camera toggle here. Pausing removes the preview view and stops sending
   * video; resuming sends again and re-adds the publisher view, so the preview comes back only
   * when a publisher exists.
   */
  private void changeCamera() {
    Timber.v("change camera " + video_status);
    if (video_status == 1) {
      video_status = 2;//pause
      tvCamera.setText(getResources().getString(R.string.resume));
      vLocalVideo.removeAllViews();
      vLocalVideo.setVisibility(View.INVISIBLE);
      btnVideo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_video_calling_paused));
      if (mPublisher != null) {
        mPublisher.setPublishVideo(false);
      }
    } else if (video_status == 2) {
      video_status = 1;//resume
      tvCamera.setText(getResources().getString(R.string.pause));
      if (mPublisher != null) {
        mPublisher.setPublishVideo(true);
        vLocalVideo.addView(mPublisher.getView());
      }
      vLocalVideo.setVisibility(View.VISIBLE);
      btnVideo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_video_calling));
    }
  }

  /**
   * The dialog is non-cancelable and has no buttons, so only this countdown closes it. Example:
   * absentTime 20 gives a 20000 ms timer ticking each second; an "isReconnected" broadcast in that
   * time makes the next tick dismiss the dialog and cancel the timer, while otherwise onFinish
   * ends the call.
   */
  private void interruptionCountDown(int absentTime) {
    interruptionDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
    interruptionDialog.setTitleText(getResources().getString(R.string.call_interruption_message));
    interruptionDialog.setCancelable(false);
    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    if (v != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        v.vibrate(VibrationEffect.createOneShot(600, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        v.vibrate(600);
      }
    }

    if (!isFinishing())
      interruptionDialog.show();

    int duration = absentTime * 1000;
    // Reset to true for each new countdown, so a reconnect from an earlier interruption does not
    // cancel this one.
    endCallInterruptionCountDown = true;
    new CountDownTimer(duration, 1000) {
      public void onTick(long millisUntilFinished) {
        Log.e("onTick", String.valueOf(millisUntilFinished / 1000));
        if (endCallInterruptionCountDown == false) {
          if (interruptionDialog != null && !isFinishing()) {
            interruptionDialog.dismiss();
          }
          cancel();
        }
      }

      public void onFinish() {
        if (endCallInterruptionCountDown == true) {
          if (interruptionDialog != null && !isFinishing()) {
            interruptionDialog.dismiss();
          }
          Log.e("END_CALL", "InterruptionOnFinish");
          // state is not changed here, so during a normal call it is still INIT and endCall takes
          // its INIT branch: home screen and finish, with no update-call request.
          endCall();
        }

      }
    }.start();
  }


  /**
   * Asks the backend to create the call, then either starts it or leaves the screen; onCreate
   * passes unFreezeAccount as the string "false". Student fields are added only when a user is
   * stored, and the call type only when isVideo is exactly "true" or "false"; the teacher fields
   * come from setData, which onCreate runs first.
   */
  private void createCallAndGetAvadMin(String unFreezeAccount) {

    mCallState.setText(getString(R.string.connecting));

    HashMap<String, Object> request = new HashMap<>();
    User user = AccountPreference.getUser();
    if (user != null) {
      request.put("studentId", user.getId());
      request.put("updaterId", user.getId());
      request.put("studentName", user.GetCalleeName());
      request.put("studentAvatarUrl", user.getAvatarurl());
      request.put("studentCountry", user.getCountry());
      request.put("sinchAppKey", Perference.getSinchAppKey(this));
      request.put("unfreezeAccount",unFreezeAccount);
      if (isVideo.equals("false")) {
        request.put("callType", "Voice");
      } else if (isVideo.equals("true")) {
        request.put("callType", "Video");
      }
    }

    if (teacher != null) {
      request.put("teacherId", teacher.getId());
      request.put("teacherName", teacher.GetCalleeName());
      request.put("teacherAvatarUrl", teacher.getAvatarurl());
    }

    request.put("status", "CREATED");
    Log.e("CreateCallLog", request.toString());
    new ApiManager().getUserCalls(true).CreateCall(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<Response<CreateCallResponseModel>>() {
          @Override
          public void onSuccess(@NonNull Response<CreateCallResponseModel> response) {
            // A non-2xx reply or an empty body falls to the server_error branch at the end.
            if (response.isSuccessful() && response.body() != null) {
              Log.e("CREATE_CALL_RESPONSE", new Gson().toJson(response.body()));
              // 417 shows the unfreeze dialog and 200 starts the call; for 404 and for any
              // unlisted code the server's message is shown and the screen closes after the delay
              // in onServiceDisconnected, while 406 clears the call flag and opens the home screen
              // at once.
              if (response.body().getStatusCode() == 417) { //Freeze Account
                showUnFreezeAccountDialog();
              } else if (response.body().getStatusCode() == 200) {
                startCall(response.body());
              } else if (response.body().getStatusCode() == 404) {
                if (response != null && response.body() != null) {
                  HideButtons();
                  mCallState.setText(response.body().getMessage());
                  onServiceDisconnected(true);
                } else {
                  playEndCallSound();
                  Intent intent;
                  intent = new Intent(TokBoxCallScreenActvity.this, Main2Activity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  TokBoxCallScreenActvity.this.startActivity(intent);
                  finish();
                }
              } else if (response.body().getStatusCode() == 406) {
                playEndCallSound();
                Intent intent;
                intent = new Intent(TokBoxCallScreenActvity.this, Main2Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
                TokBoxCallScreenActvity.this.startActivity(intent);
                finish();
              } else {
                Toast.makeText(TokBoxCallScreenActvity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                mCallState.setText(response.body().getMessage());
                onServiceDisconnected(true);
              }
            } else {
              Toast.makeText(TokBoxCallScreenActvity.this, TokBoxCallScreenActvity.this.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
              mCallState.setText(TokBoxCallScreenActvity.this.getResources().getString(R.string.server_error));
              onServiceDisconnected(true);
            }
          }

          @Override
          public void onError(@NonNull Throwable e) {
            Log.e("exception", e.toString());
            // Only connection, unknown-host and timeout errors get the toast; every error then
            // closes the screen after the 4-second fallback delay, since no call response is
            // stored yet.
            if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
              Toast.makeText(TokBoxCallScreenActvity.this, TokBoxCallScreenActvity.this.getResources().getString(R.string.internetConnectionError), Toast.LENGTH_LONG).show();
            }
            onServiceDisconnected(true);
          }
        });

  }

  /**
   * Stores the call response for later steps and connects only when minutes remain; with 0
   * remaining minutes it shows dont_have_balance and closes after the response's delay. Requires a
   * non-null call record, whose cid is read in the log lines below.
   */
  private void startCall(CreateCallResponseModel response) {
    Timber.i("startCall: " + new Gson().toJson(response));
    // With call logs enabled, LogFile writes to "<cid>.txt", and the cid is appended to the list
    // stored under CALL_IDS, which is started fresh when missing or empty.
    if (response.getEnableCallLogs()) {
      LogFile.init(this.getApplicationContext(), response.getCall().getCid() + ".txt");
      ArrayList<String> arrayList = SharedPrefUtil.getSharedPref(getApplicationContext()).read(Constants.CALL_IDS);
      if (arrayList == null || arrayList.size() <= 0)
        arrayList = new ArrayList<>();
      arrayList.add(response.getCall().getCid());
      SharedPrefUtil.getSharedPref(getApplicationContext()).write(Constants.CALL_IDS, arrayList);
    }
    createCallResponseModel = response;
    consumedPakageResponseModel = response.getStudentDurations();
    // The cast drops any fraction of a minute.
    maxCallDuration = (int) createCallResponseModel.getMaxCallDuration();
    callLog = createCallResponseModel.getCall();
    Timber.v("Call info " + callLog.getCid());
    if (consumedPakageResponseModel != null && consumedPakageResponseModel.getRemainingMinitues() > 0) {
      CallUserSinch();
    } else {
      Toast.makeText(TokBoxCallScreenActvity.this, TokBoxCallScreenActvity.this.getResources().getString(R.string.dont_have_balance), Toast.LENGTH_LONG).show();
      mCallState.setText(TokBoxCallScreenActvity.this.getResources().getString(R.string.dont_have_balance));
      onServiceDisconnected(true);
    }
  }

  /**
   * OK unfreezes the account; Cancel plays the end sound and opens the home screen. Dismissing
   * with Back runs neither action, since the dialog is cancelable.
   */
  private void showUnFreezeAccountDialog() {
    SweetAlertDialog unfreezeDialog = new SweetAlertDialog(TokBoxCallScreenActvity.this, SweetAlertDialog.NORMAL_TYPE);
    unfreezeDialog.setTitleText(getResources().getString(R.string.unfreeze_account_message));
    unfreezeDialog.setCancelable(true);
    unfreezeDialog.setConfirmText(getResources().getString(R.string.ok));
    unfreezeDialog.setCancelText(getResources().getString(R.string.cancel));
    unfreezeDialog.setConfirmClickListener(e -> {
      unfreezeDialog.dismissWithAnimation();
      unFreezeAccount();
    });
    unfreezeDialog.setCancelClickListener(e -> {
      unfreezeDialog.dismissWithAnimation();
      playEndCallSound();
      backToHomePage();
    });
    unfreezeDialog.show();
    Utils.changeSweetAlertDialogStyle(unfreezeDialog, this);
  }

  /**
   * Whatever the result, the progress dialog is dismissed and the screen finishes without placing
   * the call; only a 200 status plays the sound and shows the success toast.
   */
  private void unFreezeAccount() {
    AlertDialog alertDialog = Perference.ShowProgress(TokBoxCallScreenActvity.this);
    alertDialog.show();
    new ApiManager().getUserCalls(true).unFreezeAccount()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<FreezeAccountResponseModel>() {
          @Override
          public void onSuccess(@NonNull FreezeAccountResponseModel response) {
            if (response.getStatusCode() == 200) {
              playEndCallSound();
              Toast.makeText(TokBoxCallScreenActvity.this, getResources().getString(R.string.account_unfrozen_sucessfully), Toast.LENGTH_LONG).show();
            }
            alertDialog.dismiss();
            finish();
          }

          @Override
          public void onError(@NonNull Throwable e) {
            Toast.makeText(TokBoxCallScreenActvity.this, getResources().getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
            alertDialog.dismiss();
            finish();
          }
        });
  }

  /**
   * Splits seconds into zero-padded hours, minutes and seconds. Example: 3725 gives 3725/3600 = 1
   * hour, 125/60 = 2 minutes and 125%60 = 5 seconds, so "01:02:05". Hours are not capped, so
   * 360000 seconds shows "100:00:00".
   */
  private String formatTimeSpan(int durationSeconds) {
    long hours;
    long minutes;
    long seconds;
    seconds = durationSeconds % 3600 % 60;
    minutes = durationSeconds % 3600 / 60;
    hours = durationSeconds / 3600;
    return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
  }


  /**
   * Runs on the Timer's own thread once a second with no initial delay, so the first tick right
   * after onStreamCreated already shows 00:00:01; the counter is bumped there, and the text update
   * is posted to the UI thread.
   */
  private class UpdateCallDurationTask extends TimerTask {

    @Override
    public void run() {
      callDurationSeconds++;
      TokBoxCallScreenActvity.this.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              updateCallDuration(callDurationSeconds);
            }
          });
    }
  }

  /**
   * Shows the elapsed time and checks the balance every second. Example: 10 remaining and 60 total
   * minutes give 600 minus the elapsed seconds left and a threshold of 360; at 240 seconds the
   * warning shows once, and at 600 seconds nothing is left and the call ends as CANCELLED by user.
   */
  private void updateCallDuration(int seconds) {
    mCallDuration.setText(formatTimeSpan(seconds));
    if (consumedPakageResponseModel != null) {
      float remainingCallDuration = consumedPakageResponseModel.getRemainingMinitues() * 60 - seconds; //in seconds
      double thresholdValue = (consumedPakageResponseModel.getTotalMinitues() * 60) * 0.1; //in seconds
      Log.e("difftime", "" + remainingCallDuration);
      if (remainingCallDuration <= thresholdValue && !isShowed) {
        isShowed = true;
        showBalanceAlertWarnning();
      }

      if (remainingCallDuration <= 0) {
        isEndCallByUser = true;
        state = STATE.CANCELLED;
        endCall();
      }

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.e(LOG_TAG, "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.call_place_screen);
    // Set here as well as in the static starters, so a screen launched some other way is also
    // marked as in a call.
    CallStatus.userCallStatus = CallStatus.CALL_STATUS.IN_CALL;
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    mAudioPlayer = new AudioPlayer(this);
    // Voice-call volume keys and communication mode are set before any audio plays, and the
    // speaker starts off to match isspeaker.
    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    audioManager.setSpeakerphoneOn(false);

    checkBultooth();

    callDurationSeconds = 0;
    status = STATUS.INIT;
    state = STATE.INIT;
    user = AccountPreference.getUser();
    // InitViews must run before setData, which writes into the views, and setData before the
    // create request, which reads teacher and isVideo.
    InitViews();
    setData();

    // A reservation call skips the create request and takes its response from the intent; a
    // missing extras bundle just finishes the screen.
    if (!isStartedFromReservation()) {
      createCallAndGetAvadMin("false");
    } else {
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
        finish();
      } else {
        CreateCallResponseModel callResponseModel = new Gson().fromJson(extras.getString(CREATE_CALL_RESPONSE), CreateCallResponseModel.class);
        startCall(callResponseModel);
      }
    }

    // Quality poll: timer(3 s) with repeat emits about every 3 seconds until endCall,
    // onDisconnected or onDestroy disposes it. The largest of the four loss percentages picks the
    // label: under 1.8 is good, between 1.8 and 4.0 weak, and the rest bad, so 2.5 shows weak.
    // StatusChanged writes the same label, so whichever runs last is shown.
    disposable = Observable.timer(3, TimeUnit.SECONDS).
        repeat().
        subscribeOn(Schedulers.newThread()).
        observeOn(AndroidSchedulers.mainThread()).
        subscribe((tick) -> {
          double maxLostPackage = Utils.MaxNumber(publishAudioLosePercentage, publishVideoLosePercentage, subscribAudioLosePercentage, subscribVideoLosePercentage);
          Log.e("LOSTPACKET", "" + maxLostPackage);
          if (maxLostPackage < 1.8 && maxLostPackage >= 0) {
            tv_internet_status.setText(R.string.internet_speed_good);
            tv_internet_status.setBackgroundResource(R.color.colorPrimary);
          } else if (maxLostPackage > 1.8 && maxLostPackage < 4.0) {
            tv_internet_status.setText(R.string.internet_speed_weak);
            tv_internet_status.setBackgroundResource(R.color.gray);
          } else {
            tv_internet_status.setText(R.string.internet_speed_bad);
            tv_internet_status.setBackgroundResource(R.color.colorDarkGray);
          }
        });

  }


  /**
   * Reads the teacher and call type from the launch intent and fills in the name, avatars and
   * video controls; the call type is checked only when a teacher is present.
   */
  private void setData() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      teacher = new Gson().fromJson(extras.getString("teacher"), User.class);
      isVideo = extras.getString("isVideo");
      if (teacher != null) {
        mCallerName.setText(teacher.GetCalleeName());
        mCallerName1.setText(teacher.GetCalleeName());
        Utils.loadAvatar(TokBoxCallScreenActvity.this, teacher.getAvatarurl(), civ_teacher_image);
        Utils.loadAvatar(TokBoxCallScreenActvity.this, teacher.getAvatarurl(), civ_teacher_image1);
        if (isVideo.equals("false")) {
          rlVideo.setVisibility(View.GONE);
        } else if (isVideo.equals("true")) {
          Logger.logEvent(this, "ConnectingToTeacherByVideo");
          rlVideo.setVisibility(View.VISIBLE);
          rlSpeaker.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Binds the views and listeners once per screen. re1 and rlSpeaker are both looked up with
   * R.id.re1, so they are the same view. The local receiver registered here is removed in
   * onDestroy.
   */
  private void InitViews() {
    mAudioPlayer = new AudioPlayer(this);
    mCallDuration = findViewById(R.id.tv_duration);
    mCallerName = findViewById(R.id.remoteUser);
    mCallerName1 = findViewById(R.id.remoteUser1);
    mCallState = findViewById(R.id.tv_calling);
    btnEndCall = findViewById(R.id.iv_decline);
    btnEndCall1 = findViewById(R.id.iv_decline1);
    text_decline = findViewById(R.id.text_decline);
    text_speaker = findViewById(R.id.text_speaker);
    text_video = findViewById(R.id.text_video);
    rlSpeaker = findViewById(R.id.re1);
    civ_teacher_image1 = findViewById(R.id.civ_teacher_image1);
    civ_teacher_image = findViewById(R.id.civ_teacher_image);
    speed_status = findViewById(R.id.speed_status);
    tv_internet_status = findViewById(R.id.tv_internet_status);
    btnMute = findViewById(R.id.iv_mute);
    btnSpeaker = findViewById(R.id.iv_speaker);
    btnCallingSpeaker = findViewById(R.id.calling_speaker);
    vCalling = findViewById(R.id.calling);
    vOnCall = findViewById(R.id.oncall);
    content = findViewById(R.id.content);
    rlVideo = findViewById(R.id.rl_video);
    btnVideo = findViewById(R.id.iv_video);
    errorRelative = findViewById(R.id.error_relative);
    succesRelative = findViewById(R.id.success_relative);
    shineButton = findViewById(R.id.likebutton);
    vLocalVideo = findViewById(R.id.v_local_video);
    vRemoteVideo = findViewById(R.id.v_remote_video);
    warning_frame = findViewById(R.id.warning_frame);
    rlCamera = findViewById(R.id.rel3);
    btnCamera = findViewById(R.id.iv_camera);
    tvCamera = findViewById(R.id.tv_camera);
    // Opens CallMoreOptionFragment as a dialog.
    findViewById(R.id.callInfo).setOnClickListener(view -> {
      CallMoreOptionFragment fragment = new CallMoreOptionFragment();
      fragment.show(getSupportFragmentManager(), fragment.getTag());
    });

    re1 = findViewById(R.id.re1);
    rel2 = findViewById(R.id.rel2);
    rl_decline = findViewById(R.id.rl_decline);
    btnEndCall.setOnClickListener(this);
    btnEndCall1.setOnClickListener(this);
    btnMute.setOnClickListener(this);
    btnSpeaker.setOnClickListener(this);
    btnCallingSpeaker.setOnClickListener(this);
    btnCamera.setOnClickListener(this);
    btnVideo.setOnClickListener(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(
        mMessageReceiver, new IntentFilter("TokBoxCallScreenActvity"));

    content.startRippleAnimation();

    // Lets the local video preview be dragged around the screen
    vLocalVideo.setOnTouchListener((view, event) -> {
      FrameLayout.LayoutParams layoutParams
          = (FrameLayout.LayoutParams) view.getLayoutParams();

      switch (view.getId()) {
        case R.id.v_local_video: {
          // ACTION_DOWN only re-applies the current params; on move and up, the preview is placed
          // with its bottom edge at the finger and centred on it horizontally. Example: a 200 by
          // 300 view touched at raw (500, 900) gets leftMargin 400 and topMargin 600. Returning
          // true keeps move events coming.
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              view.setLayoutParams(layoutParams);
              break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
              layoutParams.topMargin = (int) event.getRawY() - view.getHeight();
              layoutParams.leftMargin = (int) event.getRawX() - view.getWidth() / 2;
              view.setLayoutParams(layoutParams);
              break;
          }
          break;
        }
        default:
          return false;
      }
      return true;
    });
    // Reconnect the socket whenever the connection state changes and it is not connected
    new ConnectionStateMonitor(this).observe(this, connected -> {
      if (!SocketClientListener.InitInstance().isConnected) {
        SocketClientListener.socketClient.Reconnect();
      }
    });
  }

  /**
   * Registers the Bluetooth receiver for the three ACL actions only, and the receiver only logs.
   * onDestroy unregisters it.
   */
  private void checkBultooth() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    registerReceiver(mReceiver, filter);
  }


  /**
   * Runs once the local stream is published: it re-applies the speaker and the paused or running
   * preview, then starts the per-second duration timer and the packet-loss listeners, so call time
   * is counted from this point rather than from onStreamReceived.
   */
  @Override
  public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
    LogFile.d(LOG_TAG, "onStreamCreatedPublisherKit");
    audioManager.setSpeakerphoneOn(isspeaker);

    if (isVideo.equals("true")) {
      if (video_status == 2) {
        tvCamera.setText(getResources().getString(R.string.resume));
        vLocalVideo.removeAllViews();
        vLocalVideo.setVisibility(View.INVISIBLE);
        btnVideo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_video_calling_paused));
        if (mPublisher != null) {
          mPublisher.setPublishVideo(false);
        }
      } else if (video_status == 1) {
        tvCamera.setText(getResources().getString(R.string.pause));
        if (mPublisher != null) {
          mPublisher.setPublishVideo(true);
          vLocalVideo.addView(mPublisher.getView());
        }
        vLocalVideo.setVisibility(View.VISIBLE);
        btnVideo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_video_calling));
      }

    } else {
      // In a voice call the publisher sends video only when the published stream itself reports
      // video.
      if (stream.hasVideo()) {
        mPublisher.setPublishVideo(true);
      }
    }
    mTimer = new Timer();
    mDurationTask = new UpdateCallDurationTask();
    mTimer.schedule(mDurationTask, 0, 1000);
    mCallState.setText("");
    mPublisher.setAudioStatsListener(this);
    mPublisher.setVideoStatsListener(this);
  }

  @Override
  public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
    LogFile.d(LOG_TAG, "onStreamDestroyedPublisherKit");
    Log.e("TOKBOX", "PublisherKit onStreamDestroyed");
  }

  /**
   * A publisher failure marks ERORR. While a screen share is being shown, endCall is skipped, and
   * the disconnect below lets onDisconnected(Session) close the screen.
   */
  @Override
  public void onError(PublisherKit publisherKit, OpentokError opentokError) {
    LogFile.d(LOG_TAG, "PublisherKitOnError" + opentokError.getMessage());
    Log.e("TOKBOX", "PublisherKit onError");
    state = STATE.ERORR;

    if (!isShareScreen)
      endCall();

    mSession.disconnect();

    logEvent("failedToConnectWithTeacherByVideo", "failedToConnectWithTeacherByAudio");
  }

  @Override
  public void onConnected(SubscriberKit subscriberKit) {
    // The incoming stream has connected through the subscriber
    LogFile.d(LOG_TAG, "onConnectedSubscriberKit");
    Log.e("TOKBOX", "SubscriberKit CONNECTED");
  }

  /**
   * When the teacher's stream is lost, the Hangup signal is sent while the session connection
   * still exists; this method does not end the call itself.
   */
  @Override
  public void onDisconnected(SubscriberKit subscriberKit) {
    LogFile.d(LOG_TAG, "onDisconnectedSubscriberKit");
    Log.e("TOKBOX", "SubscriberKit Disconnected");
    if ((mSession != null) && (mSession.getConnection() != null))
      mSession.sendSignal("Hangup", "Hangup");
  }

  /**
   * Unlike the session error, endCall is not called here: the disconnect leads to
   * onDisconnected(Session), whose ERORR branch opens the evaluation screen after more than 30
   * seconds and otherwise returns home.
   */
  @Override
  public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
    LogFile.d(LOG_TAG, "onErrorSubscriberKit" + opentokError.getMessage());
    Log.e("TOKBOX", "SubscriberKit onStreamCreated");
    state = STATE.ERORR;
    mSession.disconnect();
    logEvent("failedToConnectWithTeacherByVideo", "failedToConnectWithTeacherByAudio");
  }

  /**
   * Plays the progress tone and marks RING once connected; the ring timeout starts only for calls
   * not joined from a reservation, and the phone listener is registered from here on.
   */
  @Override
  public void onConnected(Session session) {
    // The client has connected to an OpenTok session
    LogFile.d(LOG_TAG, "onConnectedSession");
    Log.e("TOKBOX", "Session onConnected");

    mCallState.setText(getString(R.string.calling));
    mAudioPlayer.playProgressTone();
    status = STATUS.RING;

    if (!isStartedFromReservation()) {
      RingDurationCountDown();
    }

    logEvent("connectingToTeacherByVideo", "connectingToTeacherByAudio");

    registerPhoneListener();
  }

  /**
   * Sets isDismissShowed and opens the student plans dialog for the current cid; an
   * IllegalStateException from showing it, as after the activity state is saved, is caught and
   * printed. Requires callLog.
   */
  void showPlanDialog() {
    isDismissShowed = true;
    Timber.i("showPlanDialog: " + callLog.getCid());
    StudentPlansDialogFragment fragment = new StudentPlansDialogFragment(callLog.getCid(), null);
    try {
      fragment.show(getSupportFragmentManager(), fragment.getTag());
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  /**
   * False when the intent has no extras or the flag is absent.
   */
  private boolean isStartedFromReservation() {
    Bundle bundle = getIntent().getExtras();
    return bundle != null && bundle.getBoolean(JOINING_FROM_RESERVATION, false);
  }

  /**
   * The session has ended, either through endCall or by itself. Cleanup mirrors endCall, and
   * mSession is dropped so the null checks elsewhere skip it.
   */
  @Override
  public void onDisconnected(Session session) {
    // The client has disconnected from the OpenTok session
    LogFile.d(LOG_TAG, "onDisconnectedSession");
    Log.e("onDisconnected ", "" + callDurationSeconds);
    Log.e("onDisconnected State", "" + state);
    Log.e("onDisconnected Status", "" + status);
    if (disposable != null) {
      disposable.dispose();
    }
    CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
    playEndCallSound();
    HideButtons();

    if (mDurationTask != null) {
      mDurationTask.cancel();
    }

    if (mTimer != null) {
      mTimer.cancel();
    }

    if (ringDurationCountDown != null) {
      ringDurationCountDown.cancel();
    }

    if (mAudioPlayer != null) {
      mAudioPlayer.stopProgressTone();
    }
    if (maxDurationCountDown != null)
      maxDurationCountDown.cancel();

    if (ringDurationCountDown != null)
      ringDurationCountDown.cancel();

    mSession = null;

    // endCall sets status to ENDED before it disconnects, so these branches decide the screen only
    // when the session ended without endCall, as after a subscriber error or a screen-share
    // publisher error. The test is strict: exactly 30 seconds here returns home, while endCall's
    // CANCELLED path opens the evaluation at 30.
    if (state == STATE.ENDED && status != STATUS.ENDED) {
      if (callDurationSeconds > 30) {
        TeacherEvaluationActivity.start(this, teacher.getId(), teacher.getFullName(), callLog.getCid(), teacher.getAvatarurl());
        status = STATUS.ENDED;
        finish();
      } else {
        status = STATUS.ENDED;
        onServiceDisconnected(false);
      }
    }
    // INIT here means the session dropped with no ending reason recorded.
    if ((state == STATE.ERORR || state == STATE.INIT) && status != STATUS.ENDED) {
      if (callDurationSeconds > 30) {
        TeacherEvaluationActivity.start(this, teacher.getId(), teacher.getFullName(), callLog.getCid(), teacher.getAvatarurl());
        status = STATUS.ENDED;
      } else
        backToHomePage();
      finish();
    }

    status = STATUS.ENDED;
  }


  /**
   * The teacher's stream has arrived: ringing stops, the publisher is built and published once,
   * and a new subscriber is made for each stream received. isShareScreen is decided only for voice
   * calls: a stream with video sets it and one without clears it, and video calls leave it as it
   * is.
   */
  @Override
  public void onStreamReceived(Session session, Stream stream) {
    LogFile.d(LOG_TAG, "onStreamReceived");
    if (stream.hasVideo()) {
      if (isVideo.equals("false"))
        isShareScreen = true;
    } else {
      if (isVideo.equals("false"))
        isShareScreen = false;
    }

    status = STATUS.INCALL;
    mAudioPlayer.stopProgressTone();
    if (ringDurationCountDown != null)
      ringDurationCountDown.cancel();

    Publisher.Builder builder = new Publisher.Builder(this);
    // The publisher is named with the student id from the create-call response.
    builder.name(createCallResponseModel.getStudent().getId());

    if (mPublisher == null) {
      mPublisher = builder.build();
      mPublisher.setPublisherListener(this);
      mPublisher.setPublishAudio(true);
      if (isVideo.equals("true")) {
        mPublisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        builder.resolution(Publisher.CameraCaptureResolution.HIGH);
      }

      // Putting the preview's GLSurfaceView on top keeps it drawn over the remote video.
      if (isVideo.equals("true")) {
        if (mPublisher.getView() instanceof GLSurfaceView)
          ((GLSurfaceView) mPublisher.getView()).setZOrderOnTop(true);
        mPublisher.setPublishVideo(true);
        vLocalVideo.removeAllViews();
      } else {
        mPublisher.setPublishVideo(false);
      }

      mSession.publish(mPublisher);
    }
    mSubscriber = new Subscriber.Builder(this, stream).build();
    mSubscriber.setSubscribeToAudio(true);
    if (isVideo.equals("true")) {
      mSubscriber.setSubscribeToVideo(true);
      vRemoteVideo.addView(mSubscriber.getView());
      // When the teacher's camera goes off, the avatar returns on a tinted background; when it
      // comes back, the avatar hides and the remote view is re-added.
      mSubscriber.setVideoListener(new SubscriberKit.VideoListener() {
        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {

        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
          if (isVideo.equals("false"))
            return;

          civ_teacher_image1.setVisibility(View.VISIBLE);
          vRemoteVideo.removeAllViews();
          vRemoteVideo.setBackgroundColor(ContextCompat.getColor(TokBoxCallScreenActvity.this, R.color.colorPrimaryOpacity));
        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
          if (isVideo.equals("false"))
            return;

          civ_teacher_image1.setVisibility(View.GONE);
          vRemoteVideo.setBackgroundColor(ContextCompat.getColor(TokBoxCallScreenActvity.this, R.color.colorBlack));
          vRemoteVideo.removeAllViews();
          vRemoteVideo.addView(subscriberKit.getView());
        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {

        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

        }
      });
    } else {
      // In a voice call a screen-share stream is shown as video in place of the avatar; without
      // one, only the avatar and tint are shown.
      if (isShareScreen) {
        mSubscriber.setSubscribeToVideo(true);
        vRemoteVideo.addView(mSubscriber.getView());
        civ_teacher_image1.setVisibility(View.GONE);
      } else {
        if (isVideo.equals("false")) {
          civ_teacher_image1.setVisibility(View.VISIBLE);
          vRemoteVideo.removeAllViews();
          vRemoteVideo.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryOpacity));
        } else {
          mSubscriber.setSubscribeToVideo(false);
        }
      }
    }

    mSession.subscribe(mSubscriber);
    mSubscriber.setVideoStatsListener(this);
    mSubscriber.setAudioStatsListener(this);
    vOnCall.setVisibility(View.VISIBLE);
    vCalling.setVisibility(View.GONE);

    if (isVideo.equals("true")) {
      civ_teacher_image1.setVisibility(View.GONE);
      rlSpeaker.setVisibility(View.VISIBLE);
      vLocalVideo.setVisibility(View.VISIBLE);
      rlCamera.setVisibility(View.VISIBLE);
      vRemoteVideo.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlack));
    }

    // For screen-type streams, a tap on the on-call area toggles rl_decline, re1 and rel2, plus
    // the camera row and preview in video calls.
    if (stream.getStreamVideoType().getVideoType() == Stream.StreamVideoType.StreamVideoTypeScreen.getVideoType()) {

      vOnCall.setOnClickListener(view -> {

        if (isVisible) {
          isVisible = false;
          rl_decline.setVisibility(View.GONE);
          re1.setVisibility(View.GONE);
          rel2.setVisibility(View.GONE);
          if (isVideo.equals("true")) {
            rlCamera.setVisibility(View.GONE);
            vLocalVideo.setVisibility(View.GONE);
          }
        } else {
          isVisible = true;
          rl_decline.setVisibility(View.VISIBLE);
          re1.setVisibility(View.VISIBLE);
          rel2.setVisibility(View.VISIBLE);
          if (isVideo.equals("true")) {
            rlCamera.setVisibility(View.VISIBLE);
            vLocalVideo.setVisibility(View.VISIBLE);
          }
        }

      });
    }
    // The text stays until the duration timer started in onStreamCreated overwrites it.
    if (!isShareScreen)
      mCallDuration.setText(getString(R.string.answeredAndConnecting));


    // A new limit period starts for each stream received.
    maxDurationCountDown();
  }

  @Override
  public void onStreamDropped(Session session, Stream stream) {
    LogFile.d(LOG_TAG, "onStreamDropped");
  }

  /**
   * A session failure ends the call as ERORR, so endCall shows the apology dialog.
   */
  @Override
  public void onError(Session session, OpentokError opentokError) {
    LogFile.d(LOG_TAG, "onErrorOpentokError" + opentokError.getMessage());
    Log.e("TOKBOX", "Session  onError");
    Log.e("TOKBOX Error", opentokError.getMessage());
    state = STATE.ERORR;
    endCall();
    logEvent("failedToConnectWithTeacherByVideo", "failedToConnectWithTeacherByAudio");
  }

  /**
   * When EasyPermissions reports granted permissions, a CustomAudioDevice becomes OpenTok's audio
   * device and is kept for changeSpeaker.
   */
  @Override
  public void onPermissionsGranted (int requestCode, List<String > perms) {
    AudioDeviceManager.setAudioDevice(customAudioDevice = new CustomAudioDevice(this));
  }

  @Override
  public void onPermissionsDenied (int requestCode, List<String > perms) {
  }

  /**
   * Log an event, depending on whether the call is a video or an audio call.
   *
   * @param videoEvent Event to log if call is video.
   * @param audioEvent Event to log if call is audio.
   */
  private void logEvent(String videoEvent, String audioEvent) {
    if (isVideo != null && Objects.equals(isVideo, "true"))
      Logger.logEvent(this, videoEvent);
    else
      Logger.logEvent(this, audioEvent);
  }

  @Override
  public void onClick(View view) {
    // Both video buttons toggle the camera, and both speaker buttons toggle the loudspeaker.
    switch (view.getId()) {
      case R.id.iv_video:
        changeCamera();
        break;
      case R.id.iv_camera:
        changeCamera();
        break;
      case R.id.iv_mute:
        changeMute();
        break;


      // Both decline buttons end the call as CANCELLED by user; only iv_decline also reports
      // isHangupByStudent.
      case R.id.iv_decline1:
        isEndCallByUser = true;
        state = STATE.CANCELLED;
        endCall();
        break;

      case R.id.iv_decline:
        state = STATE.CANCELLED;
        isHangupByStudent = true;
        isEndCallByUser = true;
        endCall();
        break;


      case R.id.iv_speaker:
        changeSpeaker();
        break;

      case R.id.calling_speaker:
        changeSpeaker();
        break;


    }
  }


  /**
   * Returns the screen to the calling layout with "call ended" text and the controls hidden, and
   * drops the local preview.
   */
  private void HideButtons() {
    mCallState.setText(getString(R.string.callEnded));
    mCallDuration.setText(getString(R.string.callEnded));
    btnEndCall.setVisibility(View.GONE);
    btnEndCall1.setVisibility(View.GONE);
    btnSpeaker.setVisibility(View.GONE);
    btnCallingSpeaker.setVisibility(View.GONE);
    btnCamera.setVisibility(View.GONE);
    btnMute.setVisibility(View.GONE);
    btnVideo.setVisibility(View.GONE);
    text_decline.setVisibility(View.GONE);
    text_video.setVisibility(View.GONE);
    text_speaker.setVisibility(View.GONE);
    rel2.setVisibility(View.GONE);
    re1.setVisibility(View.GONE);
    rl_decline.setVisibility(View.GONE);
    vLocalVideo.removeAllViews();
    vLocalVideo.setVisibility(View.INVISIBLE);
    vOnCall.setVisibility(View.GONE);
    vCalling.setVisibility(View.VISIBLE);
  }

  private void playEndCallSound() {
    if (mAudioPlayer != null) {
      mAudioPlayer.playEndCallSound();
    }
  }

  /**
   * Ends the call from any path. The Hangup signal goes out first, while the connection still
   * exists, then the timers, tones and quality poll are stopped; this cleanup runs on every call,
   * but the status check lets the rest run only once.
   */
  private void endCall() {
    Timber.e("CALL_STATE : %s", state.name());
    if ((mSession != null) && (mSession.getConnection() != null))
      mSession.sendSignal("Hangup", "Hangup");
    Log.e("CallDurationStudent", "" + callDurationSeconds);

    HideButtons();
    if (disposable != null) {
      disposable.dispose();
    }
    CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
    playEndCallSound();
    if (mDurationTask != null) {
      mDurationTask.cancel();
    }

    if (mTimer != null) {
      mTimer.cancel();
    }

    if (ringDurationCountDown != null) {
      ringDurationCountDown.cancel();
    }

    if (mAudioPlayer != null) {
      mAudioPlayer.stopProgressTone();
    }
    if (maxDurationCountDown != null)
      maxDurationCountDown.cancel();

    if (ringDurationCountDown != null)
      ringDurationCountDown.cancel();

    if (status == STATUS.ENDED)
      return;
    status = STATUS.ENDED;

    if (mSession != null) {
      mSession.disconnect();
    }

    // Branch by reason: NO_ANSWER reports and apologises, INIT goes home with no report, and ERORR
    // and DENIED only apologise.
    if (state == STATE.NO_ANSWER) {
      requestUpdateCall("NO_ANSWER");
      ShowAplogizeMessage();
    } else if (state == STATE.INIT) {
      if (mAudioPlayer != null) {
        mAudioPlayer.stopProgressTone();
      }
      backToHomePage();
      finish();
    } else if (state == STATE.ERORR || state == STATE.DENIED) { // Communication Error
      ShowAplogizeMessage();
    } else if (state == STATE.CANCELLED) {
      // A cancelled call is reported by its length: 30 seconds or more is HUNG_UP and opens the
      // evaluation, 0 is CANCELED, and anything in between, such as 12, is HUNG_UP with a delayed
      // return home.
      if (callDurationSeconds >= 30) {
        requestUpdateCall("HUNG_UP");
        Timber.v("duration " + callDurationSeconds);
        TeacherEvaluationActivity.start(this, teacher.getId(), teacher.getFullName(), callLog.getCid(),
            teacher.getAvatarurl());
        finish();
      } else if (callDurationSeconds == 0) {
        requestUpdateCall("CANCELED");
        onServiceDisconnected(false);
      } else {
        requestUpdateCall("HUNG_UP");
        onServiceDisconnected(false);
      }
    }

  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    // Clears the call flag even when no ending path ran, so a later start is not blocked.
    CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
    if (pDialog != null)
      pDialog.dismiss();
    if (mDurationTask != null) {
      mDurationTask.cancel();
    }

    if (mTimer != null) {
      mTimer.cancel();
    }

    if (ringDurationCountDown != null) {
      ringDurationCountDown.cancel();
    }
    if (countDownDialog != null) {
      countDownDialog.dismiss();
    }

    if (interruptionDialog != null) {
      interruptionDialog.dismiss();
    }

    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }

    // A call still running when the screen goes is not left behind: its time limit, session,
    // phone-state listener and Bluetooth receiver are released with it.
    if (maxDurationCountDown != null)
      maxDurationCountDown.cancel();
    if (mSession != null)
      mSession.disconnect();
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    unregisterReceiver(mReceiver);

    super.onDestroy();
  }

  /**
   * Updates both labels for the status values 1, 2 and 0; any other value leaves them unchanged.
   */
  @Override
  protected void StatusChanged(int status) {
    if (status == 1) {
      speed_status.setText(R.string.internet_speed_low);
      tv_internet_status.setText(R.string.internet_speed_low);
      tv_internet_status.setBackgroundResource(R.color.gray);
      speed_status.setBackgroundResource(R.color.gray);
    } else if (status == 2) {
      speed_status.setText(R.string.internet_speed_good);
      tv_internet_status.setText(R.string.internet_speed_good);
      tv_internet_status.setBackgroundResource(R.color.colorPrimary);
      speed_status.setBackgroundResource(R.color.colorPrimary);
    } else if (status == 0) {
      speed_status.setText(R.string.no_internet_speed);
      tv_internet_status.setText(R.string.no_internet_speed);
      tv_internet_status.setBackgroundResource(R.color.colorDarkGray);
      speed_status.setBackgroundResource(R.color.colorDarkGray);
    }
  }

  /**
   * Brings the existing screen to the front with REORDER_TO_FRONT instead of starting a new one.
   */
  @Override
  public void OpenBackground() {
    Intent intent = new Intent(getApplicationContext(), TokBoxCallScreenActvity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivityIfNeeded(intent, 0);
  }

  /**
   * Leaves the screen after a delay: the call response's delayTimeAfterEndingCall seconds, or 4
   * seconds before any response exists. isSwipe only adds the end sound, and the finished-call
   * event is logged either way.
   */
  protected void onServiceDisconnected(boolean isSwipe) {
    logEvent("finishedVideoCall", "finishedAudioCall");
    if (isSwipe) {
      playEndCallSound();
    }
    if (createCallResponseModel != null) {
      Observable.timer((long) createCallResponseModel.getDelayTimeAfterEndingCall(), TimeUnit.SECONDS).subscribe(
          (tick) -> {
            backToHomePage();
            finish();
          });
    } else {
      Observable.timer(4, TimeUnit.SECONDS).subscribe(
          (tick) -> {
            backToHomePage();
            finish();
          });
    }
  }


  /**
   * Example: maxCallDuration 20 gives 1,200,000 ms, and at 30 seconds left the warning dialog
   * shows. endCallCountDown is reset to true on each start, so Continue must be pressed again in
   * every period. A duration of 0 finishes at once and ends the call.
   */
  private void maxDurationCountDown() {
    int duration = maxCallDuration * 60 * 1000;
    endCallCountDown = true;
    maxDurationCountDown = new CountDownTimer(duration, 1000) {
      public void onTick(long millisUntilFinished) {
        long secondsLeft = millisUntilFinished / 1000;
        if (secondsLeft == 30)
          showCountDownAlertWarnning();
        Log.e("onTick", String.valueOf(secondsLeft));
      }

      public void onFinish() {
        // When Continue was pressed, a fresh full-length period starts; otherwise the call ends as
        // CANCELLED by user.
        if (endCallCountDown == false) {
          maxDurationCountDown();
        } else {
          isEndCallByUser = true;
          state = STATE.CANCELLED;
          endCall();
        }
      }
    }.start();
  }

  /**
   * Example: a ringing duration of 45 gives 45000 ms. The timer is cancelled when the teacher's
   * stream arrives or the call ends; if it runs out, the call ends as NO_ANSWER, which reports
   * NO_ANSWER and shows the apology.
   */
  private void RingDurationCountDown() {
    int duration = createCallResponseModel.getRingingDuration() * 1000;
    ringDurationCountDown = new CountDownTimer(duration, 1000) {
      public void onTick(long millisUntilFinished) {
        Log.e("RingDurationCountDown", String.valueOf(millisUntilFinished / 1000));
      }

      public void onFinish() {
        state = STATE.NO_ANSWER;
        endCall();
      }
    }.start();
  }

  /**
   * Connects the OpenTok session with the key and token from the create-call response, so
   * startCall must first have stored that response and callLog. If the call already ended, as when
   * a cancel broadcast arrived during the create request, no session is made, and a user end is
   * reported as CANCELED.
   */
  private void CallUserSinch() {
    if (status == STATUS.ENDED && isEndCallByUser) {
      requestUpdateCall("CANCELED");
      return;
    }

    if (status == STATUS.ENDED)
      return;

    Log.e("CallUserSinch", "CallUserSinch");
    // Refreshes teacher, isVideo, the name and the avatars from the intent.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      teacher = new Gson().fromJson(extras.getString("teacher"), User.class);
      isVideo = extras.getString("isVideo");
      if (teacher != null) {
        mCallerName.setText(teacher.GetCalleeName());
        mCallerName1.setText(teacher.GetCalleeName());

        Utils.loadAvatar(TokBoxCallScreenActvity.this, teacher.getAvatarurl(), civ_teacher_image);
        Utils.loadAvatar(TokBoxCallScreenActvity.this, teacher.getAvatarurl(), civ_teacher_image1);

        User user = AccountPreference.getUser();
        if (user != null) {
          HashMap<String, Object> request = new HashMap<>();
          if (user.getAvatarurl() != null && !user.getAvatarurl().trim().isEmpty())
            request.put("avatarUrl", user.getAvatarurl());
          request.put("displayName", user.GetCalleeName());
          Log.e("isVideoHeadPut", isVideo);
          request.put("isVideo", isVideo);
          if (callLog != null) {
            request.put("callId", callLog.getCid());
          }
        }
      }
    }
    mSession = new Session.Builder(this, createCallResponseModel.getCallApiKey(), callLog.getCallSessionId()).build();
    mSession.setSessionListener(this);
    mSession.setSignalListener(this);
    // connect is asynchronous; onConnected or onError(Session) follows.
    mSession.connect(createCallResponseModel.getStudentSessionToken());
  }

  /**
   * The flags clear the task so the home screen becomes its root; this method does not finish the
   * activity.
   */
  private void backToHomePage() {
    CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
    Intent intent = new Intent(this, Main2Activity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }

  /**
   * Non-cancelable, so OK is the only way out: it stops the tone, opens the home screen and
   * finishes.
   */
  private void ShowAplogizeMessage() {
    SweetAlertDialog dialog = new SweetAlertDialog(TokBoxCallScreenActvity.this, SweetAlertDialog.NORMAL_TYPE);
    dialog.setTitleText(getResources().getString(R.string.apologize));
    dialog.setCancelable(false);
    dialog.setConfirmText(getResources().getString(R.string.ok));
    dialog.setConfirmClickListener(e -> {
      dialog.dismissWithAnimation();
      mAudioPlayer.stopProgressTone();
      backToHomePage();
      finish();
    });
    dialog.show();
    Utils.changeSweetAlertDialogStyle(dialog, this);
  }

  /**
   * Reports the call's final status; the parameter hides the status field. The cid is sent when a
   * call record exists and each hang-up flag only when it is set, and the reply is only logged.
   */
  private void requestUpdateCall(String status) {
    Timber.tag("requestUpdateCall").e("Student");
    HashMap<String, Object> request = new HashMap<>();
    if (callLog != null) {
      request.put("callId", callLog.getCid());
    }
    request.put("status", status);
    if (isEndCallByUser)
      request.put("isHangupByTeacher", false);
    if (isHangupByStudent)
      request.put("isHangupByStudent", true);
    request.put("lang", Perference.getLang(this));
    Timber.tag("requestUpdateCall").e(request.toString());

    new ApiManager().getUserCalls(true).UpdateCall(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<Response<ResponseModel>>() {
          @Override
          public void onSuccess(@NonNull Response<ResponseModel> response) {
            if (response.isSuccessful() && response.body() != null) {
              Log.e("update_s_response", new Gson().toJson(response.body()));
              response.body().getStatusCode();
            }
          }

          @Override
          public void onError(@NonNull Throwable e) {
            Log.e("exception_update_s", e.toString());
            if (e instanceof ConnectException || e instanceof UnknownHostException) {
            } else if (e instanceof SocketTimeoutException) {
            }
          }
        });
  }

  /**
   * Percentage of the sent audio packets in the first stats entry that were lost. Example: 3 lost
   * of 200 sent gives 1.5, within the good range. With 0 sent, the old value is kept, since the
   * float division would give NaN or Infinity.
   */
  @Override
  public void onAudioStats(PublisherKit publisherKit, PublisherKit.PublisherAudioStats[] publisherAudioStats) {
    Log.e("StreamStats", "PublishAudioStat audioPacketsSent: " + publisherAudioStats[0].audioPacketsSent);
    Log.e("StreamStats", "LOST PublishAudioStat audioPacketsLost: " + publisherAudioStats[0].audioPacketsLost);
    float numerator = publisherAudioStats[0].audioPacketsLost;
    float denominator = publisherAudioStats[0].audioPacketsSent;
    if (publisherAudioStats[0].audioPacketsSent != 0) {
      publishAudioLosePercentage = ((numerator / denominator) * 100);
    }
    Log.e("StreamStats", "PublishAudioStat audioPacketsLost: " + publishAudioLosePercentage);
  }

  /**
   * Same calculation for sent video packets.
   */
  @Override
  public void onVideoStats(PublisherKit publisherKit, PublisherKit.PublisherVideoStats[] publisherVideoStats) {
    float numerator = publisherVideoStats[0].videoPacketsLost;
    float denominator = publisherVideoStats[0].videoPacketsSent;
    if (publisherVideoStats[0].videoPacketsSent != 0) {
      publishVideoLosePercentage = ((numerator / denominator) * 100);
    }
  }

  /**
   * Same calculation for received audio; for example, 8 lost of 100 received gives 8.0, so the
   * quality label shows bad.
   */
  @Override
  public void onAudioStats(SubscriberKit subscriberKit,
                           SubscriberKit.SubscriberAudioStats subscriberAudioStats) {
    Log.e("StreamStats", "SubscriberAudioStat :audioPacketsReceived " + subscriberAudioStats.audioPacketsReceived);
    Log.e("StreamStats", "LOST SubscriberAudioStat :audioPacketsLost " + subscriberAudioStats.audioPacketsLost);
    float numerator = subscriberAudioStats.audioPacketsLost;
    float denominator = subscriberAudioStats.audioPacketsReceived;
    if (subscriberAudioStats.audioPacketsReceived != 0) {
      subscribAudioLosePercentage = ((numerator / denominator) * 100);
    }
    Log.e("StreamStats", "TotalLostSubAudio " + subscribAudioLosePercentage);
  }

  @Override
  public void onVideoStats(SubscriberKit subscriberKit,
                           SubscriberKit.SubscriberVideoStats subscriberVideoStats) {
    float numerator = subscriberVideoStats.videoPacketsLost;
    float denominator = subscriberVideoStats.videoPacketsReceived;
    if (subscriberVideoStats.videoPacketsReceived != 0) {
      subscribVideoLosePercentage = ((numerator / denominator) * 100);
    }
  }

  /**
   * From VERSION_CODES.S on, the listener is added only when READ_PHONE_STATE is granted; below
   * that it is added directly. onDestroy removes it.
   */
  private void registerPhoneListener() {
      TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
          telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
      } else
        telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  /**
   * Only ringing acts: the teacher is told of an incoming phone call with the
   * "CallInterrupted-Student" signal while the session is connected, and idle and off-hook do
   * nothing beyond logging.
   */
  private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          Log.d("onCallStateChanged", "CALL_STATE_OFFHOOK");
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          Log.d("onCallStateChanged", "CALL_STATE_RINGING");
          if ((mSession != null) && (mSession.getConnection() != null))
            mSession.sendSignal("CallInterrupted-Student", "CallInterrupted-Student");
          break;
        default:
          Log.d("onCallStateChanged", "Unknown Phone State !");
          break;
      }
    }
  };


  /**
   * Shown on the teacher's "CallInterrupted-Teacher" signal; it is non-cancelable, and OK only
   * closes it, so the call goes on.
   */
  private void ShowCallInterruptedMessage() {
    SweetAlertDialog dialog = new SweetAlertDialog(TokBoxCallScreenActvity.this, SweetAlertDialog.NORMAL_TYPE);
    dialog.setTitleText(getResources().getString(R.string.call_interrupted_message_teacher));
    dialog.setCancelable(false);
    dialog.setConfirmText(getResources().getString(R.string.ok));
    dialog.setConfirmClickListener(e -> {
      dialog.dismiss();
    });
    dialog.show();
    Utils.changeSweetAlertDialogStyle(dialog, this);
  }


}
