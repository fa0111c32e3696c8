package com.ixravel.appandroid;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.lang.reflect.Constructor;
import java.util.List;

import m7.e;
import m7.h_2;
import m7.i_2;
import m7.j_2;

import org.acra.data.StringFormat;

import x6.f_2;

/**
 * Application class that sets up crash reporting in attachBaseContext, then fonts and image
 * loading in onCreate.
 */
public class MyApplication extends MultiDexApplication {

    private static MyApplication sInstance;

    /**
     * attachBaseContext runs before onCreate, so crash reporting is already active if anything in
     * onCreate fails.
     */
    @Override
    public void attachBaseContext( Context base ) {
        try {
            // The base context must be attached first, because the getString calls below need it.
            super.attachBaseContext( base );
            final e extra = new e();
            f_2<Object>[] extraProperties = e.D;
            // Each builder field is paired with one fixed index of the class's descriptor array,
            // and that same index is used to set (c) and read (b) it; the pairs must stay matched.
            extra.p.c( extraProperties[14], BuildConfig.class );
            // Reports are formatted as JSON.
            StringFormat format = StringFormat.JSON;
            extra.z.c( extraProperties[24], format );
            m7.a_2[] configurations = new m7.a_2[2];

            h_2 dialogBuilder = new h_2();
            f_2<Object>[] dialogProperties = h_2.l;
            dialogBuilder.i.c( dialogProperties[7], getString( R.string.text_problema ) );
            dialogBuilder.b.c( dialogProperties[0], Boolean.TRUE );
            dialogBuilder.j.c( dialogProperties[8], getString( R.string.title_error_dialog ) );
            dialogBuilder.d.c( dialogProperties[2], getString( R.string.botao_enviar_tela_error ) );
            // Text is assigned just above, so this throws only if that value comes back null.
            if ( dialogBuilder.c.b( dialogProperties[1] ) == null && dialogBuilder.i.b( dialogProperties[7] ) == null ) {
                throw new IllegalStateException( "One of reportDialogClass, text must be assigned." );
            }

            // The configuration is created through its default-arguments constructor
            Constructor<m7.g_2> dialogConstructor = m7.g_2.class.getConstructor( boolean.class, Class.class,
                    String.class, String.class, String.class, String.class, int.class, String.class, String.class,
                    Integer.class, int.class, s6.f_2.class );
            // Arguments must follow the parameter order passed to getConstructor exactly, or
            // newInstance throws IllegalArgumentException. Primitive slots cannot take null, so an
            // unset Boolean becomes false and an unset Integer becomes 0.
            Object[] dialogArgs = new Object[12];
            Boolean dialogEnabled = (Boolean) dialogBuilder.b.b( dialogProperties[0] );
            dialogArgs[0] = dialogEnabled != null ? dialogEnabled.booleanValue() : false;
            dialogArgs[1] = dialogBuilder.c.b( dialogProperties[1] );
            dialogArgs[2] = dialogBuilder.d.b( dialogProperties[2] );
            dialogArgs[3] = dialogBuilder.e.b( dialogProperties[3] );
            dialogArgs[4] = dialogBuilder.f.b( dialogProperties[4] );
            dialogArgs[5] = dialogBuilder.g.b( dialogProperties[5] );
            Integer dialogNumber = (Integer) dialogBuilder.h.b( dialogProperties[6] );
            dialogArgs[6] = dialogNumber != null ? dialogNumber.intValue() : 0;
            dialogArgs[7] = dialogBuilder.i.b( dialogProperties[7] );
            dialogArgs[8] = dialogBuilder.j.b( dialogProperties[8] );
            dialogArgs[9] = dialogBuilder.k.b( dialogProperties[9] );
            dialogArgs[10] = dialogBuilder.a;
            dialogArgs[11] = null;
            m7.a_2 dialog = dialogConstructor.newInstance( dialogArgs );
            configurations[0] = dialog;

            j_2 mailBuilder = new j_2();
            f_2<Object>[] mailProperties = j_2.h;
            mailBuilder.c.c( mailProperties[1], "support@app.example" );
            mailBuilder.b.c( mailProperties[0], Boolean.TRUE );
            mailBuilder.d.c( mailProperties[2], Boolean.TRUE );
            mailBuilder.e.c( mailProperties[3], getString( R.string.file_name_relatorio_error ) );
            // mailTo is assigned just above, so this throws only if the stored value reads back
            // null.
            if ( mailBuilder.c.b( mailProperties[1] ) == null ) {
                throw new IllegalStateException( "mailTo must be assigned." );
            }

            Constructor<i_2> mailConstructor = i_2.class.getConstructor( boolean.class, String.class, boolean.class,
                    String.class, String.class, String.class, int.class, s6.f_2.class );
            // Eight arguments in constructor order; both primitive boolean slots fall back to
            // false when unset.
            Object[] mailArgs = new Object[8];
            Boolean mailEnabled = (Boolean) mailBuilder.b.b( mailProperties[0] );
            mailArgs[0] = mailEnabled != null ? mailEnabled.booleanValue() : false;
            mailArgs[1] = mailBuilder.c.b( mailProperties[1] );
            Boolean mailFlag = (Boolean) mailBuilder.d.b( mailProperties[2] );
            mailArgs[2] = mailFlag != null ? mailFlag.booleanValue() : false;
            mailArgs[3] = mailBuilder.e.b( mailProperties[3] );
            mailArgs[4] = mailBuilder.f.b( mailProperties[4] );
            mailArgs[5] = mailBuilder.g.b( mailProperties[5] );
            mailArgs[6] = mailBuilder.a;
            mailArgs[7] = null;
            m7.a_2 mailSender = mailConstructor.newInstance( mailArgs );
            configurations[1] = mailSender;

            List configurationList = j6.b_2.o( configurations );
            // Both configurations are stored on the core builder before extra.a() builds it below.
            extra.C.c( extraProperties[27], configurationList );

            y7.h_2 acraStatic = i7.a_2.a;
            // The following line triggers the initialization of ACRA
            i7.a_2.a( this, extra.a(), true );

            System.out.println("application initialized ACRA");
        } catch ( Throwable thrown ) {
            throw rethrow( thrown );
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        f6.e.a_2 pumpBuilder = f6.e.a();
        // The font path is relative to the assets folder. The interceptor must be registered
        // before any view is inflated.
        CalligraphyInterceptor intercepter = new CalligraphyInterceptor(
                new CalligraphyConfig.Builder().setDefaultFontPath( "fonts/roboto_regular.ttf" )
                        .setFontAttrId(R.attr.fontPath).build() );
        pumpBuilder.a(intercepter);
        f6.e.c(pumpBuilder.b());

        w5.c_2.a_2 optionsBuilder = new w5.c_2.a_2();
        optionsBuilder.b();
        optionsBuilder.c();
        w5.c_2 config = optionsBuilder.a();

        w5.e.a_2 ima = new w5.e.a_2(getApplicationContext());
        ima.b(config);
        w5.e imageLoadConfiguration = ima.a();

        w5.d_2.g().h(imageLoadConfiguration);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance(){
        return sInstance;
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
