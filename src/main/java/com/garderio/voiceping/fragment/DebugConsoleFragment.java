/*
 * Shows the text of one tagged debug console. The tag comes from the fragment arguments, and a
 * presenter for that tag supplies the first text and handles clearing. EventBus events carrying
 * the same tag then replace the text. The fragment is registered on the bus from onAttach to
 * onDetach, and onDetach also destroys the presenter.
 */
package com.garderio.voiceping.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.R;
import com.garderio.voiceping.event.DebugConsoleEvent;
import com.garderio.voiceping.instancemanager.DebugConsolePresenterManager;
import com.garderio.voiceping.presenter.DebugConsolePresenter;

import de.greenrobot.event.EventBus;

public class DebugConsoleFragment extends Fragment {
    private static final String TAG = DebugConsoleFragment.class.getSimpleName();
    public static final String EXTRAS_CONSOLE_TAG = "extrasConsoleTag";

    @InjectView(R.id.et_debug_console)
    TextView debugConsole;

    private DebugConsolePresenter debugConsolePresenter;
    private String consoleTag;

    @Override
    public void onAttach(Context context) {
        EventBus.getDefault().register(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with arguments holding EXTRAS_CONSOLE_TAG.
        consoleTag = getArguments().getString(EXTRAS_CONSOLE_TAG);

        View rootView = inflater.inflate(R.layout.fragment_debug_console, container, false);
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so consoleTag is already set when the presenter for it is
        // fetched or created.
        debugConsolePresenter = DebugConsolePresenterManager.initOrGet(consoleTag, 5);
        debugConsole.setText(debugConsolePresenter.getConsoleStrings());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        if (debugConsolePresenter != null) {
            debugConsolePresenter.destroy();
        }

        super.onDetach();
    }

    /**
     * EventBus delivers this on the main thread; only processed events whose tag matches this
     * console replace the text.
     */
    public void onEventMainThread(DebugConsoleEvent event) {
        if (event.isProcessed && event.tag.equals(consoleTag)) {
            debugConsole.setText(event.text);
        }
    }

    /**
     * A click on the root view clears the console through the presenter.
     */
    @OnClick(R.id.root)
    public void onClear() {
        debugConsolePresenter.clear();
    }
}
