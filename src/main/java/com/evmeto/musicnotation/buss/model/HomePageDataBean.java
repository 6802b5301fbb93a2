/*
 * Response holder for the home page. HomePage groups four lists. The home and sidebar lists hold
 * HomeModule entries, each with a name, two icons, a target, a position and a sort value. The
 * recommended and pop lists hold Recommended items with a title, picture, link, content and share
 * link. RecommendListBean reuses Recommended. Numeric-looking fields such as sort are strings, so
 * ordering by them needs parsing.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePageDataBean extends BaseBean {

    public HomePage data;

    public class HomePage implements Serializable {
        public ArrayList<HomeModule> home;
        public ArrayList<Recommended> recommended;
        public ArrayList<Recommended> pop;
        public ArrayList<HomeModule> sidebar;
    }

    public class Recommended implements Serializable {
        public String iid;
        public String sort;
        public String title;
        public String intro;
        public String pic;
        public String link;
        public long create_time;
        public String content;
        public String share_link;
        public String home_ban;
        public String home_pop;
    }

    public class HomeModule implements Serializable {
        public String anid;
        public String name;
        public String icon;
        public String icon_sel;
        public String target;
        public String position;
        public String sort;
    }
}
