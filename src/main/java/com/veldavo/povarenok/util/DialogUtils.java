/*
 * Builds and shows the app's Android dialogs: confirmations, item menus, ingredient input forms, a
 * colour picker, a cooking timer with its alarm, and the flow that files a recipe under a "KK"
 * rubric through the server Api. Most methods build a dialog, wire its buttons to a
 * caller-supplied listener, and show it. Four methods (showRecipeSaveDialog, showNetworkBadDialog,
 * showAlarmDialog and showRequestEnterWithOldMenu) keep their dialog in the one static field, so
 * dismiss() can close it from anywhere. The other builders hold their dialog in a local variable
 * or in a fragment. Timer state lives in Data as an absolute end time that the timer and alarm
 * dialogs read and reset.
 */
package com.veldavo.povarenok.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.listener.OnCheckRecipeListener;
import com.veldavo.povarenok.listener.OnColorSelectListener;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.listener.OnMenuItemClickListener;
import com.veldavo.povarenok.listener.OnNoteMenuItemClickListener;
import com.veldavo.povarenok.listener.OnRubricCreateListener;
import com.veldavo.povarenok.listener.OnRubricsRequestListener;
import com.veldavo.povarenok.listener.OnSimpleDialogFragmentListener;
import com.veldavo.povarenok.listener.OnTimerDialogListener;
import com.veldavo.povarenok.screens.LoginActivity;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.widgets.ADialogTimerView;
import com.veldavo.povarenok.widgets.AEditIngredientsCount;
import com.veldavo.povarenok.widgets.ARippleBackground;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    /**
     * Shows a two-button network alert whose positive button runs okListener. Any dialog held in
     * the static slot is closed first, so at most one slot dialog is open at a time. Only an
     * IllegalArgumentException from that dismiss is caught here, while showNetworkBadDialog
     * catches any exception.
     */
    public static void showRecipeSaveDialog(final Context context, final DialogInterface.OnClickListener okListener) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        final String message = context.getString(R.string.network_alert);
        int button_id = R.string.network_ok;

        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setTitle(context.getString(R.string.progress_title))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(button_id, okListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Inside this callback, dialog is the parameter and not the static field, so
                    // it closes exactly this alert. Closing it still fires CLEAR_SLOT_ON_DISMISS.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog = bld.create();

        // Closing the dialog in any way (either button, back, or outside touch, since it is
        // cancelable) runs this listener, which empties the slot only if it still holds this
        // dialog.
        dialog.setOnDismissListener(CLEAR_SLOT_ON_DISMISS);

        // A failing show(), for example when the context can no longer host a window, is logged
        // instead of propagating. In that case the slot keeps the dialog that was never shown.
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Same flow as showRecipeSaveDialog, differing only in message and positive label. The earlier
     * slot dialog is closed with every exception caught and logged.
     */
    public static void showNetworkBadDialog(final Context context, final DialogInterface.OnClickListener okListener) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }

        final String message = context.getString(R.string.network_quality_alert);
        int button_id = R.string.update_yes;

        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setTitle(context.getString(R.string.progress_title))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(button_id, okListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog = bld.create();

        dialog.setOnDismissListener(CLEAR_SLOT_ON_DISMISS);

        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Delete confirmation shown through the activity's support fragment manager under
     * DialogFragment.TAG. Both button outcomes reach the caller's listener.
     */
    public static void showDeleteDialog(AppCompatActivity activity, DialogFragment.OnDialogFragmentListener listener) {
        new DialogFragment()
                .setTitle(activity.getString(R.string.delete_title))
                .setMessage(activity.getString(R.string.delete_message))
                .setPositiveButton(activity.getString(R.string.delete_ok))
                .setNegativeButton(activity.getString(R.string.delete_cancel))
                .setListener(listener)
                .show(activity.getSupportFragmentManager(), DialogFragment.TAG);
    }

    /**
     * Identical to showDeleteDialog except for the message resource.
     */
    public static void showKKDeleteDialog(AppCompatActivity activity, DialogFragment.OnDialogFragmentListener listener) {
        new DialogFragment()
                .setTitle(activity.getString(R.string.delete_title))
                .setMessage(activity.getString(R.string.delete_message_kk))
                .setPositiveButton(activity.getString(R.string.delete_ok))
                .setNegativeButton(activity.getString(R.string.delete_cancel))
                .setListener(listener)
                .show(activity.getSupportFragmentManager(), DialogFragment.TAG);
    }

    /**
     * Adapts the two-callback fragment listener to the caller's approve-only listener. Cancelling
     * calls nothing back.
     */
    public static void showClearShoppingListDialog(AppCompatActivity activity, final OnSimpleDialogFragmentListener listener) {
        DialogFragment.OnDialogFragmentListener unionListener = new DialogFragment.OnDialogFragmentListener() {
            @Override
            public void onApproved() {
                listener.onApproved();
            }

            @Override
            public void onCanceled() {

            }
        };

        new DialogFragment()
                .setTitle(activity.getString(R.string.delete_list_title))
                .setMessage(activity.getString(R.string.delete_list_message))
                .setPositiveButton(activity.getString(R.string.clear_list_btn))
                .setNegativeButton(activity.getString(R.string.delete_cancel))
                .setListener(unionListener)
                .show(activity.getSupportFragmentManager(), DialogFragment.TAG);
    }

    /**
     * Single-button informational dialog. It takes no listener, so the caller learns nothing about
     * how it was closed.
     */
    public static void showRequestErrorDialog(FragmentActivity activity) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setTitle(activity.getString(R.string.user_info_title));
        dialogFragment.setMessage(activity.getString(R.string.user_info_message_error));
        dialogFragment.setPositiveButton(activity.getString(R.string.user_info_continue));
        dialogFragment.show(activity.getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    public static void showRequestUserInfoDialog(FragmentActivity activity, String title) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setTitle(activity.getString(R.string.user_info_title));
        // The caller's title is appended after one space. For example, a resource text "Saved in"
        // and a title "Soups" give "Saved in Soups".
        dialogFragment.setMessage(activity.getString(R.string.user_info_message) + " " + title);
        dialogFragment.setPositiveButton(activity.getString(R.string.user_info_continue));
        dialogFragment.show(activity.getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * Non-cancelable, so back and outside touches are ignored and only the OK button closes it.
     */
    public static void showLimitSavedRecipes(final Activity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                .setMessage(R.string.saved_saved_error_count)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.create().show();
    }

    /**
     * The timer is stored in Data as an absolute end time in milliseconds. For example, choosing
     * 300000 at now = 1000000 stores 1300000. Reopening at 1100000 preloads the view with 1300000
     * - 1100000 = 200000 remaining.
     */
    public static void showTimerDialog(final AppCompatActivity activity) {
        final ADialogTimerView timerView = new ADialogTimerView(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(timerView);

        // Each callback reads Data at click time, not at build time, so the branch follows the
        // timer state as it is when the user presses a button.
        timerView.setOnTimerDialogListener(new OnTimerDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onPositive() {
                // With a running timer the positive button means change. A newly picked time
                // reposts the timer and overwrites the end time. With no new time the dialog just
                // closes and the old timer keeps running.
                if (Data.isTimerSet()) {
                    if (timerView.isTimeSet()) {
                        CommonUtils.postTimer(activity, timerView.getTime());
                        Data.setTimerTime(System.currentTimeMillis() + timerView.getTime());
                    }
                    dialog.dismiss();
                } else if (timerView.isTimeSet()) {
                    CommonUtils.postTimer(activity, timerView.getTime());
                    Data.setTimerTime(System.currentTimeMillis() + timerView.getTime());
                    dialog.dismiss();
                } else {
                    // With no time picked, a short toast is shown and the dialog stays open for
                    // another try.
                    Toast.makeText(activity, "Время не выбрано", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegative() {
                // Only acts while a timer is running, because the negative button is hidden
                // otherwise. Writing 0 is how the timer is marked as not set.
                if (Data.isTimerSet()) {
                    Data.setTimerTime(0);
                    dialog.dismiss();
                }
            }
        });

        // The buttons are labelled after show(), once the timer view is in the dialog. The labels
        // reflect whether a timer was running when the dialog opened.
        dialog.show();

        if (Data.isTimerSet()) {
            timerView.getBtnNegative().setText(R.string.stoped);
            timerView.getBtnPositive().setText(R.string.change);
            timerView.setTime(Data.getTimerTime() - System.currentTimeMillis());
        } else {
            timerView.getBtnNegative().setVisibility(View.GONE);
            timerView.getBtnPositive().setText(R.string.install);
        }
    }

    /**
     * The one dialog slot shared by the four slot methods and dismiss(). It holds a single dialog
     * at a time, and each writer overwrites it. Because it is static, a held dialog and the
     * context it was built with stay reachable until the slot is cleared or replaced.
     */
    static Dialog dialog;

    /**
     * Clears the slot when its dialog closes, so it doesn't point at a closed dialog, unless it
     * already holds a newer one. The parameter shadows the static field, so the field must be named
     * through the class. The alarm dialog's dismiss listener does not do this, so after an alarm
     * the field keeps the closed dialog until another method replaces it.
     */
    private static final DialogInterface.OnDismissListener CLEAR_SLOT_ON_DISMISS = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (DialogUtils.dialog == dialog) {
                DialogUtils.dialog = null;
            }
        }
    };

    /**
     * Does nothing unless Data reports a running timer. It ends by resetting the timer, so a
     * second call is a no-op until a new timer is set.
     */
    public static void showAlarmDialog(AppCompatActivity activity) {
        if (Data.isTimerSet()) {
            // With repeat -1, vibrate plays the pattern once. The first entry is the initial wait,
            // then entries alternate on and off: ten pairs of 500 ms off and 1000 ms on, 15000 ms
            // in total.
            long[] pattern = {500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000};
            final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, -1);

            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                // alert is null, using backup
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alert == null) {
                    // alert backup is null, using 2nd backup
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }
            // The player is built from whichever default sound URI was found: alarm, then
            // notification, then ringtone.
            final MediaPlayer mediaPlayer = MediaPlayer.create(activity, alert);
            // Restarting on each completion keeps the sound looping. It ends only when the dismiss
            // listener below stops and releases the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null && !mp.isPlaying()) {
                        mp.start();
                    }
                }
            });
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            View view = View.inflate(activity, R.layout.view_dialog_alert, null);
            // Stored in the static slot, so dismiss() can also close the alarm. Closing it through
            // dismiss() still stops the sound and the vibration.
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Non-cancelable: back and outside touches do nothing, so Stop or dismiss() are the
            // only ways to close it.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            view.findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the static slot when clicked, not the dialog built above. It closes
                    // whatever dialog the slot holds at that moment.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Stop, release and vibration cancel happen on any dismissal. After release the player
            // must not be used again, and this listener is the only place that ends it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _dialog) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    vibrator.cancel();
                }
            });

            final ARippleBackground background = (ARippleBackground) view.findViewById(R.id.bgRipple);
            background.startRippleAnimation();

            dialog.show();

            // The timer is cleared as soon as the alarm is shown, not when Stop is pressed.
            Data.setTimerTime(activity, 0);
        }
    }

    /**
     * Each button closes the menu before calling its listener method. The dialog is returned so
     * the caller can close it too.
     */
    public static AlertDialog showNoteMenu(final Activity activity, String productName, final OnNoteMenuItemClickListener listener) {
        View v = View.inflate(activity, R.layout.view_item_menu, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                .setTitle(productName)
                .setView(v);

        final AlertDialog alertDialog = adb.create();

        v.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onEdit();
            }
        });
        v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDelete();
            }
        });
        v.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onSearch();
            }
        });

        alertDialog.show();

        return alertDialog;
    }

    public static void showInputTextDialog(final Activity activity, final OnEventCreateListener listener) {
        showInputTextDialog(activity, null, listener);
    }

    /**
     * Edits a group of notes that share one ingredient name. Each note gets one amount row, and
     * the name field is prefilled from the first note. sum must not be empty, since sum.get(0) is
     * read both here and on save.
     */
    public static void showMultiInputTextDialog(final Activity activity, final ArrayList<Note> sum) {
        final View v = View.inflate(activity, R.layout.view_multiedittext, null);
        final List<AEditIngredientsCount> viewList = new ArrayList<>();
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.llCountList);
        for (Note note : sum) {
            AEditIngredientsCount aEditIngredientsCount = AEditIngredientsCount.get(note, activity);
            viewList.add(aEditIngredientsCount);
            ll.addView(aEditIngredientsCount);
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(v);
        final EditText etName = (EditText) v.findViewById(R.id.etName);
        Button btnNegative = (Button) v.findViewById(R.id.btnNegative);
        Button btnPositive = (Button) v.findViewById(R.id.btnPositive);
        // The first note's ingredient name seeds the shared name field.
        etName.setText(sum.get(0).getIngredient().getName());

        btnNegative.setText(R.string.cancel);
        btnPositive.setText(R.string.recipe_save);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name change is measured against the first note only, after trimming the
                // field.
                boolean isNameChanged = !etName.getText().toString().trim().equals(sum.get(0).getIngredient().getName());
                for (AEditIngredientsCount view : viewList) {
                    // Rows flagged for removal are deleted whether or not anything else changed.
                    if (view.isShouldRemove()) {
                        view.getData().delete();
                    } else {
                        // A row is rewritten if the shared name changed or its trimmed amount
                        // differs from the stored amount. For example, with the name unchanged and
                        // amounts "200" and "150" edited to "250" and "150", only the first row is
                        // saved.
                        boolean isCountChanged = !view.getAmountEt().getText().toString().trim().equals(view.getData().getIngredient().getAmount());
                        if (isNameChanged || isCountChanged) {
                            // The new Ingredient is built from the shared name field and this
                            // row's amount field, replacing the note's ingredient before save.
                            view.getData().setIngredient(new Ingredient(etName, view.getAmountEt()));
                            view.getData().save();
                        }
                    }
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null data opens an empty form labelled "add". A non-null data prefills both fields and
     * labels the button "save". In both cases the listener receives a fresh Ingredient built from
     * the two fields.
     */
    public static void showInputTextDialog(final Activity activity, Ingredient data, final OnEventCreateListener listener) {
        View v = View.inflate(activity, R.layout.view_edittext, null);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(v);
        final EditText etName = (EditText) v.findViewById(R.id.etName);
        EditText etAmount = (EditText) v.findViewById(R.id.etAmount);
        Button btnNegative = (Button) v.findViewById(R.id.btnNegative);
        Button btnPositive = (Button) v.findViewById(R.id.btnPositive);

        btnNegative.setText(R.string.cancel);
        btnPositive.setText(data != null ? R.string.recipe_save : R.string.add);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the dialog closes. The dialog closes after the
                // callback returns, even if the listener ignores the values.
                listener.onCreate(new Ingredient(etName, etAmount));
                dialog.dismiss();
            }
        });

        if (data != null) {
            etName.setText(data.getName());
            etAmount.setText(data.getAmount());
        }

        dialog.show();

        try {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one (the UI thread). The 500 ms delay gives the dialog window time to
            // appear before the keyboard is requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etName, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);

            // Places the cursor after any prefilled name so typing appends to it.
            etName.setSelection(etName.getText().length());
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Every direct child of the inflated table must be a TableRow, and every cell in it becomes a
     * colour swatch. Each swatch's tag must be a String holding an integer.
     */
    public static void showColorDialog(final Activity activity, final OnColorSelectListener listener) {
        TableLayout v = (TableLayout) View.inflate(activity, R.layout.view_select_colors, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                .setTitle(R.string.select_color)
                .setView(v)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = adb.create();

        // One shared listener serves all swatches. For example, a tag "3" calls
        // onColorSelected(3). A missing or non-numeric tag is logged, no colour is reported, and
        // the dialog still closes.
        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String tag = (String) v.getTag();
                    int number = Integer.parseInt(tag);
                    listener.onColorSelected(number);
                } catch (Exception e) {
                    AppLog.error(e);
                }
                alertDialog.dismiss();
            }
        };

        for (int i = 0; i < v.getChildCount(); i++) {
            TableRow row = (TableRow) v.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(clicker);
            }
        }
        alertDialog.show();
    }

    /**
     * Two-action menu with no title. Each button closes the menu before calling its listener
     * method.
     */
    public static void showNoteListMenu(final Activity activity, final OnMenuItemClickListener listener) {
        View v = View.inflate(activity, R.layout.view_note_list_menu, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                .setView(v);

        final AlertDialog alertDialog = adb.create();

        v.findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onReturn();
            }
        });
        v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDelete();
            }
        });

        alertDialog.show();
    }

    /**
     * Same approve-only adapter as showClearShoppingListDialog, with note-list texts.
     */
    public static void showClearShoppingNoteListDialog(AppCompatActivity activity, final OnSimpleDialogFragmentListener listener) {
        DialogFragment.OnDialogFragmentListener unionListener = new DialogFragment.OnDialogFragmentListener() {
            @Override
            public void onApproved() {
                listener.onApproved();
            }

            @Override
            public void onCanceled() {

            }
        };

        new DialogFragment()
                .setTitle(activity.getString(R.string.delete_note_list))
                .setMessage(activity.getString(R.string.delete_note_list_message))
                .setPositiveButton(activity.getString(R.string.clear_list_btn))
                .setNegativeButton(activity.getString(R.string.delete_cancel))
                .setListener(unionListener)
                .show(activity.getSupportFragmentManager(), DialogFragment.TAG);
    }

    /**
     * Creates a new rubric on the server and then adds the recipe to it, chaining createRubric
     * into addToKK with the id the server returns. The caller's listener hears only the final add
     * result.
     */
    private static void showCreateKKRubric(final Activity owner, final int recipe_id, final OnCheckRecipeListener listener) {
        final Dialog dialog = new Dialog(owner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.view_dialog_create_kk_rubric);

        LinearLayout bode = (LinearLayout) dialog.findViewById(R.id.llBody);
        // LayoutTransition exists from API 11. On older versions the body changes without
        // animation.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            LayoutTransition lt = new LayoutTransition();
            bode.setLayoutTransition(lt);
        }

        final EditText etNewRubric = (EditText) dialog.findViewById(R.id.etField);
        dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast is shown and the dialog stays open for a
                // retry.
                if (!NetworkUtils.hasInternet()) {
                    Toast.makeText(owner, R.string.network_alert, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The field text is sent as typed, without trimming.
                        Api.KK.createRubric(owner, etNewRubric.getText().toString(), new OnRubricCreateListener() {
                            @Override
                            public void onCreated(String rubric_id) {
                                Api.KK.addToKK(owner, recipe_id, rubric_id, new OnCheckRecipeListener() {
                                    @Override
                                    public void onCheck(boolean isExist) {
                                        listener.onCheck(isExist);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    // The dialog closes once the request has been started, not when it completes.
                    // An exception thrown while starting it is logged, and the dialog still
                    // closes.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // The focus request is delayed 300 ms to give the shown dialog time to lay out its field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etNewRubric.requestFocus();
            }
        }, 300);
    }

    public static void showAddToKKDialog(final Activity owner, final int recipe_id, final OnCheckRecipeListener listener) {
        // An empty token sends the user to LoginActivity with LOGIN_REQUEST_CODE and extra
        // "why"="kk" instead of showing the dialog. getString must not return null here.
        String token = Preferences.getString("TOKEN");
        if (token.isEmpty()) {
            // The login flag is set in Data before LoginActivity starts. The caller receives the
            // result through onActivityResult with LOGIN_REQUEST_CODE.
            Data.setIsLogin(owner, true);
            Intent intent = new Intent(owner, LoginActivity.class);
            intent.putExtra("why", "kk");
            owner.startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
        } else {
            final Dialog dialog = new Dialog(owner);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.view_dialog_add_to_kk);

            LinearLayout bode = (LinearLayout) dialog.findViewById(R.id.llBody);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                LayoutTransition lt = new LayoutTransition();
                bode.setLayoutTransition(lt);
            }

            final View content = dialog.findViewById(R.id.llContent);
            final View progressBar = dialog.findViewById(R.id.progress_bar);
            // The spinner is filled either immediately from the cache or later from the server
            // response. Until then the content stays hidden behind the progress bar.
            final Spinner spRubrics = (Spinner) dialog.findViewById(R.id.spRubrics);

            ArrayList<Rubrick> rubrics = Data.getRubricsClear();
            // An empty cached rubric list is fetched from the server. The progress bar stays
            // visible until showRubricsInSpinner runs; a failed fetch closes the dialog.
            if (rubrics.size() == 0) {
                Api.KK.getCookbookRubrics(new OnRubricsRequestListener() {
                    @Override
                    public void onSuccess(String result, String url) {
                        // The server response is parsed into rubrics and shown. Whether this also
                        // fills the Data cache depends on getRubricsList.
                        ArrayList<Rubrick> rubrics = Data.getRubricsList(result);
                        showRubricsInSpinner(owner, rubrics, spRubrics, content, progressBar);
                    }

                    @Override
                    public void onError(Exception e) {
                        dialog.dismiss();
                        Toast.makeText(owner, R.string.network_alert, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                showRubricsInSpinner(owner, rubrics, spRubrics, content, progressBar);
            }

            dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.hasInternet()) {
                        Toast.makeText(owner, R.string.network_alert, Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // The rubric id is looked up by spinner position in the list
                            // Data.getRubricsClear() returns at click time. That list must match
                            // the order shown in the spinner. Any exception here is logged and the
                            // dialog still closes.
                            String rubric_id = Data.getRubricsClear().get(spRubrics.getSelectedItemPosition()).id;

                            Api.KK.addToKK(owner, recipe_id, rubric_id, new OnCheckRecipeListener() {
                                @Override
                                public void onCheck(boolean isExist) {
                                    listener.onCheck(isExist);
                                }
                            });
                        } catch (Exception e) {
                            AppLog.error(e);
                        }
                        dialog.dismiss();
                    }
                }
            });

            // Opens the create-rubric dialog for the same recipe and listener, then closes this
            // one.
            dialog.findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateKKRubric(owner, recipe_id, listener);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reveals the content and hides the progress bar on the calling thread. It fills the spinner
     * with the rubric names from CommonUtils.getStringLis. It returns the input list unchanged.
     */
    private static ArrayList<Rubrick> showRubricsInSpinner(Context context, ArrayList<Rubrick> result, final Spinner spRubrics, View content, View progressbar) {
        content.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        ArrayList<String> strings = CommonUtils.getStringLis(result);
        final ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(context, R.layout.title_spinner_layout_centered, strings);
        stringArrayAdapter.setDropDownViewResource(R.layout.title_spinner_dropdown_item);

        // The adapter is posted to the main looper, so it is set on the main thread in a later
        // message even if this runs elsewhere.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                spRubrics.setAdapter(stringArrayAdapter);
            }
        });
        return result;
    }

    /**
     * Yes/no question with literal button labels. Any slot dialog is closed first through
     * dismiss().
     */
    public static void showRequestEnterWithOldMenu(final Activity activity, final DialogFragment.OnDialogFragmentListener listener) {
        dismiss();
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        // The builder keeps the last setCancelable value, so the dialog ends up cancelable.
        // Closing it by back or outside touch calls neither listener method.
        bld.setTitle(activity.getString(R.string.progress_title))
                .setCancelable(false)
                .setMessage(R.string.you_wont_enter_with_old_menu)
                .setCancelable(true)
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is told before the dialog closes. Both buttons dismiss,
                        // which clears the slot through CLEAR_SLOT_ON_DISMISS.
                        listener.onCanceled();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onApproved();
                        dialog.dismiss();
                    }
                });

        dialog = bld.create();

        dialog.setOnDismissListener(CLEAR_SLOT_ON_DISMISS);

        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Closes only the dialog held in the static slot. Dialogs kept in local variables and fragment
     * dialogs stay open. It does nothing when the slot is empty or its dialog is already hidden.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
