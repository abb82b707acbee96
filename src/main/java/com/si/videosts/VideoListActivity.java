/*
 * Loads the video catalogue from the videos.json asset into a static list, shows it in a
 * RecyclerView, and opens VideoPlayActivity with the tapped index. The player relies on that index
 * matching the same position in this list.
 */
package com.si.videosts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.si.videosts.Adapter.Customadapter;
import com.si.videosts.Model.VideoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class VideoListActivity extends AppCompatActivity {
    // Shared with VideoPlayActivity, which reads and marks the same list.
    public static ArrayList<VideoModel> arrayVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // Replaced on each onCreate, so a recreated screen rebuilds from the asset and drops any
        // marks set earlier.
        arrayVideo = new ArrayList<>();
        try {
            InputStream in = getAssets().open("videos.json");
            // "\\A" matches only at the start of input, so next() returns the whole stream as one
            // token; an empty file makes next() throw, which the catch below handles.
            JSONArray videos = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                // getString throws on a missing key; entries before it stay in the list and the
                // rest are skipped.
                arrayVideo.add(new VideoModel(video.getString("title"), video.getString("url"), video.getString("image")));
            }
        } catch (Exception e) {
            // Whatever was read so far, possibly nothing, is still shown.
            Log.e("VideoListActivity", "Cannot read videos.json", e);
        }

        RecyclerView rvVideoList = findViewById(R.id.rv_video_list);
        rvVideoList.setLayoutManager(new LinearLayoutManager(this));
        rvVideoList.setAdapter(new Customadapter(this, arrayVideo, new Customadapter.CatAdapterbigCallback() {
            @Override
            public void onItemClicked(int c_pos) {
                startActivity(new Intent(VideoListActivity.this, VideoPlayActivity.class).putExtra("position", c_pos));
            }
        }));
    }
}
