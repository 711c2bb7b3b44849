/*
 * Shows one page of the favorites grid. Each fragment takes its slice of the hosting
 * FavoriteActivity's favoriteModelList by page number, merges the stored state and unread count
 * from the database into each model, and lays out FavoriteView tiles row by row. While attached it
 * is registered on the default EventBus and finds tiles by their model-id tag to apply favorite
 * state changes and push-to-talk target updates. On resume it picks a default PTT target or
 * refreshes the highlight, then reinitialises every tile on the page.
 */
package com.garderio.voiceping.fragment;

import static com.garderio.voiceping.helper.LogUtils.LOGD;
import static com.garderio.voiceping.helper.LogUtils.LOGI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garderio.voiceping.ContactActivity;
import com.garderio.voiceping.FavoriteActivity;
import com.garderio.voiceping.JoinCompanyActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.event.ChangeFirstRowEvent;
import com.garderio.voiceping.event.FavoriteChangeStateEvent;
import com.garderio.voiceping.event.PTTTargetUpdateEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.services.VoicePingServices;
import com.garderio.voiceping.views.FavoriteView;
import com.garderio.voiceping.vp.VoiceProcessorState;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FavoriteFragment extends Fragment {
    private static final String TAG = FavoriteFragment.class.getSimpleName();

    /**
     * Read in onCreate with a default of false; newInstance only stores the page, so callers must
     * add this flag to the arguments themselves for the add-contact button to appear.
     */
    public static final String PARAM_IS_LAST_PAGE = "PARAM_IS_LAST_PAGE";
    private static final String PARAM_PAGE = "PARAM_PAGE";
    public static final String PARAM_SHOW_SEARCHBAR = "PARAM_SHOW_SEARCHBAR";
    /**
     * Rows shown per page come from resources; rows from FAVORITE_ROW_COUNT up to
     * FAVORITE_MAX_ROW_COUNT are hidden, so the maximum must not exceed the four row layouts.
     */
    public static final int FAVORITE_PER_ROW =
            VoiceOverApplication.getInstance().getResources().getInteger(R.integer.favorite_user_per_row);
    public static final int FAVORITE_ROW_COUNT =
            VoiceOverApplication.getInstance().getResources().getInteger(R.integer.favorite_row_per_page);

    public static final int FAVORITE_MAX_ROW_COUNT =
            VoiceOverApplication.getInstance().getResources().getInteger(R.integer.favorite_max_row_per_page);

    /**
     * Zero-based page number: page times FavoriteActivity.FAVORITE_PER_PAGE is the first list
     * index shown here.
     */
    int page;
    LinearLayout[] linearLayouts;
    boolean isLastPage;
    View parentView;
    FavoriteView.OnGestureListener onGestureListener;

    private FavoriteActivity parentActivity;
    private TextView mNoResultFoundTv;

    public static FavoriteFragment newInstance(int page) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        LOGI("disappear", "fm onAttach page: " + page);
        super.onAttach(activity);
        // The host activity must implement FavoriteView.OnGestureListener and be a
        // FavoriteActivity, or these casts throw ClassCastException.
        onGestureListener = (FavoriteView.OnGestureListener) activity;
        EventBus.getDefault().register(this);
        parentActivity = (FavoriteActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        onGestureListener = null;
        // Unregistering here mirrors the register in onAttach, so a detached fragment gets no
        // events and does not use the cleared parentActivity.
        EventBus.getDefault().unregister(this);
        parentActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = getArguments().getInt(PARAM_PAGE);
            isLastPage = getArguments().getBoolean(PARAM_IS_LAST_PAGE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGD("ptt", "onCreateView");
        parentView = inflater.inflate(R.layout.view_page, container, false);
        // Four slots, one per row container in the layout; rowFavoritePosition indexes into this
        // array.
        linearLayouts = new LinearLayout[4];
        linearLayouts[0] = (LinearLayout) parentView.findViewById(R.id.row1);
        linearLayouts[1] = (LinearLayout) parentView.findViewById(R.id.row2);
        linearLayouts[2] = (LinearLayout) parentView.findViewById(R.id.row3);
        linearLayouts[3] = (LinearLayout) parentView.findViewById(R.id.row4);
        mNoResultFoundTv = (TextView) parentView.findViewById(R.id.tv_no_results_found);
        for (int i = FAVORITE_ROW_COUNT; i < FAVORITE_MAX_ROW_COUNT; i++) {
            linearLayouts[i].setVisibility(View.GONE);
        }
        // Relies on parentActivity, which onAttach sets before onCreateView runs.
        addView();
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGD("ptt", "onResume");
        // A default target is chosen before the tile states are reset.
        checkPTTTargetToShowIfNeed(parentActivity.favoriteModelList);
        updateStateOfFavoriteView();

    }

    /**
     * Builds tiles for list indices from page*FAVORITE_PER_PAGE up to the smaller of the next
     * page's start and the list size. With 8 per page and 4 per row, page 1 of a 10-item list
     * shows indices 8 and 9, both in row (8%8)/4 = 0.
     */
    private void addView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        List<FavoriteModel> favoriteModels = parentActivity.favoriteModelList;
        int listFavoriteSize = favoriteModels == null ? 0 : favoriteModels.size();
        int rowFavoritePosition = 0;
        DBFavoriteAdapter favoriteAdapter = new DBFavoriteAdapter(getContext());
        for (int i = page * FavoriteActivity.FAVORITE_PER_PAGE;
             i < Math.min((page + 1) * FavoriteActivity.FAVORITE_PER_PAGE, listFavoriteSize); i++) {
            FavoriteModel model = favoriteModels.get(i);
            // The stored row is read before updateUnreadCount replaces model, and its state and
            // unsent flag are then copied onto the returned model.
            FavoriteModel dbFavorite = favoriteAdapter.findFavoriteById(model.getId());
            model = favoriteAdapter.updateUnreadCount(model);
            if (dbFavorite != null) {
                model.setCurrentFavoriteState(dbFavorite.getCurrentFavoriteState());
                model.setHasUnsendMessage(dbFavorite.isHasUnsendMessage());
            }
            LOGD(TAG, "model: " + model.getName() + " state:" + model.getCurrentFavoriteState() + " unread:" +
                    model.getUnReadCount());

            FavoriteView favoriteView = new FavoriteView(getActivity());
            favoriteView.setFavoriteModel(model);
            favoriteView.setOnGestureListener(onGestureListener);
            // The id tag is how event handlers later find this tile with findViewWithTag.
            favoriteView.setTag(model.getId());

            if (model.getId().equals(VoiceProcessorState.getInstance().getPTTTargetComposedID())) {
                favoriteView.setPTTTarget(true);
            } else {
                favoriteView.setPTTTarget(false);
            }
            // Position within the page divided by tiles per row gives the row; after the loop it
            // holds the last tile's row, which places the add button.
            rowFavoritePosition = (i % FavoriteActivity.FAVORITE_PER_PAGE) / FAVORITE_PER_ROW;
            linearLayouts[rowFavoritePosition].addView(favoriteView, params);

        }

        // The empty message depends on the whole list being empty, not on this page having no
        // tiles.
        if (listFavoriteSize == 0) {
            mNoResultFoundTv.setVisibility(View.VISIBLE);
        } else {
            mNoResultFoundTv.setVisibility(View.GONE);
        }
        if (isLastPage && getActivity().getResources().getBoolean(R.bool.add_contact_button)) {
                // a full last row pushes the add button onto the next row
                if (listFavoriteSize % FAVORITE_PER_ROW == 0 && listFavoriteSize % FavoriteActivity.FAVORITE_PER_PAGE != 0) {
                    rowFavoritePosition++;
                }
                addBtnAddNewContact(rowFavoritePosition, params);
        }
    }

    /**
     * Updates the tile only if it is on this page, but posts ChangeFirstRowEvent every time, so
     * each attached page fragment posts one per state change.
     */
    public void onEventMainThread(FavoriteChangeStateEvent event) {
        FavoriteView favoriteView = (FavoriteView) parentView.findViewWithTag(event.getFavoriteModel().getId());
        if (favoriteView != null) {
            favoriteView.updateState(event.getFavoriteModel());
        }

        EventBus.getDefault().post(new ChangeFirstRowEvent());
    }

    public void addBtnAddNewContact(int rowPosition, LinearLayout.LayoutParams params) {

        final View rivAddNewContact;
        // Inflated with no parent; the layout params are supplied when it is added to the row.
        rivAddNewContact = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_contact, null);

        rivAddNewContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String company = UserDataHelper.getUser().getCompany();
                VPLog.getInstance().logDefault("IMEIx", " UserDataHelper.getUser().getCompany() : " + company);
                // A company equal to this fixed value opens JoinCompanyActivity; any other value
                // opens the contact screen and starts VoicePingServices.
                if (company.equalsIgnoreCase("1234.nt")) {
                    LOGI("IMEI", "Join company");
                    Intent intent = new Intent(getActivity(), JoinCompanyActivity.class);
                    startActivity(intent);
                } else {
                    VPLog.getInstance().logDefault("IMEI", " Company: " + company);
                    Intent toContactActivity = new Intent(getActivity(), ContactActivity.class);
                    // Started through the activity with request code 1, so the result is delivered
                    // to the activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(toContactActivity, 1);

                    Intent intent = new Intent(getActivity(), VoicePingServices.class);
                    getActivity().startService(intent);

                }

            }
        });

        linearLayouts[rowPosition].addView(rivAddNewContact, params);
    }

    public void onEventMainThread(PTTTargetUpdateEvent event) {
        LOGI("ptt", "FavFm PTTTargetUpdateEvent");
        updatePTTTarget();
    }

    /**
     * Walks only this page's index range and turns the highlight on for the tile whose id equals
     * the current target's composed id, off for the rest.
     */
    private void updatePTTTarget() {
        if (parentActivity != null) {
            LOGI("ptt", "update start");
            String composedID = VoiceProcessorState.getInstance().getPTTTargetComposedID();
            int firstIndex = getFirstDataIndex();
            int lastIndex = getLastDataIndex();
            // -1 only happens when the parent or its list is null; there is then nothing to walk.
            if (firstIndex == -1) {
                LOGI("ptt", "first data index = -1");

            } else {
                for (int i = firstIndex; i <= lastIndex; i++) {
                    FavoriteModel model = parentActivity.favoriteModelList.get(i);
                    FavoriteView view = (FavoriteView) parentView.findViewWithTag(model.getId());

                    if (view != null) {
                        if (composedID.equals(model.getId())) {
                            view.setPTTTarget(true);
                        } else {
                            view.setPTTTarget(false);
                        }
                    }
                }
            }

        } else {
            LOGI("ptt", "updatePTTTarget parentActivity null");
        }

    }

    /**
     * With no target set, only page 0 picks the first favorite as the default, so a single
     * fragment sets it; with a target set, the tiles on this page are just re-highlighted.
     */
    private void checkPTTTargetToShowIfNeed(List<FavoriteModel> favoriteModels) {
        String composedID = VoiceProcessorState.getInstance().getPTTTargetComposedID();
        if (composedID == null || composedID.length() == 0) {
            if (page == 0 && favoriteModels != null && favoriteModels.size() > 0) {
                FavoriteModel defaultTargetModel = favoriteModels.get(0);
                LOGI("ptt", "Default: first fav is target");
                VoiceProcessorState.getInstance().setPTTTarget(defaultTargetModel.getId());
            } else {
                LOGI("ptt", "List Favorite models null or empty");
            }
        } else {
            updatePTTTarget();
        }
    }

    /**
     * Inclusive start of this page's slice, or -1 when no list is available.
     */
    private int getFirstDataIndex() {
        if (parentActivity == null || parentActivity.favoriteModelList == null) {
            return -1;
        }
        return page * FavoriteActivity.FAVORITE_PER_PAGE;
    }

    /**
     * Inclusive end of the slice. For page 2 with 8 per page and 10 items, first is 16 and last is
     * min(24, 10) - 1 = 9, so callers' loops do not run.
     */
    private int getLastDataIndex() {
        if (parentActivity == null || parentActivity.favoriteModelList == null) {
            return -1;
        }
        return Math.min((page + 1) * FavoriteActivity.FAVORITE_PER_PAGE, parentActivity.favoriteModelList.size()) - 1;
    }

    public int getPage() {
        return page;
    }

    /**
     * Calls initState on every tile of this page that is still in the view hierarchy.
     */
    private void updateStateOfFavoriteView() {
        int firstIndex = getFirstDataIndex();
        int lastIndex = getLastDataIndex();
        if (firstIndex == -1) {
            LOGI("animation", "first index = 1-");
        } else if (parentActivity == null) {
            LOGI("animation", "mParent activity = null");
        } else {
            for (int i = firstIndex; i <= lastIndex; i++) {
                FavoriteModel model = parentActivity.favoriteModelList.get(i);
                FavoriteView view = (FavoriteView) parentView.findViewWithTag(model.getId());
                if (view != null) {
                    view.initState();
                }
            }
        }

    }

    /**
     * Group favorites take name and id from their channel with an empty image URL; others take
     * them from their user. A missing channel gives id -1 and a missing user gives id -2, both
     * with the name "Unknown".
     */
    private void goToMessageScreen(FavoriteModel favoriteModel) {
        int type = favoriteModel.getType();
        String displayName;
        String imageUrl;
        int id;

        if (type == ChannelType.Group_type.getType()) {
            imageUrl = "";
            Channel channel = favoriteModel.getChannel();
            if (channel == null) {
                displayName = "Unknown";
                id = -1;

            } else {
                displayName = channel.getName();
                id = channel.getId();
            }

        } else {
            User user = favoriteModel.getUser();
            if (user == null) {
                imageUrl = "";
                displayName = "Unknown";
                id = -2; //ID = -2, is special value.
            } else {
                imageUrl = user.getAvatar_url();
                displayName = user.getDisplayName();
                id = user.getId();
            }
        }
        Utils.goToFocusScreen(parentActivity, id, type, displayName, imageUrl);
    }

}
