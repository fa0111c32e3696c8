package c6;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Receives the stages of loading one image into a view. Every callback gets the image URI and the
 * target view it was loading into.
 */
public interface a_2 {
    /**
     * é chamado quando o carregamento da imagem se inicia.
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * é chamado quando o carregamento da imagem falha.
     *
     * @param failReason Descrição do motivo da falha
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    /**
     * é chamado quando carregar e exibir uma imagem é feito.
     *
     * @param loadedImage    image bitmap carregada
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * é chamado quando a tarefa de carregamento de imagem é cancelada.
     */
    void onLoadingCancelled(String imageUri, View view);
}
