/*
 * Collects the user's name, email and WhatsApp number, checks them locally, asks the user to
 * confirm them, then sends them in a background task and moves on to ActivityListProcesso.
 * onCreate themes the screen from the office's OfficeInfo, prefills the fields from DeviceUtil,
 * and wires both the button and the keyboard's Enter/Done to onClickCadastrar. On confirmation,
 * SendUserdataTask saves the values locally and sends them through DataManagerOffice. If the send
 * succeeds, it sets the PREF_USERDATA_SENT flag that userDataOk reads. The progress dialog is a
 * field shared by the task, advanceActivity and onStop, so each of them can dismiss the same
 * instance.
 */
package com.ixravel.appandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.ixravel.appandroid.customviews.CustomRoundButton;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.ImageOfficeInfo;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;
import com.ixravel.appandroid.util.ActivityBaseNav;
import com.ixravel.appandroid.util.DeviceUtil;
import com.ixravel.appandroid.util.Privacy;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.app.OfficeInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityCadastroUser extends ActivityBaseNav {

    /**
     * Preference key for a boolean set to true only after DataManagerOffice.sendUserdata returned
     * true; userDataOk needs it together with the three stored values.
     */
    public static final String PREF_USERDATA_SENT = "PREFUSERDATASENT";
    private static final String TAG = "ActivityCadastroUser";

    /**
     * Created by each SendUserdataTask constructor and dismissed by advanceActivity or onStop; it
     * stays null until the user first confirms a send.
     */
    private ProgressDialog dialog = null;


    /**
     * Runs from onPostExecute whatever the send returned. CLEAR_TASK with NEW_TASK makes
     * ActivityListProcesso the only activity in a fresh task, so Back cannot return to this form.
     * The dialog is dismissed before finish so it is not left on a window being torn down.
     */
    private void advanceActivity() {
        UtilAndroid.logDebug(TAG, "SendUserdataTask.advanceActivity");
        Intent it = new Intent(ActivityCadastroUser.this, ActivityListProcesso.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        UtilAndroid.dismissDialog(this, dialog);
        startActivity(it);
        finish();
    }

    /**
     * Defaults to false, so a device that never completed a send reads as not sent.
     */
    private static boolean getUserDataSent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_USERDATA_SENT, false);
    }

    /**
     * True only when the send flag is set and all three values stored through DeviceUtil are
     * non-empty; clearing any stored value makes it false even though the flag stays true.
     */
    public static boolean userDataOk(Context context) {
        return getUserDataSent(context)
                && !UtilAndroid.empty(DeviceUtil.getNomePessoa(context))
                && !UtilAndroid.empty(DeviceUtil.getEmailPessoa(context))
                && !UtilAndroid.empty(DeviceUtil.getWhatsappPessoa(context));
    }

    private EditText editTextNome = null;
    private EditText editTextEmail = null;
    private EditText editTextWhatsapp = null;

    /**
     * Validates the trimmed inputs in the order name, email, WhatsApp, and stops at the first
     * failure with a toast. Nothing is sent here. The keyboard's Enter/Done calls this with a null
     * view, and v is never read. When every check passes, it hides the keyboard and opens a
     * confirmation dialog whose Yes starts SendUserdataTask.
     */
    public void onClickCadastrar(final View v) {
        Log.i(TAG, "onClickCadastrar()");
        final String nome = editTextNome.getText().toString().trim();
        final String email = editTextEmail.getText().toString().trim();
        final String whatsapp = editTextWhatsapp.getText().toString().trim();

        Log.i(TAG, "nome: '" + nome + "'");
        Log.i(TAG, "email: '" + email + "'");
        Log.i(TAG, "whatsapp: '" + whatsapp + "'");

        if (UtilAndroid.empty(nome)) {
            alert(getString(R.string.alert_preencher_nome_correto));
            return;
        }
        // Names of one to three characters get the same message as an empty name; for example
        // "Ana" (3) fails while "Anna" (4) passes.
        if (nome.length() < 4) {
            alert(getString(R.string.alert_preencher_nome_correto));
            return;
        }

        if (UtilAndroid.empty(email)) {
            alert(getString(R.string.alert_preencher_email_correto));
            return;
        }
        if (email.length() < 4) {
            alert(getString(R.string.alert_preencher_email_correto));
            return;
        }
        // The length check above only rejects very short input; the format check is left to
        // UtilAndroid.isEmailValid.
        if (!UtilAndroid.isEmailValid(email)) {
            alert(getString(R.string.alert_preencher_email_correto));
            return;
        }

        if (UtilAndroid.empty(whatsapp)) {
            alert(getString(R.string.alert_preencher_whatsapp_correto));
            return;
        }
        // Counts every character left after trimming, including any separators that
        // PhoneNumberFormattingTextWatcher inserted, so a formatted number counts as longer than
        // its digits alone.
        if (whatsapp.length() < 11) {
            alert(getString(R.string.alert_preencher_whatsapp_correto));
            return;
        }

        // getCurrentFocus can be null when no field holds focus, hence the check before asking for
        // its window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Yes starts the task with the validated strings captured as finals; the negative button
        // only closes the dialog and leaves the form as typed.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        new SendUserdataTask(ActivityCadastroUser.this, nome, email, whatsapp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // Echoes the three values back to the user, one per line below the confirmation prompt.
        String mensagem = getString(R.string.info_user_correct) + "\n\n"
                + nome + "\n"
                + email + "\n"
                + whatsapp + "\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensagem);
        builder.setPositiveButton(R.string.yes, dialogClickListener);
        String back = getString(R.string.back);
        builder.setNegativeButton(back, dialogClickListener);
        builder.create().show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_activity_cadastro_user);
        setNav();

        // Shows the drawer indicator instead of an Up arrow; badgeToggle is inherited from
        // ActivityBaseNav.
        final ActionBar ab = getSupportActionBar();
        badgeToggle.setDrawerIndicatorEnabled(true);
        ab.setDisplayHomeAsUpEnabled(false);
        badgeToggle.syncState();

        ImageView imageViewCadastroBackground = findViewById(R.id.imageViewCadastroBackground);
        ImageView imageViewCadastroLogo = findViewById(R.id.imageViewCadastroLogo);

        OfficeInfo oi = DataManagerOffice.getOI();

        ImageLoader imageLoader = ImageLoader.getInstance();

        // A configured background image takes priority; without one, the image view gets a
        // left-to-right gradient between the office's two background colors, with square corners.
        String officeImgBackgroud = ImageOfficeInfo.getUrlImageBackground(this);
        if (!UtilAndroid.empty(officeImgBackgroud)) {
            imageLoader.displayImage(officeImgBackgroud, imageViewCadastroBackground);
        } else {
            int startColor = UtilAndroid.parseColor(oi.colorFundo1);
            int endColor = UtilAndroid.parseColor(oi.colorFundo2);

            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{startColor, endColor}
            );
            gradient.setCornerRadius(0f);
            imageViewCadastroBackground.setBackground(gradient);
        }

        String officeLogo = ImageOfficeInfo.getUrlImageLogo(this);

        // A missing logo is only logged; the image view keeps whatever the layout gives it.
        if (!UtilAndroid.empty(officeLogo)) {
            imageLoader.displayImage(officeLogo, imageViewCadastroLogo);
        } else {
            Log.e(TAG, "ERROR logoChk empty");
        }

        final TextView textViewSaudacao = findViewById(R.id.textViewSaudacao);
        textViewSaudacao.setTextColor(UtilAndroid.parseColor(oi.colorTexto));

        TextView textViewDigite = findViewById(R.id.textViewDigite);
        textViewDigite.setTextColor(UtilAndroid.parseColor(oi.colorTexto));

        CustomRoundButton buttonCadastro = findViewById(R.id.buttonCadastro);
        buttonCadastro.setGradientBackground(oi.colorBotao1, oi.colorBotao2);
        buttonCadastro.setTextColor(UtilAndroid.parseColor(oi.colorTextoBotao));
        buttonCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCadastrar(view);
            }
        });

        editTextNome = findViewById(R.id.editTextNome);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextWhatsapp = findViewById(R.id.editTextWhatsapp);

        //noinspection ConstantConditions
        editTextNome.setText("");
        //noinspection ConstantConditions
        editTextEmail.setText("");
        //noinspection ConstantConditions
        editTextWhatsapp.setText("");

        // The watcher is attached before the prefill below, so a stored number passed to setText
        // is formatted as well as one typed by hand.
        editTextWhatsapp.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Values saved by an earlier send are put back into the fields; an empty stored value
        // leaves its field blank.
        String nome = DeviceUtil.getNomePessoa(this);
        String email = DeviceUtil.getEmailPessoa(this);
        String whatsapp = DeviceUtil.getWhatsappPessoa(this);

        if (!UtilAndroid.empty(nome)) {
            editTextNome.setText(nome);
        }

        if (!UtilAndroid.empty(email)) {
            editTextEmail.setText(email);
        }

        if (!UtilAndroid.empty(whatsapp)) {
            editTextWhatsapp.setText(whatsapp);
        }

        editTextWhatsapp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A hardware Enter arrives with a KeyEvent, on key-down and again on key-up; only the
                // key-down counts. The soft keyboard's Done arrives as IME_ACTION_DONE, possibly with
                // a null event. Returning false lets default handling continue.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i(TAG, "Enter/Done pressed");
                    // Passes null as the view, which onClickCadastrar does not read.
                    onClickCadastrar(null);
                }
                return false;
            }
        });

        // Configura visibilidade da logo ao abrir o teclado
        final View activityRootView = findViewById(R.id.frameLayout_activity_cadastro_user);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Height taken by something other than this layout, which grows when the soft
                // keyboard opens. With a root of 2000 px and this view at 1100 px, the difference
                // is 900 px. If dpToPx turns 200 into 400 px, the logo and greeting are hidden to
                // leave room for the form.
                int heightDiff =
                        activityRootView.getRootView().getHeight()
                                - activityRootView.getHeight();
                if (heightDiff > UtilAndroid.dpToPx(ActivityCadastroUser.this, 200)) {
                    imageViewCadastroLogo.setVisibility(View.GONE);
                    textViewSaudacao.setVisibility(View.GONE);
                } else {
                    imageViewCadastroLogo.setVisibility(View.VISIBLE);
                    textViewSaudacao.setVisibility(View.VISIBLE);
                }
            }
        });

        // Debug builds fill only the fields that are still empty with sample values; prefilled
        // values are kept.
        if (UtilAndroid.isDebug()) {
            if (UtilAndroid.empty(editTextNome.getText().toString())) {
                editTextNome.setText("Test");
            }
            if (UtilAndroid.empty(editTextEmail.getText().toString())) {
                editTextEmail.setText("a@a.com");
            }
            if (UtilAndroid.empty(editTextWhatsapp.getText().toString())) {
                editTextWhatsapp.setText("0000000000");
            }
        }

        Privacy.privacyCheckAndStart(this);
    }

    @Override
    public void onStop() {
        // Dismissing here keeps the progress dialog from outliving the visible activity; a failure
        // is reported rather than thrown so that super.onStop still runs.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            UtilAndroid.handleError(e, TAG + "-" + "ActivityCadastroUser.onStop");
        }
        super.onStop();
    }

    private void alert(String msg) {
        UtilAndroid.msgToast(this, msg);
    }

    // region [cadastrar task]

    public class SendUserdataTask extends AsyncTask<String, Void, Boolean> {

        private Activity context = null;
        private String nomePessoa = null;
        private String emailPessoa = null;
        private String whatsappPessoa = null;

        /**
         * Creating the task replaces the activity's dialog field with a new progress dialog; the
         * dialog is shown only in onPreExecute, on the UI thread.
         */
        public SendUserdataTask(Activity context, String nomePessoa, String emailPessoa, String whatsappPessoa) {
            this.context = context;
            this.nomePessoa = nomePessoa;
            this.emailPessoa = emailPessoa;
            this.whatsappPessoa = whatsappPessoa;
            dialog = UtilAndroid.newProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                DeviceUtil.saveNomeEmailWhatsapp(context, nomePessoa, emailPessoa, whatsappPessoa);
                MyFirebaseMessagingService.checkAndSendFCMRegistrationToServer(context);
                final boolean result = DataManagerOffice.sendUserdata(context, nomePessoa, emailPessoa, whatsappPessoa);
                if (result) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_USERDATA_SENT, true);
                    editor.commit();
                }
                return result;
            } catch (Exception e) {
                UtilAndroid.handleError(e, TAG + "-" + "ActivityCadastroUser.SendUserdataTask.doInBackground");
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            advanceActivity();
        }

    }

    // endregion [cadastrar task]

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public String getOfficeNameTitle() {
        // The title comes from the OfficeInfo held by DataManagerOffice.
        return DataManagerOffice.getOI().officeTitle;
    }

}
