package com.garderio.voiceping.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.event.ChangePasswordEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.network.JobManager;

import de.greenrobot.event.EventBus;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.HasMinimumLength;
import ua.org.pritavia.zvalidations.validations.NotEmpty;
import ua.org.pritavia.zvalidations.validations.NotMatchPassword;

/**
 * Lets the user set a new password. onCreateView inflates the layout, binds the two EditTexts and
 * builds a validation form. A click on the change button runs the form and, when it passes, asks
 * JobManager to change the password. The result comes back as a ChangePasswordEvent on the main
 * thread, because the fragment is registered with EventBus between onAttach and onDetach. On
 * success it shows a toast, saves the password that was sent and goes back.
 */
public class ChangePasswordFragment extends Fragment {
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();
    /**
     * Set only when the form passes, then read by the success callback so the saved value is the
     * one that was sent; it stays null if no valid submit happened.
     */
    private String mPassword;
    /**
     * Built in onCreateView, so changePassword relies on the view having been created first.
     */
    private Form mForm;
    /**
     * Used by the length rule on the new password, so with 4 a three-character entry fails.
     */
    public static final int MINIMUM_CHAR_PASSWORD = 4;

    @InjectView(R.id.etConfirm)
    EditText etConfirm;
    @InjectView(R.id.etNewPw)
    EditText etNewPassword;

    public ChangePasswordFragment() {

    }

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        // The arguments Bundle is attached empty.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        ButterKnife.inject(this, view);

        mForm = new Form(getActivity());
        // Rules on the new password check non-empty, minimum length and a rule against etConfirm,
        // and the confirmation is checked for non-empty; isValid runs them all.
        mForm.addField(Field.using(etNewPassword).validate(NotEmpty.build(getActivity())));
        mForm.addField(Field.using(etNewPassword).validate(HasMinimumLength.build(getActivity(), MINIMUM_CHAR_PASSWORD)));
        mForm.addField(Field.using(etConfirm).validate(NotEmpty.build(getActivity())));
        mForm.addField(Field.using(etNewPassword).validate(NotMatchPassword.build(getActivity(), etConfirm)));

        return view;
    }


    @OnClick(R.id.tvChange)
    public void changePassword() {
        if(mForm.isValid()){
            mPassword = etNewPassword.getText().toString();
            // Passes the new password as both arguments, the same value mPassword keeps for the
            // success handler.
            JobManager.getInstance().changePassword(mPassword, mPassword);
        }

    }

    public void onEventMainThread(ChangePasswordEvent event) {

        // Hands the event to Utils together with the please-wait message and callbacks for success
        // and failure.
        Utils.toggleEventPopup((BaseActivity) getActivity(), event, R.string.please_wait, new Utils.StatusListener<ChangePasswordEvent>() {
            @Override
            public void onSucceed(ChangePasswordEvent event) {
                Utils.showToast(getActivity(), R.string.password_changed);
                // Within this class the stored password is written only here, after a successful
                // change.
                UserDataHelper.savePWD(mPassword);
                // Leaves the screen through the same path as the back key.
                getActivity().onBackPressed();
            }

            @Override
            public void onFailure(ChangePasswordEvent event) {

            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here lets events that arrive while attached reach onEventMainThread, and
        // onDetach unregisters to pair with it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
