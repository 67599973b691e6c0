/*
 * Builds one log entry through a chain of calls and writes it with android.util.Log. The calls d
 * and e set the level and append formatted text, while tag, ws, pjson and pIntent add to the same
 * entry. Nothing is written until print, which chooses the tag, adds the requested stack frames
 * and writes the text in pieces.
 */
package com.pellarel.lsapc.lsacore.sapi.log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.IllegalFormatException;

/**
 * Chained logger: KLog.getInstance().d(format, args)[.tag(t)][.ws(n)][.pjson(s)][.pIntent(i)].print()
 * writes one entry to android.util.Log. Each getInstance() call starts a fresh chain, so chains
 * built on different threads do not mix.
 */
public class KLog {

    /**
     * Maximum characters per Log.println call.
     */
    private static final int MAX_CHUNK = 3000;

    /**
     * The last d or e call in a chain decides the level; their texts are appended back to back
     * with no separator.
     */
    private int level = Log.DEBUG;
    private String tag;
    private final StringBuilder message = new StringBuilder();
    private int stackDepth;

    private KLog() {
    }

    public static KLog getInstance() {
        return new KLog();
    }

    public KLog d(String format, Object... args) {
        level = Log.DEBUG;
        message.append(format(format, args));
        return this;
    }

    public KLog e(String format, Object... args) {
        level = Log.ERROR;
        message.append(format(format, args));
        return this;
    }

    public KLog tag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Adds the caller's stack, n frames deep. */
    public KLog ws(int n) {
        // Default 0 adds no frames.
        stackDepth = n;
        return this;
    }

    /** Adds a JSON text, indented. */
    public KLog pjson(String json) {
        message.append('\n').append(prettyJson(json));
        return this;
    }

    /** Adds an Intent's action, data, component and extras. */
    public KLog pIntent(Intent intent) {
        message.append('\n');
        if (intent == null) {
            message.append("Intent: null");
            return this;
        }
        message.append("Intent: action=").append(intent.getAction())
                .append(", data=").append(intent.getData())
                .append(", component=").append(intent.getComponent());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                message.append("\n  ").append(key).append(" = ").append(extras.get(key));
            }
        }
        return this;
    }

    public void print() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is print itself; the first frame outside KLog is the caller
        int callerIndex = 0;
        // Skipping every KLog frame, not just one, keeps the caller correct however many KLog
        // methods lie between it and print.
        while (callerIndex < stack.length && KLog.class.getName().equals(stack[callerIndex].getClassName())) {
            callerIndex++;
        }
        String logTag = tag;
        if (logTag == null) {
            // Without an explicit tag, the caller's simple class name is used; "KLog" is the
            // fallback only if every frame is inside KLog.
            logTag = callerIndex < stack.length ? simpleName(stack[callerIndex].getClassName()) : "KLog";
        }
        StringBuilder text = new StringBuilder(message);
        // Frames start at the caller itself and stop at the end of the stack, even if n is larger.
        for (int i = 0; i < stackDepth && callerIndex + i < stack.length; i++) {
            text.append("\n    at ").append(stack[callerIndex + i]);
        }
        String all = text.toString();
        // Log cuts long entries, so long text goes out in pieces
        int start = 0;
        // The do-while writes one entry even for an empty message; 7000 characters go out as
        // 0–3000, 3000–6000 and 6000–7000.
        do {
            Log.println(level, logTag, all.substring(start, Math.min(all.length(), start + MAX_CHUNK)));
            start += MAX_CHUNK;
        } while (start < all.length());
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // With no arguments the text is used as is, so a literal '%' is never parsed.
        if (args == null || args.length == 0) {
            return format;
        }
        // For example d("id", 5) gives "id 5".
        if (format.indexOf('%') < 0) {
            // no placeholder (e.g. d(TAG, message)): the values are joined after the text
            StringBuilder sb = new StringBuilder(format);
            for (Object a : args) {
                sb.append(' ').append(a);
            }
            return sb.toString();
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object a : args) {
                sb.append(' ').append(a);
            }
            return sb.toString();
        }
    }

    /**
     * Only text starting with '{' or '[' is re-indented by two spaces; anything else, including
     * malformed JSON, is returned unchanged and untrimmed.
     */
    private static String prettyJson(String json) {
        if (json == null) {
            return "null";
        }
        String t = json.trim();
        try {
            if (t.startsWith("{")) {
                return new JSONObject(t).toString(2);
            } else if (t.startsWith("[")) {
                return new JSONArray(t).toString(2);
            }
        } catch (Exception e) {
            // not JSON: shown as it is
        }
        return json;
    }

    /**
     * For example "a.b.Outer$Inner" gives "Outer"; a name starting with '$' is kept whole because
     * inner must be above 0.
     */
    private static String simpleName(String className) {
        String s = className.substring(className.lastIndexOf('.') + 1);
        int inner = s.indexOf('$');
        return inner > 0 ? s.substring(0, inner) : s;
    }
}
