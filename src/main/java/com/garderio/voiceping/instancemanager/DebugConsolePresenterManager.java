package com.garderio.voiceping.instancemanager;

import com.garderio.voiceping.presenter.DebugConsolePresenter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Keeps one console presenter per tag, so its lines survive the fragment that shows them.
 */
public class DebugConsolePresenterManager {

    private static final HashMap<String, DebugConsolePresenter> presenters = new HashMap<>();

    public static synchronized DebugConsolePresenter initOrGet(String tag, int maxRow) {
        DebugConsolePresenter presenter = presenters.get(tag);
        if (presenter == null) {
            presenter = new DebugConsolePresenter(tag, maxRow);
            presenters.put(tag, presenter);
        } else if (!EventBus.getDefault().isRegistered(presenter)) {
            // destroy() on the fragment's detach unregistered it; listen again with the kept lines
            EventBus.getDefault().register(presenter);
        }
        return presenter;
    }
}
