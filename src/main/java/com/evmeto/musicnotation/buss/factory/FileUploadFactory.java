package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Attaches one file under the key file to the inherited mRequestParams, which create then returns.
 */
public class FileUploadFactory extends BaseFactory {

    public void setFile(File file) {
        try {
            mRequestParams.put("file", file);
        } catch (FileNotFoundException e) {
            // The exception is only printed, so setFile returns normally even when put threw.
            e.printStackTrace();
        }
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
