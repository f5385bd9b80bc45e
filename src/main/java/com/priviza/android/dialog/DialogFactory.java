package com.priviza.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.priviza.android.analytics.AnalyticsLogger;
import com.priviza.android.logging.Logger;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.MapDataAccessor;
import com.priviza.android.parse.BaseParser;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.script.VariableUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class to create alert dialogs with info provided by XML configuration.
 */
public class DialogFactory {

    public static final String KEY_PROVIDED_MESSAGE = "provided.message";

    public static interface MessageAlert {
        void show(Context context, Cursor dataCursor);
    }

    private static int dialogSpecId;

    /** A Map of dialog name (or exception class name) to DialogInfo obtained from the dialog spec XML. */
    private static Map<String, DialogInfo> dialogInfoMap;

    private static boolean shouldCheckSuperclasses;

    static class AlertCreationResult {
        AlertDialog dialog;
        DialogInfo dialogInfo;
        String message;
        String title;

        DataAccessor toDataAccessor() {
            MapDataAccessor dataAccessor = new MapDataAccessor();
            dataAccessor.put("title", title);
            dataAccessor.put("message", message);
            return dataAccessor;
        }
    }

    private static boolean shouldPrintStackTraces;

    /**
     * Tell us which resource id the dialogs spec is defined in.  Defer loading of the actual spec until it is actually needed.
     */
    public static void initialize(Context context, int dialogSpecResId, boolean deferLoad) {
        DialogFactory.dialogSpecId = dialogSpecResId;
        if (!deferLoad) {
            loadSpec(context);
        }
    }

    /**
     * Try to get the configuration XML resId of 'dialogs'.  This assumes that the package has a file res/xml/dialogs.xml
     * @return The resource id of 'dialogs' in the current package. returns 0 if not found.
     */
    private static int getDialogSpecForPackage(Context context) {
        // 0 means unset. The lookup repeats on each call while dialogs.xml cannot be found.
        if (dialogSpecId == 0) {
            dialogSpecId = context.getResources().getIdentifier("dialogs", "xml", context.getPackageName());
        }
        return dialogSpecId;
    }

    /**
     * Show a message alert, an alert that only informs the user of something.
     * @param id The id (dialog name) as given in the dialogs.xml spec.
     * @return True if the dialog was created and the method successfully called show()
     */
    public static boolean show(Context context, String id) {
        loadSpec(context);
        if (dialogInfoMap != null) {
            // An unknown id gives null info, so createDialog returns no dialog and this returns
            // false.
            DialogInfo dialogInfo = dialogInfoMap.get(id);
            AlertCreationResult alertCreationResult = DialogFactory.createDialog(context, dialogInfo, null, null);
            AlertDialog dialog = alertCreationResult.dialog;
            if (dialog != null) {
                dialog.show();
                return true;
            }
        }
        return false;
    }

    public static boolean showErrorDialog(Context context, Throwable t) {
        return showErrorDialog(context, null, t);
    }

    /**
     * Create and show an error alert defined in the dialogs.xml spec.  Tries to find the first class in the throwable's causal chain
     * that matches any of the class names defined in the spec.
     * @param dataCursor If provided, used to fill in variables in the dialog message.
     * @param t If provided, we will try to find this exception's class and then its parent's in the spec file.  Outer exceptions are considered first, then their causes.
     * @return True if the alert dialog was successfully created and the method successfully called show()
     */
    public static boolean showErrorDialog(Context context, Cursor dataCursor, Throwable t) {
        // The flag is set only by loadSpec, which runs below. It reads false until the spec has
        // loaded.
        if (t != null && shouldPrintStackTraces) {
            //print out error so that there's something in logcat if logging isn't turned on.
            t.printStackTrace();
        }
        boolean shown = false;
        loadSpec(context);
        if (dialogInfoMap != null) {
            AlertCreationResult alertCreationResult = createErrorDialog(context, dataCursor, t);
            AlertDialog dialog = alertCreationResult.dialog;
            if (dialog != null) {
                DataAccessor dataAccessor = alertCreationResult.toDataAccessor();
                // Logged only when a dialog was actually built.
                AnalyticsLogger.getInstance().logEvent("dialog.shown", dataAccessor);
                dialog.show();
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Create the alert dialog for the first throwable in the causal chain that has an entry in the spec.
     */
    private static AlertCreationResult createErrorDialog(Context context, Cursor dataCursor, Throwable t) {
        DialogInfo dialogInfo = null;
        // Outer exceptions are tried before their causes, and the first throwable with a match
        // wins.
        while (t != null) {
            Class cls = t.getClass();
            if (shouldCheckSuperclasses) {
                // Stops at the first match, or after Object, whose getSuperclass() is null. A spec
                // entry named after a base exception class therefore catches its subclasses too.
                while (cls != null && dialogInfo == null) {
                    dialogInfo = dialogInfoMap.get(cls.getName());
                    cls = cls.getSuperclass();
                }
            } else {
                dialogInfo = dialogInfoMap.get(cls.getName());
            }
            if (dialogInfo != null) {
                break;
            }
            // If nothing matches, t ends as null, dialogInfo stays null and no dialog is built.
            t = t.getCause();
        }
        // The message comes from the throwable that matched, not from the outermost one.
        // getMessage() may be null.
        return createDialog(context, dialogInfo, dataCursor, t != null ? t.getMessage() : "");
    }

    /**
     * Create a new alert dialog from the given dialog info.
     * NOTE that the alert dialog is not created if there is no dialog info or the resulting message is empty.
     */
    private static AlertCreationResult createDialog(Context context, DialogInfo dialogInfo, Cursor dataCursor, String messageFromException) {
        AlertCreationResult alertCreationResult = new AlertCreationResult();
        alertCreationResult.dialogInfo = dialogInfo;
        AlertDialog dialog = null;
        if (dialogInfo != null) {
            String message = null;
            if (!TextUtils.isEmpty(dialogInfo.message)) {
                List<String> keys = VariableUtil.getKeys(dialogInfo.message);
                if (!keys.isEmpty()) {
                    //Definitely get the real values from the key substitutions.
                    if (dataCursor != null) {
                        message = VariableUtil.replaceInString(dialogInfo.message, dataCursor);
                    }
                } else {
                    message = dialogInfo.message;
                }

                // The exception message is used only when the template names provided.message and
                // substitution left the message empty.
                if (keys.contains(KEY_PROVIDED_MESSAGE) && TextUtils.isEmpty(message)) {
                    message = messageFromException;
                }
            } else {
                message = messageFromException;
            }
            // An empty message means no dialog. show(Context, String) passes no cursor and no
            // exception message, so it only works for dialogs whose message has no placeholders.
            if (!TextUtils.isEmpty(message)) {
                alertCreationResult.message = message;
                alertCreationResult.title = dialogInfo.title;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(dialogInfo.title);
                builder.setMessage(message);
                ButtonInfo buttonInfo = dialogInfo.buttonMap.get("neutral");
                if (buttonInfo != null) {
                    builder.setNeutralButton(buttonInfo.title, newListener(buttonInfo));
                }
                buttonInfo = dialogInfo.buttonMap.get("positive");
                if (buttonInfo != null) {
                    builder.setPositiveButton(buttonInfo.title, newListener(buttonInfo));
                }
                buttonInfo = dialogInfo.buttonMap.get("negative");
                if (buttonInfo != null) {
                    builder.setNegativeButton(buttonInfo.title, newListener(buttonInfo));
                }
                // cancelableSet is true when either "cancelable" or "cancel-listener" was given.
                // With only a listener, cancelable is true.
                if (dialogInfo.cancelableSet) {
                    builder.setCancelable(dialogInfo.cancelable);
                    builder.setOnCancelListener((DialogInterface.OnCancelListener) AccessUtil.newInstance(dialogInfo.cancelListener));
                }
                dialog = builder.create();
            }
        }
        alertCreationResult.dialog = dialog;
        return alertCreationResult;
    }

    /**
     * Creates an OnClickListener for the button.
     */
    private static DialogInterface.OnClickListener newListener(ButtonInfo buttonInfo) {
        // An empty listener name gives no listener, and the button just dismisses the dialog.
        return TextUtils.isEmpty(buttonInfo.listener) ? null : (DialogInterface.OnClickListener) AccessUtil.newInstance(buttonInfo.listener);
    }

    /**
     * Load the spec file if it hasn't been loaded already.
     */
    private static void loadSpec(Context context) {
        // The spec loads only once successfully. After a failure the map stays null, so every
        // later call retries.
        if (dialogInfoMap == null) {
            int dialogSpecId = getDialogSpecForPackage(context);
            // getIdentifier returns 0 when there is no res/xml/dialogs.xml, so nothing is loaded
            // then.
            if (dialogSpecId > 0) {
                try {
                    DialogFactoryInfo dialogFactoryInfo = new DialogParser().parse(context, dialogSpecId);
                    dialogInfoMap = dialogFactoryInfo.dialogInfoMap;
                    shouldCheckSuperclasses = dialogFactoryInfo.shouldCheckSuperclasses;
                    shouldPrintStackTraces = dialogFactoryInfo.shouldPrintStackTraces;
                } catch (Throwable t) {
                    // Any Throwable is caught so that a bad spec never breaks the caller. The
                    // flags keep their previous values.
                    Logger.getGlobal().log("DialogFactory -- Cannot load spec", t);
                }
            }
        }
    }

    /**
     * Parses the spec XML.
     */
    private static class DialogParser extends BaseParser<DialogFactoryInfo> {
        @Override
        public DialogFactoryInfo parse(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
            DialogFactoryInfo dialogFactoryInfo = new DialogFactoryInfo();
            Map<String, DialogInfo> dialogInfoMap = dialogFactoryInfo.dialogInfoMap;
            // The root "dialogs" tag is handled in the same loop as its children. readDialogInfo
            // consumes each dialog through its end tag, so this loop ends at the closing root tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                switch (tag) {
                    case "dialogs":
                        // parseBoolean gives false for anything but "true" (ignoring case),
                        // including null.
                        dialogFactoryInfo.shouldCheckSuperclasses = Boolean.parseBoolean(getString(context, parser, "should-check-superclasses"));
                        String shouldPrintStackTraces = getString(context, parser,"should-print-stacktraces");
                        // Only a present attribute overrides the default of true in
                        // DialogFactoryInfo.
                        if(shouldPrintStackTraces != null){
                            dialogFactoryInfo.shouldPrintStackTraces = Boolean.parseBoolean(shouldPrintStackTraces);
                        }
                        break;

                    case "dialog":
                        DialogInfo info = readDialogInfo(context, parser);
                        // Keyed by name, and a later dialog with the same name replaces the
                        // earlier one. Error lookups need the name to be a fully qualified
                        // exception class name.
                        dialogInfoMap.put(info.name, info);
                        break;
                    default:
                        skip(parser);
                        break;
                }
            }
            return dialogFactoryInfo;
        }

        /**
         * Read the info we need to create a new dialog.
         */
        private DialogInfo readDialogInfo(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
            DialogInfo dialogInfo = new DialogInfo();
            dialogInfo.cls = parser.getAttributeValue(ns, "cls");
            dialogInfo.name = parser.getAttributeValue(ns, "name");
            dialogInfo.title = getString(context, parser,"title");
            dialogInfo.message = getString(context, parser,"message");
            String text = parser.getAttributeValue(ns, "cancelable");
            if (!TextUtils.isEmpty(text)) {
                dialogInfo.cancelableSet = true;
                dialogInfo.cancelable = Boolean.parseBoolean(text);
            }
            dialogInfo.cancelListener = parser.getAttributeValue(ns, "cancel-listener");
            if (!TextUtils.isEmpty(dialogInfo.cancelListener)) {
                if (TextUtils.isEmpty(text)) {
                    dialogInfo.cancelable = true;
                }
                dialogInfo.cancelableSet = true;
            }

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                switch (tag) {
                    case "button":
                        String type = parser.getAttributeValue(ns, "type");
                        String buttonTitle = getString(context, parser,"title");
                        String listener = parser.getAttributeValue(ns, "listener");

                        dialogInfo.addButton(type, buttonTitle, listener);
                        // Assumes the button element is empty. This consumes its END_TAG so the
                        // loop below does not stop at it.
                        parser.next();
                        break;

                    default:
                        skip(parser);
                        break;
                }
            }
            return dialogInfo;
        }

    }

    /**
     * A data holder for information about the dialog.
     */
    static class DialogInfo {
        String cls;
        String name;
        String title;
        String message;
        boolean cancelable;
        boolean cancelableSet;
        String cancelListener;

        /**
         * Keyed by button type, so a repeated type replaces the earlier button. Only "neutral",
         * "positive" and "negative" are ever read.
         */
        private final HashMap<String, ButtonInfo> buttonMap = new HashMap<>();

        public void addButton(String type, String buttonTitle, String listener) {
            buttonMap.put(type, new ButtonInfo(type, buttonTitle, listener));
        }
    }

    /**
     * Map of dialog names to dialog info needed to create dialogs, plus spec-wide settings.
     */
    protected static class DialogFactoryInfo {
        protected Map<String, DialogInfo> dialogInfoMap = new HashMap<>();
        protected boolean shouldCheckSuperclasses;
        /**
         * Defaults to true, so stack traces print unless the spec turns them off.
         */
        protected boolean shouldPrintStackTraces = true;
    }

    /**
     * A data holder for information about the different buttons possible on a dialog.
     */
    static class ButtonInfo {
        String type;
        String title;
        String listener;

        /**
         * @param type positive, negative, or neutral
         * @param listener a Java classname to be instantiated
         */
        public ButtonInfo(String type, String title, String listener) {
            this.type = type;
            this.title = title;
            this.listener = listener;
        }
    }
}
