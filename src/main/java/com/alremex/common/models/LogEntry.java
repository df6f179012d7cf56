/*
 * A log message saved as one row of the log_entry table in AppDatabase. getAll and deleteAll pass
 * the class token to AbstractModel's Companion, which reads or clears every row of that table.
 */
package com.alremex.common.models;

import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.alremex.common.utils.db.AbstractModel;
import com.alremex.common.utils.db.AppDatabase;

import java.util.List;

/**
 * A log message kept on the device, replayed and then deleted after a crash report is sent.
 */
@Table(database = AppDatabase.class, name = LogEntry.TABLE_NAME)
public class LogEntry extends AbstractModel {

    static final String TABLE_NAME = "log_entry";

    @PrimaryKey
    private long id;

    @Column(name = "message")
    private String message;

    public LogEntry() {
    }

    /**
     * Only the message is set, and the id keeps its default here.
     */
    public LogEntry(String message) {
        this.message = message;
    }

    /**
     * Hands the primary key to AbstractModel.
     */
    @Override
    protected long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public static List<LogEntry> getAll() {
        return Companion.getAll(LogEntry.class);
    }

    public static void deleteAll() {
        Companion.deleteAll(LogEntry.class);
    }
}
