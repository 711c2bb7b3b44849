/*
 * Shows channels and contact users in a two-group expandable list, with the users filtered by a
 * search field. Both lists come from local database adapters when the view is created and on every
 * resume. They are replaced when a successful GetContactsEvent or GetChannelsEvent arrives over
 * EventBus. Users always pass through the current search text before reaching the adapter;
 * channels are never filtered. Tapping a child opens the focus screen. Toggling a favourite saves
 * the item and its favourite row, then posts UpdateFavoritesEvent.
 */
package com.garderio.voiceping.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;

import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.adapter.ContactAdapter;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.GetChannelsEvent;
import com.garderio.voiceping.event.GetContactsEvent;
import com.garderio.voiceping.event.UpdateFavoritesEvent;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * As TextWatcher it refilters users on each edit. As OnFavoriteClick it receives star toggles from
 * the adapter.
 */
public class ContactFragment extends Fragment implements TextWatcher, ContactAdapter.OnFavoriteClick {

    @InjectView(R.id.search_view)
    EditText etSearch;

    @InjectView(R.id.list)
    ExpandableListView list;

    ContactAdapter mAdapter;

    DBChannelAdapter dbChannelAdapter;
    DBFavoriteAdapter dbFavoriteAdapter;
    DBUserAdapter dbUserAdapter;

    /**
     * Unfiltered lists. Filtering always reads originalUsers, so clearing the search can restore
     * every user.
     */
    List<Channel> orginalChannels ;
    List<User> originalUsers;

    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    public ContactFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before any view exists and is attached to the list in onCreateView.
        mAdapter = new ContactAdapter(this,getActivity());
        BaseActivity activity = (BaseActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ButterKnife.inject(this,view);
        list.setAdapter(mAdapter);
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // If the child is neither a Channel nor a User, the click is consumed without
                // navigating and these defaults are never used.
                int id2Transfer=-1;
                // The group position is passed on as the chat type: group 0 holds channels and any
                // other group holds users.
                int ChatType=groupPosition;
                String name="";
                String avatarUrl="";
                if (mAdapter.getChild(groupPosition, childPosition) instanceof Channel){
                    Channel channel = (Channel)mAdapter.getChild(groupPosition, childPosition);
                    id2Transfer = channel.getId();
                    name=channel.getName();
                }else if (mAdapter.getChild(groupPosition, childPosition) instanceof User){
                 if (originalUsers==null) {
                     return false;
                 }
                    // A child at index originalUsers.size() is not opened. With three users, a tap
                    // at position 3 returns false.
                    if (childPosition == originalUsers.size()) {
                        return false;
                    }
                    User user = (User)mAdapter.getChild(groupPosition, childPosition);
                    id2Transfer =user.getId();
                    name=user.getDisplayName();
                    avatarUrl = user.getAvatar_url();
                }else{
                    return true;
                }

                Utils.goToFocusScreen(getActivity(),id2Transfer,ChatType,name,avatarUrl);


                return true;
            }
        });

        etSearch.addTextChangedListener(this);
        // The database adapters exist only from here on, so loadUsersAndChannelsData must not run
        // before onCreateView.
        dbChannelAdapter = new DBChannelAdapter(getActivity());
        dbFavoriteAdapter = new DBFavoriteAdapter(getActivity());
        dbUserAdapter = new DBUserAdapter(getActivity());
        loadUsersAndChannelsData();

        // Group 1 is expanded first, then group 0, both animated.
        list.expandGroup(1,true);
        list.expandGroup(0,true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment stays registered from attach to detach, so events can arrive while it has
        // no view. setAndFilterUserIfNeed allows for a null etSearch for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUsersAndChannelsData();
    }

    public void onEvent(GetContactsEvent event){
        // A failed event is ignored and the lists shown before are kept.
        if (event.getStatus().equals(EventStatus.SUCCEED)){
            originalUsers = (List<User>)event.getResponse();
            // Lists of zero or one user need no sort.
            if (originalUsers.size()>1){
                Collections.sort(originalUsers,Utils.getUserComparator());
            }
            setAndFilterUserIfNeed();
        }
    }

    public void onEvent(GetChannelsEvent event){
        if (event.getStatus()==EventStatus.SUCCEED){
            orginalChannels = (List<Channel>)event.getResponse();
            if (orginalChannels.size()>1){
                Collections.sort(orginalChannels,Utils.getChannelComparator());
            }
            mAdapter.setChannels(orginalChannels);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke sets the typing flag and schedules the change to the default channel.
        // afterTextChanged then sets the flag false if the field ends up empty.
        BaseActivity.setIsTyping(true);
        VoiceOverApplication.getVoicePingProcessor().scheduleChangeToDefaultChannel();
    }

    @Override
    public void afterTextChanged(Editable s) {
        BaseActivity.setIsTyping(s.length()>0);

        // An empty query shows every user again, not an empty filtered list.
        if (s.length() == 0) {
            mAdapter.setUsers(originalUsers);
        } else {
            List<User> searchList = getFilteredUsers(s.toString());
            mAdapter.setUsers(searchList);
        }
    }

    @Override
    public void onFavoriteClick(boolean isFavorite, int groupPosition, int childPosition) {
        // Only group 0 is treated as channels. Any other group is cast to User.
        if (groupPosition == 0) {
            // channel
            Channel channel = (Channel)mAdapter.getChild(groupPosition, childPosition);
            // The item is written back before its favourite row changes. Insert or delete follows
            // the item's own isFavorite flag, not the isFavorite argument.
            dbChannelAdapter.update(channel);
            // A favourite carries either a channel or a user, with the other null, tagged with the
            // group or private type.
            FavoriteModel favoriteModel = new FavoriteModel(null,channel,ChannelType.Group_type.getType());
            if (channel.isFavorite()){
                dbFavoriteAdapter.insertFavorite(favoriteModel);
            }else{
                dbFavoriteAdapter.deleteFavorite(favoriteModel);
            }
        } else {
            User user = (User) mAdapter.getChild(groupPosition, childPosition);
            dbUserAdapter.update(user);
            FavoriteModel favoriteModel = new FavoriteModel(user,null, ChannelType.Private_type.getType());
            if (user.isFavorite()){
                dbFavoriteAdapter.insertFavorite(favoriteModel);
            }else{
                dbFavoriteAdapter.deleteFavorite(favoriteModel);
            }
        }
        // The event is posted only after the database writes, so listeners can read the updated
        // favourites.
        EventBus.getDefault().post(new UpdateFavoritesEvent());

    }

    public void loadUsersAndChannelsData(){
        // Both lists are replaced from the database. Any list received earlier by event is
        // dropped.
        orginalChannels = dbChannelAdapter.getChannelsWithUsers();
        originalUsers = dbUserAdapter.getContactUser();
        mAdapter.setChannels(orginalChannels);
        setAndFilterUserIfNeed();
    }

    private void setAndFilterUserIfNeed(){
        // etSearch is null until the view is injected. Null and empty text both mean the full
        // list.
        String searchedString = etSearch == null ? null:etSearch.getText().toString();
        if (searchedString == null || searchedString.isEmpty()) {
            mAdapter.setUsers(originalUsers);
        } else {
            List<User> searchList = getFilteredUsers(searchedString);
            mAdapter.setUsers(searchList);
        }
    }

    @NonNull
    private List<User> getFilteredUsers(String searchedString) {
        List<User> searchList=new ArrayList<User>();
        if (originalUsers==null || originalUsers.isEmpty()){
            return searchList;
        }
        for (User user : originalUsers) {
            if (user.toString().toLowerCase().contains(searchedString.toLowerCase())) {
                searchList.add(user);
            }
        }
        return searchList;
    }

    @OnCheckedChanged(R.id.cb_input_mode)
    void onCheckBoxSelectionChanged(CompoundButton buttonView, boolean isChecked){
        // Checked switches the search field to plain text input; unchecked switches it to the
        // phone keypad.
        if (isChecked){
            etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        }else{
            etSearch.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }
}
