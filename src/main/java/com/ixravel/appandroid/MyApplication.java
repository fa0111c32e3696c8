/*
 * Sets up process-wide services when the app process starts. Crash reporting is configured in
 * attachBaseContext, which Android calls before onCreate, so it is in place for the rest of
 * startup. The ACRA setup uses a JSON report format, a dialog with a send button, and a mail
 * sender that attaches the report as a file. Their texts come from string resources, which is why
 * the base context has to be attached first. onCreate then records the singleton, installs a
 * default font through ViewPump, and initialises the shared image loader with memory and disk
 * caching.
 */
package com.ixravel.appandroid;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.github.inflationx.viewpump.ViewPump;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfiguration;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.config.MailSenderConfiguration;
import org.acra.config.MailSenderConfigurationBuilder;
import org.acra.data.StringFormat;

public class MyApplication extends MultiDexApplication {

    private static MyApplication sInstance;

    @Override
    public void attachBaseContext( Context base ) {
        try {
            // This must come first, because the getString calls below need the base context to be
            // attached.
            super.attachBaseContext( base );
            final CoreConfigurationBuilder coreBuilder = new CoreConfigurationBuilder();
            coreBuilder.withBuildConfigClass( BuildConfig.class );
            coreBuilder.withReportFormat( StringFormat.JSON );

            DialogConfiguration dialog = new DialogConfigurationBuilder()
                    .withText( getString( R.string.text_problema ) )
                    .withEnabled( true )
                    .withTitle( getString( R.string.title_error_dialog ) )
                    .withPositiveButtonText( getString( R.string.botao_enviar_tela_error ) )
                    .build();

            MailSenderConfiguration mailSender = new MailSenderConfigurationBuilder()
                    .withMailTo( "support@app.example" )
                    .withEnabled( true )
                    .withReportAsFile( true )
                    .withReportFileName( getString( R.string.file_name_relatorio_error ) )
                    .build();

            // Both configurations are stored on the core builder before ACRA builds it below.
            coreBuilder.withPluginConfigurations( dialog, mailSender );

            // The following line triggers the initialization of ACRA
            ACRA.init( this, coreBuilder, true );

            System.out.println("application initialized ACRA");
        } catch ( Throwable thrown ) {
            // rethrow lets a checked throwable escape this override without being wrapped. The
            // throw keyword here only satisfies Java's flow analysis, because rethrow itself
            // always throws.
            throw rethrow( thrown );
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the other setup, so getInstance returns this object from here on. It
        // stays null until onCreate runs.
        sInstance = this;

        ViewPump.Builder pumpBuilder = ViewPump.builder();
        // Views inflated through ViewPump get this default font unless their fontPath attribute
        // names another one.
        CalligraphyInterceptor intercepter = new CalligraphyInterceptor(
                new CalligraphyConfig.Builder().setDefaultFontPath( "fonts/roboto_regular.ttf" )
                        .setFontAttrId(R.attr.fontPath).build() );
        pumpBuilder.addInterceptor(intercepter);
        ViewPump.init(pumpBuilder.build());

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        DisplayImageOptions displayOptions = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.defaultDisplayImageOptions(displayOptions);
        ImageLoaderConfiguration imageLoadConfiguration = configBuilder.build();

        // ImageLoader is a process-wide singleton, so it is initialised once here and later
        // getInstance calls reuse this configuration.
        ImageLoader.getInstance().init(imageLoadConfiguration);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static MyApplication getInstance(){
        return sInstance;
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original throwable is thrown as it is.
        throw (T) thrown;
    }
}
