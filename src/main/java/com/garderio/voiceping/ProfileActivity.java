/*
 * Shows either a channel profile or a user profile, chosen by the chat type extra. For a channel,
 * the user section is hidden and ChannelProfileFragment is added; favorite clicks are posted on
 * EventBus, and the checkbox is set again when onFavorite is called back. For a user, the User
 * comes from a JSON extra, from the signed-in user store or from the local user table. The own
 * profile gets a save button guarded by e-mail validation and an avatar picker whose file is
 * uploaded through JobManager; UpdateProfileEvent and ChangeAvatarEvent handlers then reload the
 * stored user and redraw the fields.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.ChangeAvatarEvent;
import com.garderio.voiceping.event.FavoriteClick;
import com.garderio.voiceping.event.OnFavoriteUpdate;
import com.garderio.voiceping.event.UpdateProfileEvent;
import com.garderio.voiceping.fragment.ChannelProfileFragment;
import com.garderio.voiceping.helper.MyEmailValidation;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;

import de.greenrobot.event.EventBus;

import java.io.File;

import retrofit.mime.TypedFile;
import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;

/**
 * Profile of a channel (hosting ChannelProfileFragment) or of a user. The own profile can be
 * edited and its avatar changed; other profiles have a favorite toggle. A user not in the local
 * DB comes as JSON, and its favorite choice is returned as the result.
 */
public class ProfileActivity extends BaseActivity implements OnFavoriteUpdate {

    /**
     * Extras of the result intent that onFavoriteClicked sets: the user's id and the new favorite
     * state.
     */
    public static final String INTENT_USER_ID = "com.garderio.voiceping.ProfileActivity.INTENT_USER_ID";
    public static final String INTENT_IS_FAVORITE = "com.garderio.voiceping.ProfileActivity.INTENT_IS_FAVORITE";
    /**
     * Ties the image picker's answer back to this screen in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_AVATAR = 1;

    /**
     * Defaults to the private type, so an intent without this extra shows a user profile.
     */
    private int mChatType;
    /**
     * -1 when the extra is absent; for a user profile it is compared with the signed-in id and
     * used for the DB lookup.
     */
    private int mId;
    /**
     * Stays null for channel profiles; for user profiles onCreate finishes when it cannot be
     * found.
     */
    private User mUser;
    /**
     * True when the user arrived as JSON; such a user is never written to the local tables and
     * never counts as the own profile.
     */
    private boolean mIsNonCompany;
    private CheckedTextView mCtvFavorite;
    private AvatarView mAvatarView;
    private EditText mEtFullName, mEtEmail, mEtPhone;
    /**
     * Created only for the own profile, where the save button uses it.
     */
    private Form mForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mChatType = getIntent().getIntExtra("extra_chat_type", ChannelType.Private_type.getType());
        mId = getIntent().getIntExtra("extra_id", -1);
        mCtvFavorite = (CheckedTextView) findViewById(R.id.act_profile_ctv_favorite);
        mCtvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the opposite of the current state; the checkbox is changed by
                // onFavoriteClicked or onFavorite, not by the click itself.
                onFavoriteClicked(!mCtvFavorite.isChecked());
            }
        });

        if (mChatType == ChannelType.Group_type.getType()) {
            findViewById(R.id.act_profile_ll_user).setVisibility(View.GONE);
            // Only on first creation; after recreation the fragment manager restores the fragment,
            // and adding it again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.act_profile_fl_channel, ChannelProfileFragment.newInstance(mId)).commit();
            }
            // Returns before the user views are looked up, so mUser stays null on this path.
            return;
        }

        mIsNonCompany = getIntent().getBooleanExtra("extra_is_non_company_profile", false);
        if (mIsNonCompany) {
            // Gson returns null for a missing JSON string, which the null check below turns into
            // finish().
            mUser = new Gson().fromJson(getIntent().getStringExtra("extra_non_company_user_data"), User.class);
        } else if (mId == UserDataHelper.getUserId()) {
            // The own profile is read from the signed-in user store rather than from the user
            // table.
            mUser = UserDataHelper.getUser();
        } else {
            mUser = new DBUserAdapter(this).getUserbyId(mId);
        }
        if (mUser == null) {
            finish();
            return;
        }
        mAvatarView = (AvatarView) findViewById(R.id.act_profile_avatar_view);
        mEtFullName = (EditText) findViewById(R.id.act_profile_et_full_name);
        mEtEmail = (EditText) findViewById(R.id.act_profile_et_email);
        mEtPhone = (EditText) findViewById(R.id.act_profile_et_phone);
        View btnSave = findViewById(R.id.act_profile_btn_save);
        // Needs every view found above, since it writes into all of them.
        showUser();

        if (isOwnProfile()) {
            mCtvFavorite.setVisibility(View.GONE);
            mForm = new Form(this);
            // Only the e-mail is validated; full name and phone are sent as typed, apart from
            // trimming.
            mForm.addField(Field.using(mEtEmail).validate(MyEmailValidation.build(this)));
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mForm.isValid()) {
                        // The outcome comes back as an UpdateProfileEvent, handled below.
                        JobManager.getInstance().updateProfile(mEtEmail.getText().toString().trim(),
                                mEtPhone.getText().toString().trim(), mEtFullName.getText().toString().trim());
                    }
                }
            });
            mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker in gallery mode; the chosen file path returns in
                    // EXTRA_FILE_PATH.
                    Intent intent = new Intent(ProfileActivity.this, MainImageActivity.class);
                    intent.putExtra(MainImageActivity.EXTRA_ACTIVITY_SOURCE, MainImageActivity.EXTRA_ACTIVITY_SOURCE_GALLERY);
                    startActivityForResult(intent, REQUEST_CODE_PICK_AVATAR);
                }
            });
        } else {
            btnSave.setVisibility(View.GONE);
            findViewById(R.id.act_profile_tv_change_avatar).setVisibility(View.GONE);
            // Other people's profiles are read-only.
            mEtFullName.setEnabled(false);
            mEtEmail.setEnabled(false);
            mEtPhone.setEnabled(false);
            // The toggle starts from the stored favorite flag of the shown user.
            mCtvFavorite.setChecked(mUser.isFavorite());
        }
    }

    private boolean isOwnProfile() {
        // A non-company user is never the own profile, even if its id matches the signed-in id.
        return !mIsNonCompany && mUser.getId() == UserDataHelper.getUserId();
    }

    private void showUser() {
        // Overwrites the fields from mUser, so calling it after an update discards any unsaved
        // edits.
        mAvatarView.setUserAvatarView(mUser);
        ((TextView) findViewById(R.id.act_profile_tv_name)).setText(mUser.getDisplayName());
        ((TextView) findViewById(R.id.act_profile_tv_username)).setText(mUser.getUsername());
        mEtFullName.setText(mUser.getFullName());
        mEtEmail.setText(mUser.getEmail());
        mEtPhone.setText(mUser.getPhone());
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the profile screen as showing while resumed; onPause clears it again.
        setIsInProfile(true);
    }

    @Override
    protected void onPause() {
        setIsInProfile(false);
        super.onPause();
    }

    private void onFavoriteClicked(boolean isFavorite) {
        if (mChatType == ChannelType.Group_type.getType()) {
            // The channel fragment stores it and calls onFavorite back.
            EventBus.getDefault().post(new FavoriteClick(isFavorite, mChatType, mId));
            return;
        }
        // Model and checkbox change at once, before any table write.
        mUser.setFavorite(isFavorite);
        mCtvFavorite.setChecked(isFavorite);
        // Non-company users exist only in the intent, so only the result below records their
        // choice.
        if (!mIsNonCompany) {
            new DBUserAdapter(this).update(mUser);
            DBFavoriteAdapter favoriteAdapter = new DBFavoriteAdapter(this);
            // A favorite entry for a private chat built from this user; it is inserted or deleted
            // to match the new state.
            FavoriteModel favoriteModel = new FavoriteModel(mUser, null, ChannelType.Private_type.getType());
            if (isFavorite) {
                favoriteAdapter.insertFavorite(favoriteModel);
            } else {
                favoriteAdapter.deleteFavorite(favoriteModel);
            }
        }
        // Set on each click, so the last one wins: checking then unchecking returns false for this
        // user id.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_USER_ID, mUser.getId()).putExtra(INTENT_IS_FAVORITE, isFavorite));
    }

    @Override
    public void onFavorite(boolean isFavorite) {
        // Called back by the channel fragment once it has stored the favorite.
        mCtvFavorite.setChecked(isFavorite);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_AVATAR) {
            // A cancelled pick, missing data or missing path leaves the avatar unchanged.
            if (resultCode == RESULT_OK && data != null && data.getStringExtra(MainImageActivity.EXTRA_FILE_PATH) != null) {
                File file = new File(data.getStringExtra(MainImageActivity.EXTRA_FILE_PATH));
                // Sent as image/jpeg; the outcome arrives as a ChangeAvatarEvent.
                JobManager.getInstance().changeAvatar(new TypedFile("image/jpeg", file));
            }
            // Returns without calling super for this request code only; other codes go to the base
            // class.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(UpdateProfileEvent event) {
        Utils.toggleEventPopup(this, event, new Utils.StatusListener<UpdateProfileEvent>() {
            @Override
            public void onSucceed(UpdateProfileEvent event) {
                // Reloads from the signed-in user store, which holds the updated profile, then
                // redraws.
                mUser = UserDataHelper.getUser();
                showUser();
                Utils.showToast(ProfileActivity.this, R.string.profile_updated);
            }

            @Override
            public void onFailure(UpdateProfileEvent event) {
            }
        });
    }

    public void onEventMainThread(ChangeAvatarEvent event) {
        Utils.toggleEventPopup(this, event, new Utils.StatusListener<ChangeAvatarEvent>() {
            @Override
            public void onSucceed(ChangeAvatarEvent event) {
                // Same reload and redraw as after a profile update, so the new avatar is shown.
                mUser = UserDataHelper.getUser();
                showUser();
            }

            @Override
            public void onFailure(ChangeAvatarEvent event) {
            }
        });
    }
}
