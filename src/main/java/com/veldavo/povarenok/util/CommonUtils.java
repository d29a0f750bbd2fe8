/*
 * Static helpers shared across screens: sending the user to login when no stored token exists,
 * hiding the keyboard, swapping the logo on the first and last day of the year, wiring a toolbar
 * for back navigation, turning a Bundle into JSON, reading text assets, scheduling one alarm
 * broadcast, choosing a weighted random key, and keeping a user record as DES-encrypted Gson JSON
 * in a file on external storage. The file helpers work in pairs. saveGlobalToken serializes the
 * record, encrypts it with a key from generateKey and writes it through writeData. getGlobalToken
 * reads it through readSavedData, decrypts it with the same key and parses it back. Many helpers
 * catch and log their own exceptions instead of throwing.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.data.SimpleUserData;
import com.veldavo.povarenok.receivers.AlarmReceiver;
import com.veldavo.povarenok.screens.LoginActivity;
import com.google.gson.Gson;
import com.splunk.mint.Mint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Общий класс с вспомогательными методами
 */
public class CommonUtils {

    /**
     * Acts only when the stored TOKEN preference is empty: it sets the login flag through Data and
     * opens LoginActivity for a result with reason LOGIN_REASON_KK, so the caller gets the outcome
     * in onActivityResult under LOGIN_REQUEST_CODE.
     */
    public static void checkToken (final Activity activity) {
        String token = Preferences.getString("TOKEN");
        if (token.isEmpty()) {
            Data.setIsLogin(Application.getContext(), true);
            Intent loginActivity = new Intent(activity, LoginActivity.class);
            loginActivity.putExtra(Constants.LOGIN_REASON, Constants.LOGIN_REASON_KK);
            activity.startActivityForResult(loginActivity, Constants.LOGIN_REQUEST_CODE);
        }
    }

    public static void closeKeyboard(Context cxt) {
        try {
            // The cast requires an Activity; any other Context throws ClassCastException, which is
            // caught and logged, so the call then does nothing.
            Activity activity = (Activity) cxt;
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With no focused view there is no window token to hide the keyboard from, so nothing
            // happens.
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public static void checkNewYear (Activity activity) {
        try {
            Calendar calendarNow = Calendar.getInstance();
            if (isNewYear(calendarNow)) {
                // Needs an ImageButton with id logo in the current layout; if the lookup or cast
                // fails, the exception is logged and the logo stays unchanged.
                ImageButton logo = (ImageButton) activity.findViewById(R.id.logo);
                logo.setImageResource(R.drawable.ic_new_year);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Builds two calendars in the current year, set to December 31 and January 1, and compares
     * only day-of-year, so the year held by calendarNow is never checked.
     */
    private static boolean isNewYear (Calendar calendarNow) {
        Calendar calendar_last_day = Calendar.getInstance();
        // Calendar months are zero-based, so 11 is December.
        calendar_last_day.set(Calendar.MONTH, 11);
        calendar_last_day.set(Calendar.DAY_OF_MONTH, 1);
        calendar_last_day.set(Calendar.DAY_OF_MONTH, 31);

        Calendar calendar_first_day = Calendar.getInstance();
        // Month 0 is January.
        calendar_first_day.set(Calendar.MONTH, 0);
        calendar_first_day.set(Calendar.DAY_OF_MONTH, 1);
        calendar_first_day.set(Calendar.DAY_OF_MONTH, 1);

        return isSameDay(calendarNow, calendar_first_day) || isSameDay(calendarNow, calendar_last_day);
    }

    private static boolean isSameDay (Calendar calendarNow, Calendar calendarCheck) {
        // Compares DAY_OF_YEAR alone, so for example January 1 of any year matches, since both
        // give day 1.
        return calendarNow.get(Calendar.DAY_OF_YEAR) == calendarCheck.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Requires views R.id.toolbar and R.id.tvToolbarTitle in the owner's layout. The built-in
     * title is blanked so only the custom label shows, and tapping either that label or the
     * navigation icon calls onBackPressed.
     */
    public static Toolbar initToolbar (final AppCompatActivity owner) {
        Toolbar toolbar = (Toolbar) owner.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(R.string.recipe_back);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onBackPressed();
            }
        });
        // Registering it as the support action bar makes getSupportActionBar and the options menu
        // use this toolbar.
        owner.setSupportActionBar(toolbar);
        return toolbar;
    }

    /**
     * Performs the same steps as initToolbar, with the same views, label, icon and back handlers.
     */
    public static Toolbar initRecipeToolbar (final AppCompatActivity owner) {
        Toolbar toolbar = (Toolbar) owner.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(R.string.recipe_back);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onBackPressed();
            }
        });
        owner.setSupportActionBar(toolbar);
        return toolbar;
    }

    public static boolean isTablet () {
        // Reads a boolean resource, so the answer comes from whichever resource qualifier set
        // matches the device configuration.
        return Application.getContext().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Converts every Bundle entry into a JSON field through wrap. An entry that put rejects is
     * logged and skipped instead of stopping the conversion, and an entry that wraps to null
     * leaves no key, because put with a null value removes the mapping.
     */
    public static JSONObject getData (Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, wrap(bundle.get(key)));
            } catch(JSONException e) {
                AppLog.appendLog(e.toString());
            }
        }
        return json;
    }

    /**
     * Turns any value into something JSONObject accepts. JSON containers, boxed primitives and
     * strings pass through, collections become JSONArray, maps become JSONObject, and other java.*
     * objects become their toString text; anything else, or a conversion that throws, gives null.
     */
    public static Object wrap(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        // JSONObject.NULL is passed through unchanged
        if (o.equals(null)) { return o; }
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o instanceof Map) {
                return new JSONObject((Map) o);
            } else if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) { }
        return null;
    }

    public static void initBugTracker (Activity activity) {
        // Network monitoring is turned off first, then a crash-reporting session is started for
        // the given activity.
        Mint.disableNetworkMonitoring();
        Mint.initAndStartSession(activity, "YOUR_MINT_API_KEY");
    }

    /**
     * Reads an asset line by line and joins the lines with one newline each, so CRLF endings
     * become LF and a final line break is dropped; the bytes a\r\nb\n come back as a\nb. Returns
     * null if opening or reading fails.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                // The separator goes before every line except the first, so no trailing newline is
                // added.
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            AppLog.error(e);
        } finally {
            // The reader is closed in finally after success or failure, and an error while closing
            // is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLog.error(e);
                }
            }
        }
        return null;
    }

    /**
     * Matches both year and day-of-year against now in the default time zone, so the same calendar
     * date in another year does not count.
     */
    public static boolean isToday (long time) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns a new list holding each rubric's name, in the input order.
     */
    public static ArrayList<String> getStringLis (ArrayList<Rubrick> cookbook) {
        ArrayList<String> array = new ArrayList<>();
        for (Rubrick r : cookbook) {
            array.add(r.name);
        }
        return array;
    }

    /**
     * Schedules a one-shot broadcast to AlarmReceiver time milliseconds from now; RTC_WAKEUP wakes
     * the device for it.
     */
    public static void postTimer (Context context, long time) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        AlarmManager alarmMgr;
        PendingIntent alarmPendingIntent;
        // The same intent and request code 0 yield a matching PendingIntent on every call, so
        // cancelling first and then setting replaces any alarm this method scheduled before.
        alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmMgr.cancel(alarmPendingIntent);
        } catch (Exception e) {
            AppLog.error(e);
        }

        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, alarmPendingIntent);
    }

    /**
     * Picks a key with probability proportional to its weight. Each key draws -ln(U)/w, an
     * exponential value with rate w, and the smallest draw wins; with weights 1 and 3 the second
     * key wins 3 times in 4. An empty map gives null, and a key of weight 0 draws infinity and is
     * never chosen.
     */
    public static <E> E getWeightedRandom (Map<E, Double> weights, Random random) {
        E result = null;
        double bestValue = Double.MAX_VALUE;

        for (E element : weights.keySet()) {
            double value = -Math.log(random.nextDouble()) / weights.get(element);

            if (value < bestValue) {
                bestValue = value;
                result = element;
            }
        }

        return result;
    }

    /**
     * Reverses saveGlobalToken: it reads the whole file, decrypts it with DES under the key from
     * generateKey, decodes UTF-8 and parses SimpleUserData. Any read, decrypt or parse failure is
     * logged and null is returned, as it also is when the file was never written.
     */
    public static SimpleUserData getGlobalToken(){
        SimpleUserData simpleUserData = null;
        try {
            final String xmlPass = "YOUR_DES_KEY";

            SecretKey mySecretKey = generateKey(xmlPass);

            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/publisher/data.txt";

            try {
                byte[] c = readSavedData(path);
                Cipher m = Cipher.getInstance("DES");
                m.init(Cipher.DECRYPT_MODE, mySecretKey);
                String decryptedMessage = new String(m.doFinal(c), "UTF-8");

                final Gson gson = new Gson();
                simpleUserData = gson.fromJson(decryptedMessage, SimpleUserData.class);
            } catch (Exception e) {
                AppLog.error(e);
            }
        } catch (NoSuchAlgorithmException|InvalidKeySpecException|InvalidKeyException|UnsupportedEncodingException e) {
            AppLog.error(e);
        }


        return simpleUserData;
    }

    public static void saveGlobalToken(SimpleUserData simpleUserData){
        // The folder is created when absent, and any old file is deleted so the new write starts
        // from nothing.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/publisher");

        if (!folder.exists())
            folder.mkdir();

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/publisher/data.txt");
        // Because the delete comes before encryption, a failure later in this method leaves no
        // file, and getGlobalToken then returns null.
        if (file.exists())
            file.delete();

        try {
            final String xmlPass = "YOUR_DES_KEY";

            SecretKey mySecretKey = generateKey(xmlPass);
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.ENCRYPT_MODE, mySecretKey);

            final Gson gson = new Gson();

            byte[] encryptedMsg = c.doFinal(gson.toJson(simpleUserData).getBytes());

            writeData(encryptedMsg, Environment.getExternalStorageDirectory().getAbsolutePath()+"/publisher/data.txt");
        } catch (NoSuchAlgorithmException|InvalidKeySpecException|InvalidKeyException|UnsupportedEncodingException|NoSuchPaddingException|BadPaddingException|IllegalBlockSizeException e) {
            AppLog.error(e);
        }
    }

    public static void writeData(byte[] data, String url){
        // Overwrites the file at the given path. Errors only print a stack trace and are not
        // passed to the caller.
        try (FileOutputStream fos = new FileOutputStream(new File(url))) {
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from the file length and makes one read call into it. An empty file gives
     * an empty buffer, because reading into a zero-length array returns 0, not -1. Errors while
     * closing are ignored.
     */
    public static byte[] readSavedData(String file) throws IOException{
        File f = new File(file);
        byte[] buffer = new byte[(int)f.length()];
        InputStream ios = null;

        try{
            ios = new FileInputStream(f);
            if (ios.read(buffer) == -1){
                throw new IOException("EOF reached while trying to read the whole file");
            }
        }finally{
            try {
                if (ios != null)
                    ios.close();
            }catch(IOException e){
            }
        }
        return buffer;
    }

    public static SecretKey generateKey(String string) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, InvalidKeyException{
        // DESKeySpec takes the first 8 bytes of the UTF-8 text and throws InvalidKeyException when
        // fewer than 8 are available.
        DESKeySpec keySpec = new DESKeySpec(string.getBytes("UTF8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);
        return key;
    }
}
