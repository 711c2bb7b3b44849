/*
 * Keeps a rolling buffer of the most recent maxRow console lines for one tag, fed through the
 * default EventBus. An unprocessed event with a matching tag is appended, and the whole buffer is
 * posted back as a processed event carrying the joined text. The constructor registers with the
 * bus, so destroy must be called to unregister.
 */
package com.garderio.voiceping.presenter;

import com.garderio.voiceping.event.DebugConsoleEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class DebugConsolePresenter {
    private final int maxRow;
    private final String tag;

    private LinkedList<String> consoleStrings;

    public String getTag() {
        return tag;
    }

    public DebugConsolePresenter(String tag, int maxRow) {
        this.tag = tag;
        this.maxRow = maxRow;
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(DebugConsoleEvent event) {
        // Skipping processed events stops the presenter from re-handling its own posts, which
        // share the event type and tag.
        if ((event.isProcessed) ||
                (!tag.equals(event.tag)))
            return;

        String displayText = getProcessedString(event);
        EventBus.getDefault().post(new DebugConsoleEvent(tag,
                displayText, true));
    }

    private String getProcessedString(DebugConsoleEvent event) {
        if (consoleStrings == null) {
            consoleStrings = new LinkedList<>();
        }

        consoleStrings.add(event.text);
        // With maxRow 3, adding a fourth line drops the oldest. With maxRow 0, each line is
        // removed straight away, so the buffer stays empty.
        if (consoleStrings.size() > maxRow) {
            consoleStrings.removeFirst();
        }

        return getConsoleStrings();
    }

    public String getConsoleStrings() {
        if (consoleStrings == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String s : consoleStrings) {
                // Every line, including the last, ends with a newline.
                sb.append(s).
                        append("\n");
            }
            return sb.toString();
        }
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public void clear() {
        // Does nothing and posts nothing until the first line has created the buffer.
        if (consoleStrings != null) {
            consoleStrings.clear();
            EventBus.getDefault().post(new DebugConsoleEvent(tag,
                    "", true));
        }
    }
}
