/*
 * Shows the client's case list, keeps it current and routes the user on launch. onCreate binds a
 * ProcessoAdapter to the static listProcesso and wires the row tap, swipe, buttons and a push
 * receiver. It then sends an unregistered user to ActivityCadastroUser, an empty list to
 * ActivityCadastro, or a pushed case to ActivityProcesso. onResume registers the receiver and
 * starts LoadDataTask whenever updated is false; onPause unregisters it. LoadDataTask fetches the
 * list or its cache off the main thread and rebinds the adapter, while ProcessoActionTask removes
 * or refreshes one case from the long-press menu and then forces a reload.
 */
package com.ixravel.appandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixravel.appandroid.adapter.ProcessoAdapter;
import com.ixravel.appandroid.customviews.CustomRoundButton;
import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.DataManagerProcesso;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;
import com.ixravel.appandroid.util.ActivityBaseNav;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.Processo;
import com.ixravel.model.app.OfficeInfo;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The main screen: the client's cases. The static list and the updated flag outlive this activity,
 * so reopening it skips the network load until something clears updated.
 */
public class ActivityListProcesso extends ActivityBaseNav {

    /**
     * Prefixes the tag in the error reports that both tasks send from doInBackground.
     */
    private static final String TAG = "ActivityListProcesso";
    /**
     * Context menu item ids; onContextItemSelected sends both to ProcessoActionTask, and
     * MENU_REMOVER sets its remove flag.
     */
    private static final int MENU_FORCAR = 1;
    private static final int MENU_REMOVER = 2;

    /**
     * Static, so rows from an earlier load show at once when the screen is recreated;
     * ProcessoActionTask replaces it with the filtered cache after a removal.
     */
    public static ArrayList<Processo> listProcesso = new ArrayList<>();
    /**
     * Set after a successful load; cleared by a push, a new case and the refresh actions.
     */
    public static boolean updated = false;

    /**
     * Holds the latest LoadDataTask's progress dialog, so onStop and the next task can dismiss it.
     */
    private ProgressDialog dialog = null;
    private ListView listView = null;
    private BroadcastReceiver receiver;
    /**
     * Guards registration, so onResume never registers the receiver twice and onPause unregisters
     * only what was registered.
     */
    private boolean isReceiverRegistered;

    /**
     * Static entry point that runs onClickNew on the activity it is given.
     */
    public static void onClickNewFromButton(ActivityListProcesso activity, View view) {
        activity.onClickNew(view);
    }

    public static void forceUpdateFromButton(ActivityListProcesso activity, View view) {
        activity.forceUpdate();
    }

    public void onClickNew(View view) {
        startActivity(new Intent(this, ActivityCadastro.class));
    }

    /**
     * ActivityProcesso gets the formatted number as "proc" and the push type as "type"; a row tap
     * passes an empty type.
     */
    private void openProcesso(String procNumber, String pushType) {
        Intent intent = new Intent(this, ActivityProcesso.class);
        intent.putExtra("proc", procNumber);
        intent.putExtra("type", pushType);
        startActivity(intent);
    }

    /**
     * Builds a new adapter on each call instead of notifying the old one, so the view follows
     * listProcesso even after it has been replaced by another ArrayList.
     */
    private void loadSimpleData() {
        listView.setAdapter(new ProcessoAdapter(this, listProcesso));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_activity_listprocesso);
        setNav();
        MyFirebaseMessagingService.prepareOnStartMainActivity(this);

        // Both default to empty, and UtilAndroid.empty treats empty as absent, so a launch without
        // push extras never opens a case directly.
        String notificationProc = "";
        String pushType = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A push forces a fresh load even after an earlier successful one.
            if (Boolean.parseBoolean(extras.getString("notification", "false"))) {
                updated = false;
            }
            notificationProc = extras.getString("proc", "");
            pushType = extras.getString("type", "");
        }

        listView = findViewById(R.id.listView);
        // The empty view shows while the adapter has no rows, for example before the first load
        // fills the list.
        listView.setEmptyView(findViewById(R.id.emptyView));
        // Binds the list as it stands before any load, so rows kept from earlier show without
        // waiting.
        loadSimpleData();
        // Lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Processo proc = (Processo) listView.getItemAtPosition(position);
                openProcesso(proc.getNumeroProcesso().getNumeroFormatted(), "");
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceUpdate();
                // The load task's progress dialog shows progress instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        OfficeInfo oi = DataManagerOffice.getOI();
        CustomRoundButton buttonNovo = findViewById(R.id.buttonNovo);
        // Office colours arrive as text; UtilAndroid.parseColor turns an unset or malformed one
        // into gray.
        buttonNovo.setGradientBackground(oi.colorBotao1, oi.colorBotao2);
        buttonNovo.setOnClickListener(new ActivityClickListener(this, 0));
        CustomRoundButton buttonAtualizar = findViewById(R.id.buttonAtualizar);
        buttonAtualizar.setGradientBackground(oi.colorBotao1, oi.colorBotao2);
        buttonAtualizar.setOnClickListener(new TypedClickListener(this, 1));

        // Reloads when the messaging service broadcasts RECEIVED_NOTIFICATION locally; it listens
        // only between onResume and onPause.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forceUpdate();
            }
        };

        // A user without sent contact data registers first; without cases, the first case.
        if (!ActivityCadastroUser.userDataOk(this)) {
            startActivity(new Intent(this, ActivityCadastroUser.class));
            // Finishing takes the list off the back stack, so Back from registration does not
            // return here.
            finish();
        } else if (listProcesso == null || listProcesso.isEmpty()) {
            Intent intent = new Intent(this, ActivityCadastro.class);
            intent.putExtra("noback", true);
            startActivity(intent);
        } else if (!UtilAndroid.empty(notificationProc)) {
            // Reached only for a registered user with cases. For example, a push with notification
            // "true" and proc set clears updated and opens that case over the list.
            openProcesso(notificationProc, pushType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                    new IntentFilter(MyFirebaseMessagingService.RECEIVED_NOTIFICATION));
            isReceiverRegistered = true;
        }
        // While updated is still true, as after a successful load, returning here shows the static
        // list without a new request.
        if (!updated) {
            new LoadDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onPause() {
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Dismissed here so the dialog is not left on a window that is leaving the screen;
        // dismissDialog ignores a null or hidden dialog.
        UtilAndroid.dismissDialog(this, dialog);
        super.onStop();
    }

    public void forceUpdate() {
        // Clearing the flag first means a later onResume also reloads unless a successful load
        // sets it again.
        updated = false;
        // Starts a load at once, whatever the flag held; the swipe, the receiver,
        // forceUpdateFromButton and ProcessoActionTask all come through here.
        new LoadDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the case list gets the two items.
        if (v.getId() == R.id.listView) {
            menu.add(0, MENU_FORCAR, 1, R.string.forcar_atualizacao);
            menu.add(0, MENU_REMOVER, 2, R.string.remover_processo);
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the long-pressed row, and the item comes from the list's adapter.
        Processo proc = (Processo) listView.getItemAtPosition(info.position);
        switch (item.getItemId()) {
            case MENU_FORCAR:
            case MENU_REMOVER:
                // One task serves both items; remove is true only for MENU_REMOVER.
                new ProcessoActionTask(this, proc, item.getItemId() == MENU_REMOVER)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
        }
        // Other ids are left to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Started on THREAD_POOL_EXECUTOR, so it runs alongside other AsyncTasks instead of queueing
     * behind them on the serial executor.
     */
    public class LoadDataTask extends AsyncTask<String, Void, ResponseChecker> {
        private final Activity context;

        public LoadDataTask(Activity context) {
            this.context = context;
            // Kept in the activity's field so onStop can dismiss it; a load still running leaves
            // its dialog to this one.
            UtilAndroid.dismissDialog(context, dialog);
            dialog = UtilAndroid.newProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before doInBackground starts. The dialog is not cancelable,
            // so only onPostExecute, onStop or a newer task closes it.
            dialog.show();
        }

        @Override
        public ResponseChecker doInBackground(String... params) {
            try {
                // Any exception becomes clientError, so onPostExecute always receives a result to
                // check.
                return DataManagerProcesso.loadProcListOrCache(context);
            } catch (Exception e) {
                UtilAndroid.handleError(e, TAG + "-LoadDataTask.doInBackground");
                return ResponseChecker.clientError();
            }
        }

        @Override
        protected void onPostExecute(ResponseChecker result) {
            UtilAndroid.dismissDialog(context, dialog);
            // Rebinds even when the load failed, so whatever listProcesso holds stays on screen.
            loadSimpleData();
            // "NA" shows nothing and "NO_INTERNET" the loading failure; the cached list stays.
            if (!result.success && !result.webResponse.equals("NA")) {
                if (result.webResponse.equals("NO_INTERNET")) {
                    UtilAndroid.msgErrorUsuario(context, getString(R.string.falha_carregando_processo));
                } else {
                    UtilAndroid.msgWarningUsuario(context, result.getUserMessage(context), result);
                }
            }
        }
    }

    /**
     * Asks the server to remove a case, or to update it at once; both reload the list after.
     */
    public class ProcessoActionTask extends AsyncTask<String, Void, ResponseChecker> {
        private final Activity context;
        private final Processo proc;
        private final boolean remove;

        public ProcessoActionTask(Activity context, Processo proc, boolean remove) {
            this.context = context;
            this.proc = proc;
            this.remove = remove;
        }

        @Override
        public ResponseChecker doInBackground(String... params) {
            try {
                if (!remove) {
                    // Refreshing only asks the server; the cache and the list are left as they
                    // are.
                    return DataManagerProcesso.requestForcar(context, proc);
                }
                ResponseChecker rc = DataManagerProcesso.removeProcesso(context, proc);
                if (rc.success) {
                    // After a confirmed removal, both the saved cache and listProcesso drop the
                    // case before the reload that follows.
                    ArrayList<Processo> cache = CacheProcesso.readCache(context);
                    // Every entry with the same cod is removed, duplicates included.
                    cache.removeIf(p -> p.getCod() == proc.getCod());
                    CacheProcesso.saveCache(context, cache);
                    listProcesso = cache;
                }
                return rc;
            } catch (Exception e) {
                UtilAndroid.handleError(e, TAG + "-ProcessoActionTask.doInBackground");
                return ResponseChecker.clientError();
            }
        }

        @Override
        protected void onPostExecute(ResponseChecker rc) {
            if (rc.success) {
                // Success shows a long toast; a failure opens the warning message with the
                // response's info text.
                UtilAndroid.msgToast(context, getString(R.string.sucesso_simples));
            } else {
                UtilAndroid.msgWarningUsuario(context, rc.getUserMessage(context), rc);
            }
            // Reloads after success and failure alike, so the list is refreshed either way.
            forceUpdate();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context, so views inflated here pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public String getOfficeNameTitle() {
        // The title comes from the office settings held by DataManagerOffice.
        return DataManagerOffice.getOI().officeTitle;
    }
}
