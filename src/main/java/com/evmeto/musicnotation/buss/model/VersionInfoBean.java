/*
 * Holds a version-check response: data wraps a result flag and a VersionBean with id, title,
 * number, description, creation time, download URL and an is_force int.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class VersionInfoBean extends BaseBean {


    public VersionResult data;

    public class VersionResult {

        public boolean result;
        public VersionBean info;

    }


    public class VersionBean {

        public String id;
        public String title;
        public String no;
        public String describe;
        public long createtime;
        public String download_url;
        public int is_force;

    }


}
