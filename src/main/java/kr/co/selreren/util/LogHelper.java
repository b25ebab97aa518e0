/*
 * Formats arbitrary values into readable text and writes it to the Android log, tagged with the
 * caller's location. The public logVerbose, logDebug and logInfo capture the calling stack frame
 * and turn their arguments into text through describeObjects, which sends Class, Intent, Bundle
 * and Uri values to dedicated formatters. The text then goes to printWithLocation, which appends a
 * location suffix and passes it to printChunked for output. Everything is static, so the prefix
 * and the debugEnabled switch apply to every call; with debugEnabled false as shown, the three
 * entry points print nothing.
 */
package kr.co.selreren.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

public class LogHelper {
    /**
     * Compile-time constant that gates all three public entry points; while it is false they skip
     * the stack capture and the formatting, so no argument's toString is ever run.
     */
    protected static final boolean debugEnabled = false;
    protected static String tag = "MyTag";
    /**
     * Prepended to a message logged as a single entry, and logged on its own as a header line
     * before a message that is split.
     */
    protected static String prefix = "[MyLog] ";
    protected static SimpleDateFormat dateFormat;

    static {
        dateFormat=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.getDefault());
    }

    private static String formatLocation(StackTraceElement callerFrame) {
        return String.format(Locale.getDefault(), ":at (%s:%d)",callerFrame.getClassName()+"."+callerFrame.getMethodName(),callerFrame.getLineNumber());
    }
    protected static void printChunked(int loglevel, String logTag, String text) {
        // Text below 3600 characters goes out as one entry with the prefix; at 3600 or more it is
        // broken at newlines instead.
        if (text.length()<3600) {
            Log.println(loglevel, logTag,prefix+text);
        } else {
            // long messages are split into lines so logcat does not truncate them
            Log.println(loglevel, logTag,prefix);
            // With returnDelims set to true the tokenizer also yields each newline as its own
            // token, so every line and every separator becomes a separate log entry with an empty
            // tag.
            StringTokenizer st = new StringTokenizer(text, "\n", true);
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                Log.println(loglevel, "", line);
            }
        }
    }
    protected static void printWithLocation(int loglevel, StackTraceElement callerFrame, String text) {
        // The caller's source file name, such as MainActivity.java, becomes the log tag.
        printChunked(loglevel, callerFrame.getFileName(), text+formatLocation(callerFrame));
    }
    protected static void printWithLocationTag(int loglevel, String logTag, StackTraceElement callerFrame, String text) {
        // Works like printWithLocation but uses the given tag instead of the caller's file name.
        printChunked(loglevel, logTag, text+formatLocation(callerFrame));
    }
    public static void logVerbose(Object...objs) {
        if (debugEnabled) {
            // The Throwable is created here, so index 0 of its trace is logVerbose itself and
            // index 1 is its direct caller; calling through another wrapper would report that
            // wrapper's location instead.
            StackTraceElement callerFrame= new Throwable().fillInStackTrace().getStackTrace()[1];
            printWithLocation(Log.VERBOSE, callerFrame, describeObjects(objs));
        }
    }
    public static void logDebug(Object...objs) {
        if (debugEnabled) {
            // Index 1 is the direct caller, as in logVerbose.
            StackTraceElement callerFrame= new Throwable().fillInStackTrace().getStackTrace()[1];
            printWithLocation(Log.DEBUG, callerFrame, describeObjects(objs));
        }
    }
    public static void logInfo(Object...objs) {
        if (debugEnabled) {
            // Index 1 is the direct caller, as in logVerbose.
            StackTraceElement callerFrame= new Throwable().fillInStackTrace().getStackTrace()[1];
            printWithLocation(Log.INFO, callerFrame, describeObjects(objs));
        }
    }
    /**
     * Separates the values with commas and ends each one with a newline, so ("a", 5) gives "a", a
     * newline, ",5" and a newline; an empty argument list gives an empty string.
     */
    protected static String describeObjects(Object...objs) {
        StringBuilder sb=new StringBuilder();
        for (Object o: objs) {
            if (sb.length()>0) sb.append(",");
            // A null element is written as the word null, and the specific types are tested before
            // falling back to toString.
            if (o==null) { sb.append("null"); }
            else if (o instanceof Class) { sb.append(describeClass((Class)o)); }
            else if (o instanceof Intent) { sb.append(describeIntent((Intent)o)); }
            else if (o instanceof Bundle) { sb.append(describeBundle((Bundle)o)); }
            else if (o instanceof Uri) { sb.append(describeUri((Uri)o)); }
            else { sb.append(o.toString()); }
            sb.append("\n");
        }
        return sb.toString();
    }
    private static String describeClass(Class<?> clazz) {
        // Gives the simple name, followed by the superclass's simple name when there is one;
        // ArrayList gives "ArrayList>>AbstractList", while Object and interfaces show only their
        // own name.
        return clazz==null
                ?"null_Class<?>": clazz.getSimpleName()+(clazz.getSuperclass()!=null ? ">>"+clazz.getSuperclass().getSimpleName() : "");
    }
    private static String describeIntent(Intent intent) {
        if (intent == null) { return "null_Intent"; }

        StringBuffer sb = new StringBuffer();
        // Each attribute gets its own line only when it is present, so an intent that has only an
        // action produces a single "Action => ..." line.
        sb.append(intent.getAction()!= null ? "Action => "+intent.getAction().toString()+"\n" : "");
        sb.append(intent.getData()!= null ? "Data => "+intent.getData().toString()+"\n" : "");
        sb.append(intent.getCategories()!= null ? "Categories => "+intent.getCategories().toString()+"\n" : "");
        sb.append(intent.getType()!= null ? "Type => "+intent.getType().toString()+"\n" : "");
        sb.append(intent.getScheme()!= null ? "Scheme => "+intent.getScheme().toString()+"\n" : "");
        sb.append(intent.getPackage()!= null ? "Package => "+intent.getPackage().toString()+"\n" : "");
        sb.append(intent.getComponent()!= null ? "Component => "+intent.getComponent().toString()+"\n" : "");
        // Flags are shown in hex without a prefix, so 0x10000000 prints as "10000000"; a zero flag
        // set is left out.
        sb.append(intent.getFlags()!= 0 ? "Flags => "+Integer.toHexString(intent.getFlags())+"\n" : "");
        if (intent.getExtras()!= null) {
            // The extras follow the header lines, one key,type,value line per entry as produced by
            // describeBundle.
            sb.append(describeBundle(intent.getExtras()));
        }
        return sb.toString();
    }
    private static String describeBundle(Bundle bundle) {
        if (bundle == null) { return "null_Bundle"; }

        StringBuffer sb = new StringBuffer();
        // Writes one line per key in the form key,type,value; a key mapped to null prints as
        // "key,null,null".
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            String strClass = null;
            String strData = null;

            if (obj == null) {
                strClass = "null";
                strData = "null";
            } else if (obj.getClass().isArray()) {
                strClass = obj.getClass().getSimpleName();
                // Wrapped so that arrays of primitives print too; the outer brackets are dropped.
                strData = Arrays.deepToString(new Object[] { obj });
                // For an int[] {1, 2}, deepToString gives "[[1, 2]]", and cutting the first and
                // last characters leaves "[1, 2]".
                strData = strData.substring(1, strData.length() - 1);
            } else {
                strClass = obj.getClass().getSimpleName();
                strData = obj.toString();
            }
            sb.append(key + "," + strClass + "," + strData).append("\n");
        }
        return sb.toString();
    }
    private static String describeUri(Uri uri) {
        // Lists the decoded parts, then the encoded forms, with blank lines between groups and
        // each line starting with CRLF; absent parts print as "null", and a URI without a port
        // shows -1 from getPort.
        return uri==null
            ? "null_Uri"
            : new StringBuffer()
                .append("\r\n Uri => ").append(uri.toString())
                .append("\r\n Scheme => ").append((uri.getScheme() != null) ? uri.getScheme().toString() : "null")
                .append("\r\n Host => ").append(uri.getHost() != null ? uri.getHost().toString() : "null")
                .append("\r\n Port => ").append(uri.getPort())
                .append("\r\n Path => ").append(uri.getPath() != null ? uri.getPath().toString() : "null")
                .append("\r\n Query => ").append(uri.getQuery() != null ? uri.getQuery().toString() : "null")
                .append("\r\n")
                .append("\r\n Fragment => ").append(uri.getFragment() != null ? uri.getFragment().toString() : "null")
                .append("\r\n LastPathSegment => ").append(uri.getLastPathSegment() != null ? uri.getLastPathSegment().toString() : "null")
                .append("\r\n SchemeSpecificPart => ").append(uri.getSchemeSpecificPart() != null ? uri.getSchemeSpecificPart().toString() : "null")
                .append("\r\n UserInfo => ").append(uri.getUserInfo() != null ? uri.getUserInfo().toString() : "null")
                .append("\r\n PathSegments => ").append(uri.getPathSegments() != null ? uri.getPathSegments().toString() : "null")
                .append("\r\n Authority => ").append(uri.getAuthority() != null ? uri.getAuthority().toString() : "null")
                .append("\r\n")
                .append("\r\n EncodedAuthority => ").append(uri.getEncodedAuthority() != null ? uri.getEncodedAuthority().toString() : "null")
                .append("\r\n EncodedPath => ").append(uri.getEncodedPath() != null ? uri.getEncodedPath().toString() : "null")
                .append("\r\n EncodedQuery => ").append(uri.getEncodedQuery() != null ? uri.getEncodedQuery().toString() : "null")
                .append("\r\n EncodedFragment => ").append(uri.getEncodedFragment() != null ? uri.getEncodedFragment().toString() : "null")
                .append("\r\n EncodedSchemeSpecificPart => ").append(uri.getEncodedSchemeSpecificPart() != null ? uri.getEncodedSchemeSpecificPart().toString() : "null")
                .append("\r\n EncodedUserInfo => ").append(uri.getEncodedUserInfo() != null ? uri.getEncodedUserInfo().toString() : "null")
                .append("\r\n")
                .toString();
    }
}
