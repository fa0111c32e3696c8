/*
 * Loads one Processo by the number in the intent's "proc" extra and shows its first- and
 * second-instance andamentos and its partes in pager tabs. onCreate creates the three shared lists
 * and their adapters once, then starts LoadProcTask. The task fetches the record off the UI thread
 * and asks loadProcessoUnico for the full record when both andamento lists are empty. Its
 * onPostExecute refills the shared lists in place, rebuilds the tabs, and may show a message
 * chosen from the status, a view counter and the "type" extra. Refresh and reload start a new
 * task, and onStop cancels the latest one.
 */
package com.ixravel.appandroid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixravel.appandroid.adapter.AndamentoAdapter;
import com.ixravel.appandroid.adapter.ParteAdapter;
import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.DataManagerProcesso;
import com.ixravel.appandroid.util.ActivityBase;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.Andamento;
import com.ixravel.model.Parte;
import com.ixravel.model.Processo;
import com.ixravel.model.StatusProcesso;
import com.ixravel.model.app.OfficeInfo;
import com.ixravel.model.app.PrefProc;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.gson.Gson;

import jsonutil.JsonUtil;
import push.PushType;

//--------------------------------------------------------------------------
//Class Name:         ActivityProcesso
//
//Description:        Mostrar 1 processo
//
//--------------------------------------------------------------------------
public class ActivityProcesso extends ActivityBase {
    private static final String TAG = "ActivityProcesso";

    private LoadProcTask loadProcTask = null;
    private ProgressDialog dialog = null;

    /**
     * Both fields are read from intent extras in onCreate and default to empty. An empty pushType
     * means no push opened the screen, which is the case that drives the view-count messages.
     */
    private String procNumber = "";
    private String pushType = "";
    /**
     * Written by LoadProcTask.doInBackground and read later by onPostExecute and the details menu
     * item. It stays null when the number finds no record.
     */
    public Processo proc = null;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private static final String SENT_MESSAGE_SEMANAL = "sentMessageSemanal";

    /**
     * Created once in onCreate and handed to the adapters. Each load clears and refills these same
     * objects, so the adapters always point at current data.
     */
    public ArrayList<Andamento> listAndamentoPrimeiroGrau;
    public ArrayList<Andamento> listAndamentoSegundoGrau;
    public ArrayList<Parte> listParte;

    public AndamentoAdapter andamentoPrimeiroGrauAdapter;
    public AndamentoAdapter andamentoSegundoGrauAdapter;
    public ParteAdapter parteAdapter;

    /**
     * Shows at most one random weekly message for this process. It needs a stored PrefProc with
     * the same cod, a last update from an earlier week of the current year, and a lastWeekView
     * stamp that is not already in this week.
     */
    private void checkAnsiedadeSemanal()
    {
        try {
            ArrayList<PrefProc> listPrefProc = CacheProcesso.readPrefProcList(this);
            // The value stays -1 when no stored PrefProc matches this cod, and then nothing is
            // shown.
            int index = -1;
            for(int i = 0; i < listPrefProc.size(); i++)
            {
                if(listPrefProc.get(i).cod == this.proc.getCod())
                {
                    index = i;
                    break;
                }
            }
            if(index >= 0)
            {
                Calendar calWeekProc = UtilAndroid.getCurrentCalendar();
                calWeekProc.setTime(this.proc.getAtualizacaoAsDate());
                int weekOfYearProc = calWeekProc.get(Calendar.WEEK_OF_YEAR);

                Calendar calNow = UtilAndroid.getCurrentCalendar();
                int weekOfYearNow = calNow.get(Calendar.WEEK_OF_YEAR);

                // Week numbers are only compared within one calendar year. An update in week 10
                // viewed in week 12 passes, but an update from the previous December fails the
                // year test.
                if(calWeekProc.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) &&
                        weekOfYearProc < weekOfYearNow)
                {
                    // sameLastWeek is true when a weekly message was already stamped in the
                    // current week. A stamp of 0 or less counts as never shown.
                    boolean sameLastWeek = false;
                    if(listPrefProc.get(index).lastWeekView > 0)
                    {
                        Calendar calWeekLastWeekView = UtilAndroid.getCurrentCalendar();
                        calWeekLastWeekView.setTimeInMillis(listPrefProc.get(index).lastWeekView);

                        int weekOfYearLastWeekView = calWeekLastWeekView.get(Calendar.WEEK_OF_YEAR);
                        if(calWeekLastWeekView.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) &&
                                weekOfYearLastWeekView == weekOfYearNow)
                        {
                            sameLastWeek = true;
                        }
                    }

                    if(!sameLastWeek)
                    {
                        listPrefProc.get(index).lastWeekView = calNow.getTimeInMillis();

                        // nextInt(10) yields 0..9, so after the increment numMsg is 1..10 and the
                        // names run from ansiedade_semanal_1 to ansiedade_semanal_10. A missing
                        // resource gives id 0, and getString then throws into the catch below.
                        int numMsg = (new Random()).nextInt(10);
                        numMsg++;
                        int resId = this.getResources().getIdentifier("ansiedade_semanal_" + numMsg,
                                "string", this.getPackageName());
                        String msg = getString(resId);

                        UtilAndroid.msgNeutralUsuario(this, msg);
                    }
                }
            }
        } catch(Exception e) {
            // Any failure in the weekly check is only logged, so it never escapes to
            // onPostExecute.
            Log.w(TAG, "ERROR (WARNING) NON-CRITICAL ActivityProcesso.checkAnsiedadeSemanal");
            e.printStackTrace();
        }
    }

    /**
     * Fragments and titles sit in two lists that addFragment fills together, so index i in each
     * describes the same page.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    //--------------------------------------------------------------------------
    //ActivityProcesso  LoadProcTask
    //--------------------------------------------------------------------------
    public class LoadProcTask extends AsyncTask<String, Void, ResponseChecker> {
        private Activity context;
        private String procNumber;
        // Filled in the background, then copied on the UI thread into the lists the adapters show.
        private final ArrayList<Andamento> primeiroGrau = new ArrayList<>();
        private final ArrayList<Andamento> segundoGrau = new ArrayList<>();
        private final ArrayList<Parte> partes = new ArrayList<>();
        /**
         * Building a task replaces the activity's dialog field with a new progress dialog.
         * onPreExecute shows it, and onPostExecute or onStop dismisses it.
         */
        public LoadProcTask(Activity context, String procNumber) {
            this.context = context;
            this.procNumber = procNumber;
            dialog = UtilAndroid.newProgressDialog(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        public ResponseChecker doInBackground(String... params) {
            // The result starts as a failure with "NA" as its response. It becomes a success only
            // when the stored record already has andamentos, or it is replaced by the
            // loadProcessoUnico response. An empty number or a missing record leaves it failed.
            ResponseChecker responseChecker = new ResponseChecker("NA", false);

            try {
                // Reset first, so a failed lookup cannot leave a previous load's record for
                // onPostExecute.
                proc = null;
                if(!UtilAndroid.empty(procNumber))
                {
                    proc = DataManagerProcesso.getProcByNumber(procNumber);
                }
                if(proc != null)
                {
                    // Data is copied into the task's own lists, and the shared lists are only
                    // touched later on the UI thread.
                    primeiroGrau.addAll(proc.getListAndamentoPrimeiroGrau());
                    segundoGrau.addAll(proc.getListAndamentoSegundoGrau());
                    partes.addAll(proc.getListParte());

                    // With no andamento in either instance, the record is fetched again by cod.
                    // Its nonempty lists are appended after the stored ones, and its response
                    // becomes the task's result whether it succeeded or not.
                    if((proc.getListAndamentoPrimeiroGrau().size() == 0) && (proc.getListAndamentoSegundoGrau().size() == 0)) {
                        ResponseChecker responseCheckerLoadProcUnico = DataManagerProcesso.loadProcessoUnico(this.context, proc.getCod());
                        if (responseCheckerLoadProcUnico.success) {
                            // The web response is JSON parsed with Gson into a Processo. A null
                            // parse is reported and logged, the lists keep only the stored data,
                            // and the response remains successful.
                            Processo processoUnicoRecebido = new Gson().fromJson(responseCheckerLoadProcUnico.webResponse, JsonUtil.PROCESSO_TYPE);
                            if (processoUnicoRecebido == null) {
                                UtilAndroid.informUnexpectedStateToDev(null, "ERROR: loadProcessoUnico processoUnicoRecebido null");
                                Log.e(TAG, "ERROR: loadProcessoUnico processoUnicoRecebido null");
                            } else {
                                if (processoUnicoRecebido.getListAndamentoPrimeiroGrau().size() > 0) {
                                    primeiroGrau.addAll(processoUnicoRecebido.getListAndamentoPrimeiroGrau());
                                }
                                if (processoUnicoRecebido.getListAndamentoSegundoGrau().size() > 0) {
                                    segundoGrau.addAll(processoUnicoRecebido.getListAndamentoSegundoGrau());
                                }
                                if (processoUnicoRecebido.getListParte().size() > 0) {
                                    partes.addAll(processoUnicoRecebido.getListParte());
                                }

                                UtilAndroid.logDebug(TAG, "ActivityProcesso-processoUnicoRecebido: " + processoUnicoRecebido.toString());
                            }
                        }else{
                            UtilAndroid.logDebug(TAG, "ActivityProcesso-loadProcessoUnico processoUnicoRecebido NOT success: " + responseCheckerLoadProcUnico.infoText);
                        }
                        responseChecker = responseCheckerLoadProcUnico;
                    }else{
                        responseChecker.success = true;
                    }
                }else{
                    Log.w(TAG, "WARNING: proc null");
                }
            }catch(Exception e){
                UtilAndroid.handleError(e, "ActivityProcesso-LoadProcTask.doInBackground");
            }
            return responseChecker;
        }

        @Override
        public void onPostExecute(ResponseChecker responseChecker) {
            LinearLayout layoutAtualizar = (LinearLayout) context.findViewById(R.id.layoutAtualizar);
            // Dismissed first, so the dialog closes on both success and failure.
            UtilAndroid.dismissDialog(context, dialog);
            // The same list objects handed to the adapters in onCreate are cleared and refilled in
            // place rather than replaced, and the adapters are told.
            if (proc != null) {
                listAndamentoPrimeiroGrau.clear();
                listAndamentoSegundoGrau.clear();
                listParte.clear();
                listAndamentoPrimeiroGrau.addAll(primeiroGrau);
                listAndamentoSegundoGrau.addAll(segundoGrau);
                listParte.addAll(partes);
                andamentoPrimeiroGrauAdapter.notifyDataSetChanged();
                andamentoSegundoGrauAdapter.notifyDataSetChanged();
                parteAdapter.notifyDataSetChanged();
            }
            // On success the retry area is hidden, and a fresh ViewPagerAdapter is built on every
            // load.
            if (responseChecker.success) {

                layoutAtualizar.setVisibility(View.GONE);
                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                final List<Integer> listIcons = new ArrayList<Integer>();

                // Instance tabs appear only when their list has entries, and the partes tab always
                // comes last. listIcons follows the same order, so with only second-instance
                // andamentos the tabs are that instance, then partes, with icons files, then user.
                if (listAndamentoPrimeiroGrau.size() > 0) {
                    adapter.addFragment(FragmentAndamentos.newInstance(1), getString(R.string.fragment_1instancia));
                    listIcons.add(R.drawable.files);
                }
                if (listAndamentoSegundoGrau.size() > 0) {
                    adapter.addFragment(FragmentAndamentos.newInstance(2), getString(R.string.fragment_2instancia));
                    listIcons.add(R.drawable.files);
                }
                listIcons.add(R.drawable.user);
                adapter.addFragment(FragmentPartes.newInstance(), getString(R.string.fragment_partes));
                viewPager.setAdapter(adapter);

                OfficeInfo oi = DataManagerOffice.getOI();
                final int selectedColor = UtilAndroid.parseColor(oi.colorTema2);
                // Posted to run on the UI queue after the current work. setupWithViewPager
                // recreates the tabs from the adapter titles, each tab takes the icon at its
                // index, and the selected tab is tinted with the theme color.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.setupWithViewPager(viewPager);
                        for(int i = 0; i < tabLayout.getTabCount(); i++){
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            int iconId = listIcons.get(i);
                            tab.setIcon(iconId);

                            if(tabLayout.getTabAt(i).isSelected()){
                                tabLayout.getTabAt(i).getIcon().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                            }
                        }
                    }
                });

                // The base listener also moves the pager to the chosen tab. The overrides tint the
                // selected icon with the theme color and the unselected one gray. The previous
                // load's listeners go first; setupWithViewPager below adds its own again.
                tabLayout.clearOnTabSelectedListeners();
                tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        super.onTabSelected(tab);
                        Drawable drawable = tab.getIcon();
                        if (drawable != null) {
                            drawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                        }
                    }
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        super.onTabUnselected(tab);
                        Drawable drawable = tab.getIcon();
                        if (drawable != null) {
                            drawable.setColorFilter(ContextCompat.getColor(ActivityProcesso.this, R.color.grayText), PorterDuff.Mode.SRC_IN);
                        }
                    }
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        super.onTabReselected(tab);
                    }
                });
                tabLayout.setupWithViewPager(viewPager);

                // Both archived statuses only show an info message. Statuses other than these four
                // show nothing.
                StatusProcesso sp = StatusProcesso.fromId(proc.getCodStatusProcesso());
                switch(sp)
                {
                    case ARQUIVADO_APP:
                        UtilAndroid.msgInfoUsuario(context, getString(R.string.processo_arquivado_app));
                        break;
                    case ARQUIVADO_ESCRITORIO:
                        UtilAndroid.msgInfoUsuario(context, getString(R.string.processo_arquivado));
                        break;
                    case PENDENTE_APROVACAO:
                    case ATIVO:
                        // Without a push type, the stored counter for this cod is bumped and the
                        // returned count picks a message. A count of 2 runs the weekly check, 5,
                        // 10 and 15 show ansiedade1, ansiedade2 and ansiedade3, and any other
                        // count shows nothing.
                        if(UtilAndroid.empty(pushType)) {
                            int actualViews = CacheProcesso.getAndIncrementViewsProcesso(context, proc.getCod());
                            if (actualViews == 5) {
                                String msg = getString(R.string.ansiedade1);
                                UtilAndroid.msgNeutralUsuario(context, msg);
                            } else if (actualViews == 10) {
                                String msg = getString(R.string.ansiedade2);
                                UtilAndroid.msgNeutralUsuario(context, msg);
                            } else if (actualViews == 2) {
                                checkAnsiedadeSemanal();
                            } else if (actualViews == 15) {
                                String msg = getString(R.string.ansiedade3);
                                UtilAndroid.msgNeutralUsuario(context, msg);
                            }
                        }else{
                            // When a push opened the screen, the counter restarts, and only a
                            // NOVO_ANDAMENTO push adds a message.
                            CacheProcesso.resetViewsProcesso(context, proc.getCod());

                            if(pushType.equals(PushType.NOVO_ANDAMENTO.toString())) {
                                String msg = getString(R.string.novo_andamento);
                                UtilAndroid.msgInfoUsuario(context, msg);
                            }
                        }
                        break;
                }
            } else {
                // On failure the retry area stays visible. A null response shows the generic load
                // failure, NO_INTERNET shows nothing, and any other response shows the text
                // ResponseChecker builds for the user.
                layoutAtualizar.setVisibility(View.VISIBLE);
                if(responseChecker.webResponse == null) {
                    UtilAndroid.msgErrorUsuario(context, getString(R.string.falha_carregando_processo));
                }else if(responseChecker.webResponse.equals("NO_INTERNET")) {
                    // no message when offline
                } else {
                    String userMsg = responseChecker.getUserMessage(context);
                    UtilAndroid.msgWarningUsuario(context, userMsg, responseChecker);
                }
            }
        }
    }

    /**
     * Each call creates and stores a new task, so onStop cancels only the latest one.
     * THREAD_POOL_EXECUTOR runs it alongside other AsyncTasks instead of queuing it on the default
     * serial executor.
     */
    public void loadProcTaskRun(){
        loadProcTask = new LoadProcTask(this, procNumber);
        loadProcTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processo);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            procNumber = bundle.getString("proc", "");
            pushType = bundle.getString("type", "");
        }

        setTitle(procNumber);
        UtilAndroid.prepareActionBar(this, getSupportActionBar(), procNumber, true, false);

        // The lists must exist before the task starts, because onPostExecute clears and refills
        // them and then notifies these adapters.
        listAndamentoPrimeiroGrau = new ArrayList<Andamento>();
        listAndamentoSegundoGrau = new ArrayList<Andamento>();
        listParte = new ArrayList<Parte>();
        andamentoPrimeiroGrauAdapter = new AndamentoAdapter(this, listAndamentoPrimeiroGrau);
        andamentoSegundoGrauAdapter = new AndamentoAdapter(this, listAndamentoSegundoGrau);
        parteAdapter = new ParteAdapter(this, listParte);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        // Unselected tab text is gray, and selected text uses the office's second theme color, the
        // same color that tints the selected icon.
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grayBackground));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.grayText),
            UtilAndroid.parseColor(DataManagerOffice.getOI().colorTema2));

        Button buttonRefresh = (Button) findViewById(R.id.buttonAtualizar);
        buttonRefresh.setOnClickListener(new ActivityClickListener(this, 1));

        loadProcTaskRun();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reload is always offered, while the item showing the record's cod and status is added
        // only in debug builds.
        menu.add(Menu.FIRST, Menu.FIRST, 1, R.string.recarregar);
        if (UtilAndroid.isDebug()) {
            menu.add(Menu.FIRST + 1, Menu.FIRST + 1, 2, R.string.ver_detalhes);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                loadProcTaskRun();
                return true;
            case Menu.FIRST + 1:
                StatusProcesso sp = StatusProcesso.fromId(proc.getCodStatusProcesso());
                UtilAndroid.msgInfoUsuario(this, "Cod: " + proc.getCod() + "<br>Status: " + sp.getValue() + "-" + sp.name());
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        try {
            if (loadProcTask != null) {
                // cancel(true) may interrupt the background thread, and a cancelled AsyncTask
                // skips onPostExecute, so the dialog is closed here instead.
                loadProcTask.cancel(true);
            }
            if(dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            UtilAndroid.handleError(e, "ActivityProcesso-onStop");
        }
        super.onStop();
    }

    /**
     * Static bridge to the private refresh handler, which starts a new load.
     */
    public static void invokeRefreshClickListener(ActivityProcesso target,
                                                  View view) {
        target.onRefreshClick(view);
    }
    private void onRefreshClick(View view) {
        loadProcTaskRun();
    }
}
