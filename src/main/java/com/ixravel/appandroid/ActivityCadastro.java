/*
 * Screen where the user types a case number into a masked field, checks it locally and registers
 * it with the server in a background task; on success it stores the case in the local cache and
 * restarts into the list screen. onCreate colours the views from the office info, wires the mask,
 * the Enter/Done key and the WhatsApp contact link, and hides the logo while the keyboard takes up
 * space. onClickCadastrar validates the number and starts LoadDataTask, which shares the
 * activity's dialog field so that onStop can cancel the task and dismiss the dialog. Debug builds
 * add a double-tap that fills in a test number and a long-press that jumps straight to the list.
 */
package com.ixravel.appandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import com.ixravel.appandroid.customviews.CustomRoundButton;
import com.ixravel.appandroid.customviews.GoEditText;
import com.ixravel.appandroid.customviews.GoEditTextListener;
import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.DataManagerProcesso;
import com.ixravel.appandroid.data.ImageOfficeInfo;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;
import com.ixravel.appandroid.util.ActivityBaseNav;
import com.ixravel.appandroid.util.Privacy;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.NumeroProcesso;
import com.ixravel.model.Processo;
import com.ixravel.model.StatusProcesso;
import com.ixravel.model.app.OfficeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityCadastro extends ActivityBaseNav {

    private static final String TAG = "ActivityCadastro";

    private GoEditText editTextNumero = null;
    private ProgressDialog dialog = null;
    private LoadDataTask loadDataTask = null;
    private boolean noback = false;

    /**
     * Clears ActivityListProcesso.updated and starts the list with NEW_TASK|CLEAR_TASK, which
     * removes this screen and the rest of the back stack, so Back cannot return here.
     */
    private void goToMainScreen() {
        Log.i(TAG, "goToMainScreen()");
        ActivityListProcesso.updated = false;

        Intent myIntent = new Intent(this, ActivityListProcesso.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
    }

    public void onClickCadastrar(View v) {
        Log.i(TAG, "onClickCadastrar()");
        // Removes only the mask's placeholder underscores and spaces and keeps '-' and '.', so
        // numero stays in the formatted shape, e.g. "1234567-89.2020.8.26.0100".
        String numero = editTextNumero.getText().toString().replace("_", "").replace(" ", "");
        Log.i(TAG, "numero: '" + numero + "'");
        if (UtilAndroid.empty(numero)) {
            alert(getString(R.string.alert_preencher_processo_vazio));
            return;
        } else {
            // A fully zeroed number is not empty, so it is caught here and gets the same
            // empty-field message.
            if (numero.equals("0000000-00.0000.0.00.0000")){
                alert(getString(R.string.alert_preencher_processo_vazio));
                return;
            }
        }
        // The checks run in order (size, year, then validaNumeroCalculo); the first failure shows
        // its own toast and returns, so each later check only sees numbers that passed the earlier
        // ones.
        NumeroProcesso numeroProcesso = new NumeroProcesso();
        numeroProcesso.setNumeroFormatted(numero);
        if (!numeroProcesso.validaSize()) {
            alert(getString(R.string.alert_preencher_processo_tamanho_invalido));
            return;
        }
        if (!numeroProcesso.validaAno()) {
            alert(getString(R.string.alert_processo_ano_invalido));
            return;
        }
        if (!numeroProcesso.validaNumeroCalculo()) {
            alert(getString(R.string.alert_processo_calculo_invalido));
            return;
        }

        //hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs the window token of the focused view; with nothing focused the
        // step is skipped.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        //call loadDataTask
        loadDataTask = new LoadDataTask(this, numeroProcesso);
        // Each submit replaces loadDataTask, so onStop cancels only the latest task; the
        // thread-pool executor runs it alongside other AsyncTasks instead of on the serial default
        // queue.
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nav_activity_cadastro);
        setNav();

        Bundle extras = getIntent().getExtras();
        // noback defaults to false when the intent has no extras; when true the toolbar shows the
        // drawer indicator instead of the Up arrow.
        this.noback = false;
        if (extras != null) {
            noback = extras.getBoolean("noback", false);
        }
        final ActionBar ab = getSupportActionBar();
        badgeToggle.setDrawerIndicatorEnabled(this.noback);
        ab.setDisplayHomeAsUpEnabled(!this.noback);
        badgeToggle.syncState();
        badgeToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation click only acts as Back while the drawer indicator is off, that
                // is when noback is false.
                if (!badgeToggle.isDrawerIndicatorEnabled())
                    onBackPressed();
            }
        });

        ImageView imageViewCadastroBackground =findViewById(R.id.imageViewCadastroBackground);
        final ImageView imageViewCadastroLogo = findViewById(R.id.imageViewCadastroLogo);

        OfficeInfo oi = DataManagerOffice.getOI();
        ImageLoader imageLoader = ImageLoader.getInstance();
        String bgUriChk = ImageOfficeInfo.getUrlImageBackground(this);

        // A configured background image URL wins; otherwise a flat left-to-right gradient is built
        // from the office's two background colours.
        if (!UtilAndroid.empty(bgUriChk)) {
            imageLoader.displayImage(bgUriChk, imageViewCadastroBackground);
        } else {
            int[] colors = new int[]{UtilAndroid.parseColor(oi.colorFundo1), UtilAndroid.parseColor(oi.colorFundo2)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gd.setCornerRadius(0f);
            imageViewCadastroBackground.setBackground(gd);
        }

        String logoChk = ImageOfficeInfo.getUrlImageLogo(this);
        if (!UtilAndroid.empty(logoChk)) {
            imageLoader.displayImage(logoChk, imageViewCadastroLogo);
        } else
            Log.e(TAG, "ERROR logoChk empty");


        CustomRoundButton customRoundButtonCadastro = findViewById(R.id.buttonCadastro);
        customRoundButtonCadastro.setGradientBackground(oi.colorBotao1, oi.colorBotao2);
        customRoundButtonCadastro.setTextColor(UtilAndroid.parseColor(oi.colorTextoBotao));
        customRoundButtonCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCadastrar(v);
            }
        });

        editTextNumero = findViewById(R.id.editTextNumero);
        // The mask has 7, 2, 4, 1, 2 and 4 digit slots, 20 digits in all, split by '-' and '.'
        // separators, matching the 20-digit length checked for the test number below.
        final MaskedTextChangedListener listener = new MaskedTextChangedListener("[0000000]{-}[00]{.}[0000]{.}[0]{.}[00]{.}[0000]", true, editTextNumero, null, null);
        editTextNumero.addTextChangedListener(listener);
        // Setting a focus listener replaces any other one, so the event is forwarded to the mask
        // listener to keep its focus handling.
        editTextNumero.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                listener.onFocusChange(view, hasFocus);
            }
        });
        editTextNumero.setHint(listener.placeholder());
        editTextNumero.addListener(new GoEditTextListener() {
            @Override
            public void onUpdate() {
                // Strips the separators, prefixes 20 zeros and cuts off modNumber.length()
                // characters, which always leaves the last 20 characters: "123" becomes 17 zeros
                // followed by "123".
                String modNumber = editTextNumero.getText().toString().replace("-", "").replace(".", "").replace(" ", "");
                String zeros = "00000000000000000000";
                zeros += modNumber;
                zeros = zeros.substring(modNumber.length());
                editTextNumero.setText(zeros);
            }
        });
        //trigger send
        editTextNumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Fires for a hardware Enter key (on its key-down only) or the IME Done action.
                // Returning false leaves the default handling in place.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i(TAG, "Enter/Done pressed");
                    // A null view is passed; onClickCadastrar does not read its argument.
                    onClickCadastrar(null);
                }
                return false;
            }
        });

        final TextView textViewDigite = findViewById(R.id.textViewDigite);
        textViewDigite.setTextColor(UtilAndroid.parseColor(oi.colorTexto));

        TextView textViewContato = findViewById(R.id.textViewContato);
        textViewContato.setTextColor(UtilAndroid.parseColor(oi.colorTexto));
        textViewContato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent waIntent = new Intent(Intent.ACTION_VIEW);
                    String numberphone = DataManagerOffice.getOI().whatsapp;
                    // The message text is already percent-encoded (%20 for the space) because it
                    // is concatenated straight into the URI.
                    String text = "Desejo%20contato";
                    waIntent.setData(Uri.parse("whatsapp://send?phone=" + numberphone + "&text=" + text));
                    // With no app registered for the whatsapp: scheme, startActivity throws
                    // ActivityNotFoundException, which turns into a toast.
                    startActivity(waIntent);
                } catch (ActivityNotFoundException e) {
                    UtilAndroid.msgToast(ActivityCadastro.this, getString(R.string.app_nao_encontrada));
                }
            }
        });
        // The contact link is shown only when the office has a WhatsApp number.
        if (UtilAndroid.empty(DataManagerOffice.getOI().whatsapp))
            textViewContato.setVisibility(View.GONE);
        else
            textViewContato.setVisibility(View.VISIBLE);

        //hide the logo while the virtual keyboard is shown
        final View activityRootView = findViewById(R.id.frameLayout_activity_cadastro);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // When the keyboard resizes the window the layout shrinks while the root view
                // keeps its height, so the difference grows; this runs on every layout pass.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // The 200 dp threshold is converted to pixels for the screen density, e.g. 600 px
                // at 3x, so small inset changes do not hide the logo.
                if (heightDiff > UtilAndroid.dpToPx(ActivityCadastro.this, 200f)) { // if more than 200 dp, it's probably a keyboard...
                    imageViewCadastroLogo.setVisibility(View.GONE);
                } else {
                    imageViewCadastroLogo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Test shortcuts are only wired in debug builds.
        if (UtilAndroid.isDebug()) {
            final GestureDetector gestureNumeroDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    OfficeInfo oInullable = DataManagerOffice.getOInullable();
                    // With no office info loaded the number falls back to "" and ends in the
                    // length warning below.
                    String numero = oInullable != null ? oInullable.processoTeste : "";
                    numero = numero.replace("-","").replace(".","").replace(" ","");
                    Log.i(TAG, "numero processo teste: '"+numero+"'");
                    // After the separators are removed the test number must be exactly 20 digits,
                    // the digit count of the mask; otherwise it is only logged.
                    if (numero.length()!=20){
                        Log.i(TAG, "WARNING numero processo teste: '"+ numero + "' INVALIDO (string!=20)");
                    } else {
                        NumeroProcesso np = new NumeroProcesso();
                        np.setNumeroWithoutFormat(numero);
                        editTextNumero.setText(numero);
                    }
                    return true;
                }
            });
            editTextNumero.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns the detector's result, so the field handles the touch itself unless
                    // the detector reports it as consumed.
                    return gestureNumeroDetector.onTouchEvent(event);
                }
            });

            customRoundButtonCadastro.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    goToMainScreen();
                    return true;
                }
            });
        }

        Privacy.privacyCheckAndStart(this);
    }

    /**
     * Inner (non-static) class: it uses the activity's dialog field, getString and goToMainScreen
     * directly.
     */
    public class LoadDataTask extends AsyncTask<String, Void, ResponseChecker> {

        private Activity context;
        public NumeroProcesso numeroProcesso;

        public LoadDataTask(Activity context, NumeroProcesso numeroProcesso) {
            this.context = context;
            this.numeroProcesso = numeroProcesso;
            // The dialog is stored in the activity's field, not in the task, so onStop can dismiss
            // it even after the task is cancelled.
            dialog = UtilAndroid.newProgressDialog(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        public ResponseChecker doInBackground(String... strings) {
            try {
                // Runs on the background thread, before the lookup and the server call.
                MyFirebaseMessagingService.checkAndSendFCMRegistrationToServer(this.context);
                // The local cache is checked first; a case that is already registered is refused
                // without contacting the server.
                Processo procBuscado = DataManagerProcesso.getProcByNumber(numeroProcesso.getNumeroFormatted());
                if (procBuscado != null){
                    return ResponseChecker.customClientDeny(getString(R.string.processo_ja_cadastrado));
                } else {
                    //so chama o server se não existe localmente
                    final ResponseChecker rc = DataManagerProcesso.sendNewProcesso(context, numeroProcesso);
                    if (rc.success){
                        //Adiciona novo localmente
                        int cod = Integer.parseInt(rc.webResponse);
                        Processo p = new Processo();
                        p.setCod(cod);
                        p.setNumeroProcesso(numeroProcesso.getNumeroFormatted(),true);
                        // A newly added case starts in the ENTRADA status until the server reports
                        // otherwise.
                        p.setCodStatusProcesso(StatusProcesso.ENTRADA.getValue());
                        CacheProcesso.addToCache(context, p);
                        // Reloads the list screen's static list from the cache so that the screen
                        // opened next includes the new case.
                        ActivityListProcesso.listProcesso = CacheProcesso.readCache(context);
                    }
                    return rc;
                }
            } catch (Exception e){
                UtilAndroid.handleError(e,"ActivityCadastro-ActivityCadastro.LoadDataTask.doInBackground");
            }
            // Reached only when an exception was caught; the error is logged and reported as a
            // generic client error.
            return ResponseChecker.clientError();
        }

        @Override
        public void onPostExecute(ResponseChecker result) {
            // The dialog is dismissed before either branch so it never stays over a toast or the
            // next screen.
            UtilAndroid.dismissDialog(context, dialog);
            if (result.success){
                goToMainScreen();
            } else {
                String omsg;
                // The two server codes INVALID and TRIBUNAL_INVALID get dedicated messages; any
                // other failure uses the result's own user message.
                if (result.webResponse.equals("INVALID"))
                    omsg = getString(R.string.processo_invalido_retorno_server);
                else if (result.webResponse.equals("TRIBUNAL_INVALID"))
                    omsg = getString(R.string.tribunal_nao_suportado_server);
                else
                    omsg = result.getUserMessage(context);
                UtilAndroid.msgWarningUsuario(context, omsg, result);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==android.R.id.home) {
            // Up goes to the parent activity declared for this screen rather than simply popping
            // the back stack.
            NavUtils.navigateUpFromSameTask(ActivityCadastro.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        try {
            // cancel(true) interrupts the background thread, and a cancelled AsyncTask skips
            // onPostExecute, so the dialog has to be dismissed here.
            if (loadDataTask!=null)
                loadDataTask.cancel(true);
            if (dialog!=null)
                dialog.dismiss();
        } catch (Exception e) {
            UtilAndroid.handleError(e,"ActivityCadastro-ActivityCadastro.onStop");
        }
        super.onStop();
    }

    /******************
     * HELPER FUNCTIONS
     ******************/

    private void alert(String msg){
        // All validation failures are shown as short toasts.
        UtilAndroid.msgToast(this, msg);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes view inflation through its interceptors
        // for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public String getOfficeNameTitle() {
        // The screen title comes from the loaded office info.
        return DataManagerOffice.getOI().officeTitle;
    }
}
