/*
 * Shows a full-screen, transparent, untitled bottom sheet that lists two in-call options and acts
 * on the one tapped. onViewCreated builds the option list and passes it, with the listener field,
 * to the adapter, which reports taps back through that listener. The Quran option starts a Flutter
 * screen on a cached engine and sends it the app language over a method channel, leaving the sheet
 * open. The plan option asks the host activity to show its plan dialog and closes the sheet. show
 * adds the sheet only when no fragment with the same tag is present.
 */
package com.fenravo.fenravo.view.tokbox;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenravo.common.Adapters.CallOptionsAdapter;
import com.fenravo.common.Model.CallOptionModel;
import com.fenravo.common.callBacks.OnCallOptionClickListener;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.QuranInstance;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Bottom sheet of in-call options: the Quran, which opens a Flutter screen, and the plan details,
 * which open the host call screen's plan choice.
 */
public class CallMoreOptionFragment extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog superDialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, so it is done
        // on the freshly created dialog before it is returned.
        superDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return superDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();

        if (d != null) {
            // The window is resized in onStart because the dialog exists by then; filling the
            // screen with a transparent background leaves all drawing to the inflated layout.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_call_more_option, container, false);
    }

    @Override
    public int getTheme() {
        return (R.style.BaseBottomSheetDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<CallOptionModel> items = new ArrayList<>();
        // The order of adds is the order shown, and each item carries the enum value the listener
        // switches on.
        items.add(new CallOptionModel(requireContext().getResources().getString(R.string.quran), PlanEnums.CALLOption.Quran));
        items.add(new CallOptionModel(requireContext().getResources().getString(R.string.plan1), PlanEnums.CALLOption.PlanDetails));
        RecyclerView RVCallOptions = view.findViewById(R.id.callOptionsRv);
        view.findViewById(R.id.back).setOnClickListener(view1 -> dismiss());
        RVCallOptions.setAdapter(new CallOptionsAdapter(items, onCallOptionClickListener));
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A second call with a tag that is still in use does nothing, so repeated taps cannot
            // stack duplicate sheets.
            Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
            if (prevFragment == null) {
                transaction.add(this, tag);
                transaction.addToBackStack(null);
                // Allowing state loss lets the add go through after the activity has saved its
                // state; executing pending transactions at once makes the fragment findable by its
                // tag straight away.
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (IllegalStateException e) {
            // A failed show is logged and swallowed, so the sheet simply does not appear.
            Timber.d(e, "Exception");
        }
    }

    /**
     * Built when the fragment is constructed, but it calls requireContext only when an option is
     * tapped, after the fragment is attached.
     */
    private final OnCallOptionClickListener onCallOptionClickListener = option -> {
        switch (option) {
            case Quran:
                // init runs first because the method channel read below comes from the same
                // instance.
                QuranInstance.INSTANCE.init(requireContext());
                // Reuses the engine cached under this id instead of starting a new one.
                startActivity(FlutterActivity
                        .withCachedEngine("my_engine_id")
                        .build(requireContext()));
                MethodChannel channel = QuranInstance.INSTANCE.getMethodChannel();

                // Throws NullPointerException if the instance holds no channel; the stored
                // language is passed as the call's argument.
                Objects.requireNonNull(channel).invokeMethod("updateAppLanguage", Perference.getLang(requireContext()));


                break;
            case PlanDetails:
                ((TokBoxCallScreenActvity) requireActivity()).showPlanDialog();
                dismiss();
                break;
            default:
                break;
        }
    };
}
