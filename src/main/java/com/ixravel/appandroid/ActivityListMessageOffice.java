/*
 * Lists the office's messages, which are loaded in the background from DataManagerMsgOffice and
 * shown through MessageOfficeAdapter. The list and the updated flag are static, so they outlive
 * any one instance. onResume loads again only when nothing has loaded yet or the screen was opened
 * from a notification. Opening a message starts ActivityViewMsgOffice, marks the message read, and
 * writes the list back to the cache and the launcher badge through updateBadges. A local
 * notification broadcast, a swipe, or the refresh menu item each force a reload through
 * forceUpdate.
 */
package com.ixravel.appandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixravel.appandroid.adapter.MessageOfficeAdapter;
import com.ixravel.appandroid.data.CacheMessageOffice;
import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;
import com.ixravel.appandroid.util.ActivityBase;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.MessageOffice;

import java.text.ParseException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ActivityListMessageOffice extends ActivityBase {

    private static final String TAG = "ActivityListMessageOffice";

    /**
     * Shared with LoadDataTask, which replaces it on each load; executeLoadDataTask, onPostExecute
     * and onStop dismiss it.
     */
    private ProgressDialog dialog = null;
    private LoadDataTask loadDataTask = null;

    private ListView listView = null;
    /**
     * Static: set to true after a successful load, and cleared by forceUpdate, by a notification
     * launch or by deleting the cache. While it is true and the screen was not opened from a
     * notification, onResume skips the load.
     */
    public static boolean updated = false;
    public MessageOfficeAdapter messageOfficeAdapter = null;
    /**
     * Static list the adapter shows. The load task and reloadCache replace it rather than edit it,
     * so loadSimpleData builds a new adapter to pick up the new object.
     */
    public static ArrayList<MessageOffice> listMessageOffice = new ArrayList<>();

    private String pushType = "";
    /**
     * Stays true for the life of an instance launched from a notification, so that instance
     * reloads on every resume.
     */
    private boolean notification = false;

    private void executeLoadDataTask() {
        // A load still running gives way to the new one, with its dialog, so onStop only has the
        // new one left to cancel.
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
            UtilAndroid.dismissDialog(this, dialog);
        }
        loadDataTask = new LoadDataTask(this);
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a fresh adapter on the current static list; it is called after every load and cache
     * read because the list object may have been replaced.
     */
    private void loadSimpleData() {
        messageOfficeAdapter = new MessageOfficeAdapter(this, listMessageOffice);
        listView.setAdapter(messageOfficeAdapter);
        messageOfficeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The extra items exist only in debug builds; their ids 1 and 2 are the ones
        // onContextItemSelected handles.
        if (v.getId() == R.id.listView) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.list_context_messageoffice, menu);
            if (UtilAndroid.isDebug()) {
                menu.add(1, 1, 1, getString(R.string.marcar_nao_lida));
                menu.add(2, 2, 2, getString(R.string.ver_detalhes));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull final MenuItem item) {
        // info.position maps the long-pressed row back to its MessageOffice. Item 1 marks it
        // unread and saves the change through updateBadges; item 2 shows its code and unread
        // state.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        @SuppressWarnings("ConstantConditions")
        final MessageOffice messageSelected = (MessageOffice) listView.getItemAtPosition(info.position);
        switch (item.getItemId()) {
            case 1:
                messageSelected.setNovo(true);
                updateBadges();
                return true;
            case 2:
                UtilAndroid.msgInfoUsuario(ActivityListMessageOffice.this, "Cod: " + messageSelected.cod + "<br>" + "Novo: " + messageSelected.isNovo());
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listmessageoffice);

        notification = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras carry strings, so only a "true" value (any case) sets notification; any other
            // value, or no extras at all, leaves it false. A notification launch clears updated so
            // that the first resume reloads.
            notification = Boolean.parseBoolean(extras.getString("notification", "false"));
            pushType = extras.getString("type", "");
        }
        if (notification) {
            updated = false;
        }

        UtilAndroid.prepareActionBar(this, getSupportActionBar(), getString(R.string.messageoffice_activity_title), true, false);

        listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        // The static list from any earlier load is shown at once; the load started in onResume
        // replaces it.
        loadSimpleData();
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final MessageOffice messageOffice = (MessageOffice) listView.getItemAtPosition(position);

                // Unread messages ask for confirmation first, because opening one marks it read;
                // read messages open directly.
                if (messageOffice.isNovo()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openMessage(messageOffice);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityListMessageOffice.this);
                    builder.setMessage(getString(R.string.confirmacao_ler_mensagem));
                    builder.setPositiveButton(R.string.yes, dialogClickListener);
                    String back = getString(R.string.back);
                    builder.setNegativeButton(back, dialogClickListener);
                    builder.create().show();
                } else {
                    openMessage(messageOffice);
                }
            }

        });

        final SwipeRefreshLayout mySwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        forceUpdate(null);
                        // The swipe spinner stops at once because the load shows its own progress
                        // dialog.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );


        // Any RECEIVED_NOTIFICATION_MESSAGE local broadcast reloads the list while the receiver is
        // registered.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forceUpdate(null);
            }
        };
        // Registering here makes the call in onResume a no-op, thanks to isReceiverRegistered,
        // until onPause unregisters the receiver.
        registerReceiver();

    }

    private void openMessage(MessageOffice messageOffice) {
        // If the date cannot be parsed, nothing opens and the message stays unread. The message is
        // marked read only after the viewer has started, and updateBadges then saves that change.
        try {
            final String descricao = getString(
                    R.string.descricao_completa_messageoffice,
                    UtilAndroid.getDateFormatWithTimeNoTZNoSec().format(messageOffice.getDateAsDate()),
                    messageOffice.message);
            Intent intent = new Intent(ActivityListMessageOffice.this, ActivityViewMsgOffice.class);
            intent.putExtra("message", descricao);
            intent.putExtra("messagecod", messageOffice.cod);
            startActivity(intent);
            messageOffice.setNovo(false);
            updateBadges();
        } catch (ParseException e) {
            UtilAndroid.handleError(e, "date ParseException ActivityListMessageOffice listView.onItemClick");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item appears only in internal builds, and delete-all only in debug builds as well;
        // ids 1 to 3 match the cases in onOptionsItemSelected.
        if (UtilAndroid.isInterno()) {
            menu.add(1, 1, 1, R.string.atualizar);
            menu.add(2, 2, 2, R.string.recarregar_cache);
            if (UtilAndroid.isDebug()) {
                menu.add(3, 3, 3, R.string.excluir_tudo);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case 1:
                forceUpdate(null);
                return true;
            case 2:
                reloadCache();
                return true;
            case 3:
                // Clears the stored cache, shows whatever reloadCache then reads, and marks the
                // list stale so the next resume loads again.
                try {
                    CacheMessageOffice.clearCache(this);
                    reloadCache();
                    updated = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows cached messages without a network load; on an error, the list currently shown stays.
     */
    private void reloadCache() {
        try {
            DataManagerMsgOffice.messagesOffice = CacheMessageOffice.readCache(this);
            listMessageOffice = DataManagerMsgOffice.getMessagesOffice();
            loadSimpleData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;

    @Override
    protected void onPause() {
        // Unregistering on pause means broadcasts that arrive while the screen is hidden are
        // missed; the reload decision in onResume covers that gap.
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            isReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        startLoad();

    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(MyFirebaseMessagingService.RECEIVED_NOTIFICATION_MESSAGE));
            isReceiverRegistered = true;
        }
    }

    /**
     * For example, after a successful load updated is true and notification false, so returning to
     * the screen skips the load; an instance opened from a notification reloads on every resume.
     */
    private void startLoad() {
        if (updated == false || notification == true) {
            executeLoadDataTask();
        }
    }

    /**
     * Callers here pass null; the view is not read.
     */
    public void forceUpdate(View view) {
        updated = false;
        startLoad();
    }

    @Override
    public void onStop() {
        try {
            if (loadDataTask != null) {
                // Cancelling keeps onPostExecute from touching a stopped screen, since a cancelled
                // AsyncTask calls onCancelled instead.
                loadDataTask.cancel(true);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            UtilAndroid.handleError(e, TAG + "-" + "onStop");
        }
        super.onStop();
    }
    
    public class LoadDataTask extends AsyncTask<String, Void, ResponseChecker> {

        private Activity context = null;

        public LoadDataTask(Activity context) {
            this.context = context;
            // Stored in the activity's field so onStop can dismiss it. Each load replaces the
            // previous reference, after executeLoadDataTask dismissed it.
            dialog = UtilAndroid.newProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        public ResponseChecker doInBackground(String... params) {
            try {
                // Runs off the UI thread and replaces the static list even when the response
                // reports failure, so onPostExecute shows whatever DataManagerMsgOffice now holds.
                final ResponseChecker responseChecker = DataManagerMsgOffice.loadMessageOfficeListOrCache(context);
                ActivityListMessageOffice.listMessageOffice = DataManagerMsgOffice.getMessagesOffice();
                return responseChecker;
            } catch (Exception e) {
                UtilAndroid.handleError(e, TAG + "-" + "LoadMessageOfficeTask.doInBackground");
                return ResponseChecker.clientError();
            }
        }

        @Override
        protected void onPostExecute(final ResponseChecker result) {
            // Only success sets updated, so a failed load runs again on the next resume.
            if (result.success) {

                updated = true;
                loadSimpleData();
                UtilAndroid.dismissDialog(context, dialog);
            } else {
                UtilAndroid.dismissDialog(context, dialog);
                // The list falls back to the cache, which replaced listMessageOffice.
                loadSimpleData();
                // "NA" shows nothing, "NO_INTERNET" shows a fixed load-failure message, and any
                // other value shows the response's own user message as a warning.
                if (!result.webResponse.equals("NA")) {
                    if (!result.webResponse.equals("NO_INTERNET")) {
                        String erro = result.getUserMessage(context);
                        UtilAndroid.msgWarningUsuario(context, erro, result);
                    } else {
                        UtilAndroid.msgErrorUsuario(context, getString(R.string.falha_carregando_mensagens_office));
                    }
                }
            }
        }
    }

    private void updateBadges() {
        try {
            // Writes the edited list back to DataManagerMsgOffice and the cache, then passes the
            // unread count to ShortcutBadger. The adapter is notified even if saving fails.
            DataManagerMsgOffice.messagesOffice = listMessageOffice;

            CacheMessageOffice.saveCache(this, listMessageOffice);

            // The badge count is read after the save, so it reflects the read state just changed.
            ShortcutBadger.applyCount(this, DataManagerMsgOffice.getUnreadMessages(this));


        } catch (Exception e) {
            UtilAndroid.handleError(e, TAG + "-" + "listView.onItemClick messageOffice");
        }
        messageOfficeAdapter.notifyDataSetChanged();
    }

}
