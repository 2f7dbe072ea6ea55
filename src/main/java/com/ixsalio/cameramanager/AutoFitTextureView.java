package com.ixsalio.cameramanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The view a subclass of IxsalioActivity lays out for the camera preview; Camera2 opens the camera
 * once its surface is available.
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
