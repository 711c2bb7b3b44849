/*
 * Searches for users in two steps, kept in mCurrentStep. In STEP_INIT the list shows locally
 * stored non-contact users, each keystroke filters them by display name, and favorite toggles
 * write to the database at once. A valid search sends the keyword to the server and switches to
 * STEP_HANDLE_API_RESPONSE, which shows only returned users not already stored locally. In that
 * step favorite toggles are only collected, and Done saves them together and returns to STEP_INIT.
 * showData is the one place the step changes, and it swaps both the adapter's data and its
 * listener pair.
 */
package com.garderio.voiceping.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garderio.voiceping.ContactActivity;
import com.garderio.voiceping.ProfileActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.adapter.ContactSearchAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.network.response.SearchUserResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.HasMinimumLength;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

public class ContactSearchFragment extends Fragment implements TextWatcher {

    public static final String TAG = "ContactSearchFragment";

    /**
     * Request code for the profile screen opened from a search result; onActivityResult matches it
     * to read back the favorite choice made there.
     */
    public static final int REQUEST_CODE_NON_COMPANY_USER_PROFILE = 10;

    /**
     * Used both by the form's minimum-length rule and in the warning text, so a keyword needs at
     * least 4 characters, e.g. "anna" passes and "ann" fails.
     */
    public static final int MINIMUM_CHAR_SEARCH = 4;

    /**
     * Values for mCurrentStep; its default 0 equals STEP_INIT.
     */
    public static final int STEP_INIT = 0;
    public static final int STEP_HANDLE_API_RESPONSE = 1;

    private View mRootView;

    // View
    @InjectView(R.id.fm_contact_search_tv_search_warning)
    TextView mTVSearchWarning;

    @InjectView(R.id.fm_contact_search_tv_content)
    TextView mTVContent;

    @InjectView(R.id.fm_contact_search_ll_list_user)
    LinearLayout mLLListUser;

    @InjectView(R.id.fm_contact_search_btn_done)
    Button mBtnDone;

    @InjectView(R.id.search_view)
    EditText mETSearch;

    @InjectView(R.id.fm_contact_search_btn_search)
    Button mBtnSearch;

    @InjectView(R.id.fm_contact_search_recycler_view_list_user)
    RecyclerView mLVUser;

    private List<User> mListUser;
    /**
     * Users returned by the last successful search; it is cleared in place when leaving that step.
     */
    private List<User> mListUserFromAPI;

    /**
     * Users marked favorite during the response step; it is created fresh on each successful
     * search and stays null until the first one, which the favorite listener and onDoneClick check
     * for.
     */
    private List<User> mListNewFavoriteUser;     // using when handle API response

    private ContactSearchAdapter mAdapter;

    private ContactActivity mParent;

    private Form mForm;

    private int mCurrentStep;

    private String mMessageFromAPI;

    // Listeners
    private ContactSearchAdapter.ItemClickListener mItemClickListener_StepInit;
    /**
     * Each step has its own item and favorite listener pair; showData installs the pair for the
     * new step after clearing the adapter's current ones.
     */
    private ContactSearchAdapter.ItemClickListener mItemClickListener_StepHandleResponse;

    private ContactSearchAdapter.FavoriteClickListener mFavoriteClickListener_StepInit;
    private ContactSearchAdapter.FavoriteClickListener mFavoriteClickListener_StepHandleResponse;

    // Database
    private DBUserAdapter mDBUserAdapter;
    private DBFavoriteAdapter mDBFavoriteAdapter;

    public static ContactSearchFragment newInstance() {
        ContactSearchFragment fragment = new ContactSearchFragment();
        return fragment;
    }

    public ContactSearchFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListUser = new ArrayList<User>();
        mListUserFromAPI = new ArrayList<>();

        // mParent is already set here because onAttach runs before onCreate; the adapter starts on
        // mListUser, and showData and filterUser later replace its list through setListUser.
        mAdapter = new ContactSearchAdapter(mParent, mListUser);

        mDBUserAdapter = new DBUserAdapter(mParent);
        mDBFavoriteAdapter = new DBFavoriteAdapter(mParent);

        // In the local step the row comes from the database list, so only its id is passed to the
        // profile.
        mItemClickListener_StepInit = new ContactSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                LogUtils.LOGI(TAG, "mItemClickListener_StepInit pos: " + pos);

                User user = mAdapter.get(pos);
                Intent profileIntent = new Intent(mParent, ProfileActivity.class);
                profileIntent.putExtra("extra_id", user.getId());
                profileIntent.putExtra("extra_chat_type", ChannelType.Private_type.getType());
                startActivity(profileIntent);
            }
        };

        // Search results are not stored locally, so the whole user is serialized to JSON with Gson
        // and passed with the non-company flag. The profile is started for a result so the
        // favorite chosen there comes back through onActivityResult.
        mItemClickListener_StepHandleResponse = new ContactSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                LogUtils.LOGI(TAG, "mItemClickListener_StepHandleResponse pos: " + pos);

                User user = mAdapter.get(pos);
                String jsonUserData = new Gson().toJson(user);
                Intent profileIntent = new Intent(mParent, ProfileActivity.class);
                profileIntent.putExtra("extra_chat_type", ChannelType.Private_type.getType());
                profileIntent.putExtra("extra_is_non_company_profile", true);
                profileIntent.putExtra("extra_non_company_user_data", jsonUserData);
                startActivityForResult(profileIntent, REQUEST_CODE_NON_COMPANY_USER_PROFILE);
            }
        };

        // Local-step toggles mark the user as not shown as a contact, update its record and add or
        // delete its private-chat favorite row immediately.
        mFavoriteClickListener_StepInit = new ContactSearchAdapter.FavoriteClickListener() {
            @Override
            public void onFavoriteClick(boolean isChecked, int pos) {
                LogUtils.LOGI(TAG, "mFavoriteClickListener_StepInit isChecked: " + isChecked + " pos: " + pos);

                User user = mAdapter.get(pos);
                user.setFavorite(isChecked);
                user.setShowContact(false);

                mDBUserAdapter.update(user);

                FavoriteModel favorite = new FavoriteModel(user, null, ChannelType.Private_type.getType());
                if (isChecked) {
                    mDBFavoriteAdapter.insertFavorite(favorite);
                } else {
                    mDBFavoriteAdapter.deleteFavorite(favorite);
                }
            }
        };

        // Response-step toggles only mark the user and add it to or remove it from
        // mListNewFavoriteUser; nothing reaches the database until onDoneClick.
        mFavoriteClickListener_StepHandleResponse = new ContactSearchAdapter.FavoriteClickListener() {
            @Override
            public void onFavoriteClick(boolean isChecked, int pos) {
                LogUtils.LOGI(TAG, "mFavoriteClickListener_StepHandleResponse isChecked: " + isChecked + " pos: " + pos);

                User user = mAdapter.get(pos);
                user.setFavorite(isChecked);
                user.setShowContact(false);

                if (isChecked) {
                    if (mListNewFavoriteUser != null) {
                        mListNewFavoriteUser.add(user);
                    }
                } else {
                    if (mListNewFavoriteUser != null) {
                        mListNewFavoriteUser.remove(user);
                    }
                }
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_contact_search, container, false);
        // Fills the @InjectView fields; initWidget, initForm and showData all use them, so this
        // must come first.
        ButterKnife.inject(this, mRootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mParent);
        mLVUser.setLayoutManager(layoutManager);
        mLVUser.setAdapter(mAdapter);

        initWidget();

        initForm();

        showData(STEP_INIT);

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ContactActivity; any other host throws ClassCastException here.
        mParent = (ContactActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so search callbacks arriving after detach can see, through their mParent checks,
        // that the fragment is gone.
        mParent = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the current step, so in STEP_INIT the local list is reloaded from the database
        // each time the fragment resumes.
        showData(mCurrentStep);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the user id and favorite flag the profile returned; -1 marks a missing id.
        if (requestCode == REQUEST_CODE_NON_COMPANY_USER_PROFILE && resultCode == Activity.RESULT_OK) {
            int userID = data.getIntExtra("com.garderio.voiceping.ProfileActivity.INTENT_USER_ID", -1);
            boolean isFavorite = data.getBooleanExtra("com.garderio.voiceping.ProfileActivity.INTENT_IS_FAVORITE", false);

            LogUtils.LOGI(TAG, "onActivityResult userID: " + userID + " favorite: " + isFavorite);

            // Only applies while results are shown. It finds the returned id among the search
            // results and replays the favorite toggle for that index, so the choice made in the
            // profile is collected as a tap in the list would be.
            if (mCurrentStep == STEP_HANDLE_API_RESPONSE && userID != -1) {
                int size = mListUserFromAPI.size();

                for (int i = 0; i < size; i++) {
                    User user = mListUserFromAPI.get(i);

                    if (user.getId() == userID) {
                        user.setFavorite(isFavorite);
                        mFavoriteClickListener_StepHandleResponse.onFavoriteClick(isFavorite, i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The minimum-length warning is shown whenever the field holds any text and hidden when it
        // is empty.
        if (s.length() != 0) {
            mTVSearchWarning.setVisibility(View.VISIBLE);
        } else {
            mTVSearchWarning.setVisibility(View.GONE);
        }

        // In the local step, every keystroke filters the locally stored users.
        if (mCurrentStep == STEP_INIT) {
            filterUser(s.toString());
        }
    }

    // UI Listeners
    @OnClick(R.id.fm_contact_search_btn_search)
    public void onSearchClick() {
        // Both form rules, not empty and at least MINIMUM_CHAR_SEARCH characters, must pass before
        // a request is sent; a failed check sends nothing.
        Utils.hideKeyboard(mParent, mETSearch);

        boolean isValidInfo = mForm.isValid();
        if (isValidInfo) {
            Utils.displayProgress(mParent, R.string.please_wait);

            String keyWord = mETSearch.getText().toString();
            JobManager.getInstance().searchUser(keyWord, new Callback<SearchUserResponse>() {
                @Override
                public void success(SearchUserResponse searchUserResponse, Response response) {
                    LogUtils.LOGI(TAG, "onSearchClick searchUser success");

                    // Callbacks may arrive after the fragment has detached; a null mParent skips
                    // all UI work here, including dismissing the progress dialog.
                    if (mParent != null) {
                        // Status 1 means users were found: the response list becomes the result
                        // list and a new favorites collection starts. Any other status empties
                        // both lists, so the next step shows the no-user message.
                        if (searchUserResponse.getStatus() == 1) {
                            mListUserFromAPI = searchUserResponse.getUsers();
                            mListNewFavoriteUser = new ArrayList<>();

                            LogUtils.LOGI(TAG, "onSearchClick: " + mListUserFromAPI.size() + " users");
                        } else {
                            clearListsFromAPI();

                            LogUtils.LOGI(TAG, "onSearchClick: no user found");
                        }

                        showData(STEP_HANDLE_API_RESPONSE);

                        Utils.dismissProgress(mParent);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.LOGI(TAG, "onSearchClick searchUser failure");

                    if (mParent != null) {
                        // A failed request empties the result lists, shows a toast and goes back
                        // to the local list.
                        clearListsFromAPI();

                        Utils.showToast(mParent, R.string.can_not_get_data_from_server);

                        showData(STEP_INIT);

                        Utils.dismissProgress(mParent);
                    }
                }
            });
        }
    }

    @OnClick(R.id.fm_contact_search_btn_done)
    public void onDoneClick() {
        // Saves the collected favorites in two parts: first the user records with their new
        // favorite value, then one private-chat favorite row per user. A null or empty collection
        // saves nothing.
        if (mListNewFavoriteUser != null && !mListNewFavoriteUser.isEmpty()) {
            mDBUserAdapter.insertListRecordWithNewFavoriteValue(mListNewFavoriteUser);

            List<FavoriteModel> listFav = new ArrayList<>();
            for (User user : mListNewFavoriteUser) {
                FavoriteModel favModel = new FavoriteModel(user, null, ChannelType.Private_type.getType());
                listFav.add(favModel);
            }
            mDBFavoriteAdapter.insertListFavorite(listFav);

            LogUtils.LOGI(TAG, "onDoneClick saved: " + listFav.size());
        } else {
            LogUtils.LOGI(TAG, "onDoneClick saved: 0");
        }

        // Clearing the text first means the STEP_INIT redraw filters with an empty string and
        // shows every local user. The text change itself does not filter, because at that moment
        // mCurrentStep is still the response step.
        mETSearch.setText("");

        showData(STEP_INIT);
    }

    @OnCheckedChanged(R.id.cb_input_mode)
    void onCheckBoxSelectionChanged(CompoundButton checklistView, boolean isChecked) {
        // Checked lets the field take any text; unchecked switches it to phone-number input.
        if (isChecked) {
            mETSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            mETSearch.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    // Private methods
    private void initWidget() {
        mETSearch.addTextChangedListener(this);

        String requiredCharSearchString = String.valueOf(MINIMUM_CHAR_SEARCH);
        mTVSearchWarning.setText(getString(R.string.minimum_char_search_warning, requiredCharSearchString));
    }

    private void initForm() {
        mForm = new Form(mParent);

        Field fieldNotEmpty = Field.using(mETSearch).validate(NotEmpty.build(mParent));
        Field fieldMinChar = Field.using(mETSearch).validate(HasMinimumLength.build(mParent, MINIMUM_CHAR_SEARCH));

        mForm.addField(fieldNotEmpty);
        mForm.addField(fieldMinChar);
    }

    private void showData(int step) {
        // Listeners are removed before the step changes, then each branch installs the pair for
        // its own step.
        mAdapter.clearAllListener();

        mCurrentStep = step;

        switch (step) {
            case STEP_INIT: {
                // Entering the local step discards any search results and any collected favorites
                // not saved with Done.
                clearListsFromAPI();

                mListUser = mDBUserAdapter.getNonContactUser();

                if (mListUser == null || mListUser.size() == 0) {
                    mLLListUser.setVisibility(View.GONE);
                    mTVContent.setVisibility(View.VISIBLE);
                    mTVContent.setText(R.string.no_non_company_favorite_yet);
                } else {
                    // Reapplies the current search text, so a typed filter survives a redraw such
                    // as the one in onResume.
                    filterUser(mETSearch.getText().toString());

                    mLLListUser.setVisibility(View.VISIBLE);
                    mTVContent.setVisibility(View.GONE);
                }

                mBtnDone.setVisibility(View.GONE);

                mAdapter.setItemClickListener(mItemClickListener_StepInit);
                mAdapter.setFavoriteClickListener(mFavoriteClickListener_StepInit);
                break;
            }
            case STEP_HANDLE_API_RESPONSE: {
                // With no results, Done carries the back label and only leads back to the local
                // step; with results it carries the add label.
                if (mListUserFromAPI == null || mListUserFromAPI.isEmpty()) {
                    mLLListUser.setVisibility(View.GONE);
                    mTVContent.setVisibility(View.VISIBLE);
                    mTVContent.setText(R.string.no_user_found);
                    mBtnDone.setText(R.string.back);
                } else {
                    ArrayList<User> removedUserList = new ArrayList<>();
                    // Each result is looked up by id in the local database and every match is
                    // removed, e.g. 5 returned users of which 2 are stored leave 3 in the list.
                    for (User user : mListUserFromAPI) {
                        User fromLocalUser = mDBUserAdapter.getUserbyId(user.getId());
                        if (fromLocalUser != null) {
                            removedUserList.add(user);
                        }
                    }

                    // If the user has existed in local DB then remove it from the list
                    if (!removedUserList.isEmpty()) {
                        LogUtils.LOGI(TAG, "showData STEP_HANDLE_API_RESPONSE mListUserFromAPI remove " + removedUserList.size() + " user");
                        mListUserFromAPI.removeAll(removedUserList);
                    }
                    
                    mAdapter.setListUser(mListUserFromAPI);

                    mLLListUser.setVisibility(View.VISIBLE);
                    mTVContent.setVisibility(View.GONE);
                    mBtnDone.setText(R.string.add);
                }

                // Done is shown in this step; STEP_INIT hides it.
                mBtnDone.setVisibility(View.VISIBLE);

                mAdapter.setItemClickListener(mItemClickListener_StepHandleResponse);
                mAdapter.setFavoriteClickListener(mFavoriteClickListener_StepHandleResponse);
                break;
            }
        }
    }

    private void filterUser(String s) {
        // Null or empty text shows the full local list. Otherwise a user matches when the text is
        // a case-insensitive substring of its display name, e.g. "ann" keeps "Joanna" and drops
        // "Bob".
        if (s == null || s.length() == 0) {
            mAdapter.setListUser(mListUser);
        } else {
            ArrayList<User> newList = new ArrayList<User>();

            if (mListUser != null && mListUser.size() != 0) {
                for (User user : mListUser) {
                    if (user.getDisplayName().toLowerCase().contains(s.toString().toLowerCase())) {
                        newList.add(user);
                    }
                }
            }

            mAdapter.setListUser(newList);
        }
    }

    private void clearListsFromAPI() {
        // The lists are cleared in place; mListUserFromAPI may be the very list object taken from
        // the last response.
        if (mListUserFromAPI != null && !mListUserFromAPI.isEmpty()) {
            mListUserFromAPI.clear();
        }

        if (mListNewFavoriteUser != null && !mListNewFavoriteUser.isEmpty()) {
            mListNewFavoriteUser.clear();
        }
    }
}
