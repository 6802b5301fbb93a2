/*
 * Response holder for an upload, giving the file's url and short_url.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class FileUploadBean extends BaseBean {

    public FileUpload data;

    public class FileUpload {
        public String url;
        public String short_url;
    }
}
