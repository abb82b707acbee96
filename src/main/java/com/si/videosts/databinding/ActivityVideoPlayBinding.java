/*
 * Looks up each control of the player layout once, by id, from the root it is given, and keeps it
 * in a final field so the activity and tests reach views through fields. A missing id leaves its
 * field null; a view of another class makes the inferred cast throw while constructing.
 */
package com.si.videosts.databinding;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.si.videosts.R;

/** The binding of activity_video_play.xml, as the data binding compiler generates it: a field per view with an id. */
public class ActivityVideoPlayBinding {
    public final TextView ivBack;
    public final TextView ivDownload;
    public final TextView ivFb;
    public final TextView ivInsta;
    public final TextView ivShare;
    public final TextView ivWhatsapp;
    public final RelativeLayout rlBanner;
    public final RecyclerView rvcatList;
    public final TextView txtTitle;
    /**
     * The player whose current address and state the tests read.
     */
    public final JZVideoPlayerStandard videoPlayer;

    /**
     * The root must be the inflated layout itself, since each lookup searches only below it.
     */
    public ActivityVideoPlayBinding(View root) {
        ivBack = root.findViewById(R.id.iv_back);
        ivDownload = root.findViewById(R.id.iv_download);
        ivFb = root.findViewById(R.id.iv_fb);
        ivInsta = root.findViewById(R.id.iv_insta);
        ivShare = root.findViewById(R.id.iv_share);
        ivWhatsapp = root.findViewById(R.id.iv_whatsapp);
        rlBanner = root.findViewById(R.id.rl_banner);
        rvcatList = root.findViewById(R.id.rvcat_list);
        txtTitle = root.findViewById(R.id.txt_title);
        videoPlayer = root.findViewById(R.id.videoPlayer);
    }
}
