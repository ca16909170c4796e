/*
 * Global switches and logging helpers for the UAF client. The boolean flags gate conformance
 * checks, facet checks and log output in the classes that read them. The flags that are not final
 * can be changed at run time, and the change applies to the next check that reads them. writeln
 * sends a titled message to logcat and, when OUTPUT_CONFORMANCE_TEXT is set, also appends it with
 * a timestamp to a text file. showBytes formats byte arrays as hex rows of sixteen.
 */
package com.gt.fido.uafv1.client;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DEBUG {
    public static final String FILE_PATH = "/sdcard/fido_conform.txt";
    public static final String ASM_AUTHREQ = "AsmAuthReq:";
    public static final String ASM_AUTHRESP = "AsmAuthResp:";
    public static final String ASM_REGREQ = "AsmRegReq:";
    public static final String ASM_REGRESP = "AsmRegResp:";
    public static final String ASM_DEREGREQ = "AsmDeregReq:";
    public static final String ASM_GETINFOREQ = "AsmGetInfoReq:";
    public static final String ASM_GETINFORESP = "AsmGetInfoResp:";
    public static final String ASM_GETREGSREQ = "AsmGetRegsReq:";
    public static final String ASM_GETREGSRESP = "AsmGetRegsResp:";
    public static final String ASM_OPENSETTINGSREQ = "AsmOpenSettingsReq:";
    public static final String ASM_OPENSETTINGSRESP = "AsmOpenSettingsResp:";
    public static final String AUTH_REQ = "AuthReq:";
    public static final String AUTH_RESP = "AuthResp:";
    public static final String REG_REQ = "RegReq:";
    public static final String REG_RESP = "RegResp:";
    public static final String DEREG_REQ = "DeregReq:";
    public static boolean DEBUG = true;
    public static boolean OUTPUT_CONFORMANCE_TEXT = false;
    public static boolean SHOW_LOG = true;
    /**
     * When false, ConformanceChecker's public checks pass everything and FacetChecker skips its
     * https rule.
     */
    public static boolean ENABLE_CONFORMITY_CHECK = true;
    /**
     * When false, FacetChecker trusts any facet as soon as the AppID string is not null.
     */
    public static boolean ENABLE_FACETID_CHECK = true;
    /**
     * Defaults to false; TestActivity sets its window title only when this is true.
     */
    public static boolean ENABLE_SHOW_TITLE;
    public static boolean ENABLE_SHOW_APPID;
    public static boolean DEREGISTER_ASM_CHECK = false;
    public static boolean ASM_RETURN = true;
    public static final boolean USE_BUILTIN_ASM = true;
    public static final boolean RELEASE_TO_OTHER = true;
    public static final boolean CLIENT_REJECT_EXTERNAL_RP = true;
    public static final boolean ASM_REJECT_EXTERNAL_CLIENT = true;
    public static final String LORVALIA_ASM_CLASS = "com.gt.fido.uafv1.asm.GTAsmActivity";

    /**
     * Uses the default time zone's local time, and the US locale keeps the digits ASCII.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Loops because one replace pass can leave a pair behind: "\n\n\n" becomes "\n\n" after the
     * first pass and "\n" after the second.
     */
    public static String removeExtraNewLine(String message) {
        while (message.contains("\n\n"))
            message = message.replace("\n\n", "\n");
        return  message;
    }

    public static String showBytes(byte buf[]) {
        return showBytes(null, 0, buf);
    }

    /**
     * Starts a new line every 16 bytes and puts "- " before the ninth byte of each row. base 1
     * prefixes each row with its row number in hex, base 2 with its byte offset, and any other
     * base with nothing. For 20 bytes with base 2, the rows begin "0000: " and "0010: ". Each byte
     * prints as two hex digits, so -1 shows as ff. An empty buffer gives str plus a newline.
     */
    public static String showBytes(String str, int base, byte[] buf) {
        if (buf == null)
            return "(null)\n";
        str = (str == null) ? "" : str;
        int len = buf.length;
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < len; i++) {
            if (i % 16 == 0) {
                sb.append("\n");
                if (base == 1)
                    sb.append(String.format("%04x: ", i / 16));
                else if (base == 2)
                    sb.append(String.format("%04x: ", i));
            } else if (i % 8 == 0) {
                sb.append("- ");
            }
            sb.append(String.format("%02x ", buf[i]));
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Null messages are dropped. Backslashes are stripped only from the file copy; logcat receives
     * msg as is, tagged with title. The file is opened in append mode and closed in finally even
     * if a write fails. An IOException is printed, not rethrown, so the logcat step still runs.
     */
    public static void writeln(String title, String msg)
    {
        if (msg == null)
            return;
        String rep = null;
        if (OUTPUT_CONFORMANCE_TEXT == true) {
            try {
                rep = msg.replace("\\","");
                BufferedWriter bw = new BufferedWriter(new FileWriter(FILE_PATH, true));
                try {
                    bw.write(getTimeStamp() + "\n");
                    bw.write(title + rep + "\n\n");
                } finally {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (DEBUG == true) {
            if (rep == null)
                rep = msg.replace("\\","");
            Log.d(title, msg);
        }
    }
}
