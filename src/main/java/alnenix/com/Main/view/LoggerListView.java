/*
 * Fills the list from the bound EventLogger: setLogger binds it and calls refreshLogs, which
 * refills the one ArrayList the adapter reads and then notifies the adapter. With no logger bound,
 * a refresh leaves the list empty.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import alnenix.com.Main.Defined.EventLogger;

import java.util.ArrayList;

/**
 * Shows the lines of one EventLogger, newest first. The logger calls setLogger again whenever it
 * writes a line, so the list follows the log.
 */
public class LoggerListView extends ListView {
    private EventLogger logger;
    /**
     * The adapter was built on this list object, so it is cleared and refilled in place, never
     * replaced.
     */
    private final ArrayList<String> lines = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;

    public LoggerListView(Context context) {
        this(context, null);
    }

    public LoggerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines);
        setAdapter(adapter);
    }

    /**
     * Binds the logger and shows its lines.
     */
    public void setLogger(EventLogger logger) {
        this.logger = logger;
        refreshLogs();
    }

    /**
     * Empties the bound logger's file.
     */
    public void clearLogs() {
        // Only the file is emptied; the lines already shown stay until refreshLogs runs.
        if (logger != null)
            logger.clear();
    }

    /**
     * Reads the bound logger's lines again.
     */
    public void refreshLogs() {
        lines.clear();
        if (logger != null) {
            for (String line : logger.getLogs())
                lines.add(line.trim());
        }
        adapter.notifyDataSetChanged();
    }
}
