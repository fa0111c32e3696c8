/*
 * Shows the text from the launching intent's "message" extra as centered HTML with tappable links,
 * plus an image and an OK button painted with the office's two theme colors. The "infotext" extra
 * is stored and decides what OK does: the screen always closes, and the whole app process also
 * ends when that value equals ResponseChecker.INFOTEXT_DISABLED.
 */
package com.ixravel.appandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.ixravel.appandroid.customviews.CustomRoundButton;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.util.ActivityBase;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.model.app.OfficeInfo;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

//--------------------------------------------------------------------------
//Class Name:         ActivityMessage
//
//Description:        Mostrar mensagem para usuário
//
//--------------------------------------------------------------------------
public class ActivityMessage extends ActivityBase{

    private static final String TAG = "ActivityMessage";

    private String infotext = "";

    private TextView textViewContent;

    private ProgressDialog dialog = null;

    /**
     * finish() runs in both branches. Only the disabled value adds System.exit(0), which ends the
     * process instead of returning to an earlier screen. A null infotext takes the plain branch.
     */
    public void onClickOk(View view) {
        if(infotext != null && infotext.equals(ResponseChecker.INFOTEXT_DISABLED)){
            finish();
            System.exit(0);
        }else{
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, because Android rejects them
        // once content is set. The bar is then hidden at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_message);

        String msg = "";
        this.infotext = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msg = bundle.getString("message", "");
            infotext = bundle.getString("infotext", "");
        }
        // Html.fromHtml treats raw line breaks as plain whitespace, so each one becomes a <br>
        // tag. \r is replaced before \n, so a "\r\n" pair yields two tags: "a\r\nb" shows a, an
        // empty line, then b.
        msg = msg.replace("&nbsp;", " ");
        msg = msg.replace("\r", "<br>");
        msg = msg.replace("\n", "<br>");

        textViewContent = (TextView) findViewById(R.id.textViewMessage);
        textViewContent.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        textViewContent.setClickable(true);
        // Without this movement method, link spans from Html.fromHtml are drawn but ignore taps.
        textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        textViewContent.setText(Html.fromHtml(msg));

        OfficeInfo oi = DataManagerOffice.getOI();
        CustomRoundButton btnOk = findViewById(R.id.buttonOkMessage);
        btnOk.setGradientBackground(oi.colorTema1, oi.colorTema2);
        btnOk.setOnClickListener(new ClearTextClickListener(this, 1));

        ImageView imageViewPhoto = findViewById(R.id.imageViewMessage);

        textViewContent.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        imageViewPhoto.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static entry point that runs this activity's private OK handling, which ends in onClickOk
     * with the same view.
     */
    public static void invokeOkClickListener(ActivityMessage target, View view) {
        target.okClicked(view);
    }
    private void okClicked(View view)
    {
        onClickOk(view);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context so ViewPump can intercept inflation of this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
