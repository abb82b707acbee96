/*
 * Plays and saves videos from the list held in VideoListActivity.arrayVideo, with c_pos as the
 * index of the selected item. At start-up and on each row click, playOrDownload looks for
 * "<title>.mp4" in a folder named after the app on external storage. If the file is there it plays
 * it; otherwise DownloadFileFromURL fetches it behind a progress dialog, registers it in
 * MediaStore and plays it. The download button and the four share buttons show an interstitial on
 * the first press only, then act on the saved file, so sharing works only once that file exists.
 * The isdownload flag decides whether a finished download plays the video or only shows a toast.
 */
package com.si.videosts;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.si.videosts.Adapter.Customadapter;
import com.si.videosts.custom.loadintertialads;
import com.si.videosts.databinding.ActivityVideoPlayBinding;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayActivity extends AppCompatActivity {
    ActivityVideoPlayBinding binding;
    JZVideoPlayerStandard videoPlayer;
    /**
     * Index of the selected video in VideoListActivity.arrayVideo. It starts from the "position"
     * extra, is replaced on every row click, and is read by playback, download and all four share
     * methods.
     */
    int c_pos = 0;
    /**
     * isloadAd stays true until the first interstitial callback runs; after that, all five buttons
     * act at once without an ad. isdownload is true when the download button started the task, so
     * onPostExecute shows a toast instead of playing.
     */
    boolean isloadAd = true, isdownload=false;
    /**
     * Set from the dialog layout in each task's onPreExecute and updated by onProgressUpdate, so
     * the task started most recently owns it.
     */
    NumberProgressBar progressBarDownloadNumber;
    Customadapter adapter;
    /**
     * Handed to the adapter and run when a row is tapped.
     */
    Customadapter.CatAdapterbigCallback cal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_play);

        videoPlayer = findViewById(R.id.videoPlayer);

        // Defaults to 0 when the extra is absent. When the list is non-empty, it must lie within
        // arrayVideo's bounds, since it is used directly as an index below.
        c_pos = getIntent().getIntExtra("position", 0);

        // The banner view comes from the ad singleton and is placed in the banner container above
        // everything else the screen builds.
        binding.rlBanner.addView(loadintertialads.getInstance().banner(this));

        binding.rvcatList.setHasFixedSize(true);
        binding.rvcatList.setLayoutManager(new LinearLayoutManager(this));


        cal = new Customadapter.CatAdapterbigCallback() {
            @Override
            public void onItemClicked(int c_pos) {
                // The parameter shadows the field, so the field must be qualified here. Every
                // later call (playOrDownload, the share methods, the download button) reads the
                // field.
                VideoPlayActivity.this.c_pos = c_pos;
                // Cleared before playOrDownload so that, if that call starts a download, the
                // finished task plays the video instead of just reporting completion.
                isdownload=false;

                // The thumbnail is loaded before playOrDownload so the new video's image shows
                // while a download is running.
                Glide.with(VideoPlayActivity.this).load(VideoListActivity.arrayVideo.get(VideoPlayActivity.this.c_pos).getImage()).into(videoPlayer.thumbImageView);

                playOrDownload(VideoListActivity.arrayVideo.get(VideoPlayActivity.this.c_pos).getUrl(),VideoListActivity.arrayVideo.get(VideoPlayActivity.this.c_pos).getTitle());

                binding.txtTitle.setText(VideoListActivity.arrayVideo.get(c_pos).getTitle()+" ");

                // Only the tapped row keeps its flag set, and the adapter refresh redraws the
                // highlight. For example, tapping row 2 of 4 leaves the flags as false, false,
                // true, false.
                for (int i = 0; i < VideoListActivity.arrayVideo.size(); i++) {
                    if (c_pos == i) {
                        VideoListActivity.arrayVideo.get(i).setIscurrentclick(true);
                    } else {
                        VideoListActivity.arrayVideo.get(i).setIscurrentclick(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };


        // With a null or empty list, none of the following runs: no adapter is created, no row can
        // fire cal, and nothing is played or downloaded.
        if (VideoListActivity.arrayVideo != null && VideoListActivity.arrayVideo.size() > 0) {

            // The same marking as in cal, applied to the position passed in the intent.
            for (int i = 0; i < VideoListActivity.arrayVideo.size(); i++) {
                if (c_pos == i) {
                    VideoListActivity.arrayVideo.get(i).setIscurrentclick(true);
                } else {
                    VideoListActivity.arrayVideo.get(i).setIscurrentclick(false);
                }
            }

            // The adapter receives the shared list itself, so the flags set above and in cal are
            // what it draws.
            adapter = new Customadapter(this, VideoListActivity.arrayVideo, cal);
            binding.rvcatList.setAdapter(adapter);

            binding.txtTitle.setText(VideoListActivity.arrayVideo.get(c_pos).getTitle()+" ");
            // The remote URL is set first so the player has a source at once. playOrDownload then
            // replaces it with the local file, or starts a download that does so when finished.
            videoPlayer.setUp(VideoListActivity.arrayVideo.get(c_pos).getUrl(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            Glide.with(this).load(VideoListActivity.arrayVideo.get(c_pos).getImage()).into(videoPlayer.thumbImageView);

            playOrDownload(VideoListActivity.arrayVideo.get(c_pos).getUrl(),VideoListActivity.arrayVideo.get(c_pos).getTitle());
        }


        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On the first press the task starts only inside the ad callback. isdownload is set true
        // so the finished task shows "Download Completed..." instead of playing. If the file
        // already exists, the task returns early and still shows that toast.
        binding.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isloadAd) {
                    loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                        @Override
                        public void callbackCall() {
                            isloadAd = false;
                            isdownload=true;
                            new DownloadFileFromURL().execute(VideoListActivity.arrayVideo.get(c_pos).getUrl(),VideoListActivity.arrayVideo.get(c_pos).getTitle());

                        }
                    });
                }else{
                    isdownload=true;
                    new DownloadFileFromURL().execute(VideoListActivity.arrayVideo.get(c_pos).getUrl(),VideoListActivity.arrayVideo.get(c_pos).getTitle());

                }

            }
        });

        // Whichever of the five buttons first reaches its ad callback clears isloadAd for all of
        // them, because the flag is shared.
        binding.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isloadAd) {
                    loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                        @Override
                        public void callbackCall() {
                            isloadAd = false;
                            share();
                        }
                    });
                }else{
                    share();
                }

            }
        });

        binding.ivFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isloadAd) {
                    loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                        @Override
                        public void callbackCall() {
                            isloadAd = false;
                            fb();
                        }
                    });
                }else{
                    fb();
                }

            }
        });

        binding.ivInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isloadAd) {
                    loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                        @Override
                        public void callbackCall() {
                            isloadAd = false;
                            insta();
                        }
                    });
                }else{
                    insta();
                }

            }
        });

        binding.ivWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isloadAd) {
                    loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                        @Override
                        public void callbackCall() {
                            isloadAd = false;
                            whtsapp();
                        }
                    });
                }else{
                    whtsapp();
                }


            }
        });

    }


    /**
     * Builds the same path as the download task and acts only when the file exists inside the app
     * folder. The file is wrapped in a content URI through the FileProvider authority
     * "<package>.provider", and the read grant lets the receiving app open it. The chooser offers
     * any app that accepts video/mp4. Before the video is saved, only the "Please Play Video..."
     * toast appears.
     */
    public void share(){

        try {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name) + File.separator;
            File myDir = new File(root);

            File video = new File(myDir, VideoListActivity.arrayVideo.get(c_pos).getTitle() + ".mp4");
            if (isInsideFolder(myDir, video) && video.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", video);

                shareIntent.setType("video/mp4");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoURI);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Video"));

            } else {
                Toast.makeText(VideoPlayActivity.this,"Please Play Video...",Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {

            e.printStackTrace();
        }
    }

    /**
     * Same steps as share, but the intent is limited to one package. That package must be
     * installed before the chooser opens. A missing activity and a missing package both produce
     * the same "not installed" toast.
     */
    public void fb(){

        try {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name) + File.separator;
            File myDir = new File(root);

            File video = new File(myDir, VideoListActivity.arrayVideo.get(c_pos).getTitle() + ".mp4");
            if (isInsideFolder(myDir, video) && video.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", video);

                shareIntent.setType("video/mp4");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoURI);
                // setPackage limits the chooser to that single app.
                shareIntent.setPackage("com.facebook.katana");
                if (isPackageInstalled("com.facebook.katana", getApplicationContext())) {
                    startActivity(Intent.createChooser(shareIntent, "Share Video"));
                } else {
                    Toast.makeText(getApplicationContext(), "Facebook have not been installed.", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(VideoPlayActivity.this,"Please Play Video...",Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Facebook have not been installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same shape as fb, differing only in the target package and the message text.
     */
    public void insta(){

        try {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name) + File.separator;
            File myDir = new File(root);

            File video = new File(myDir, VideoListActivity.arrayVideo.get(c_pos).getTitle() + ".mp4");
            if (isInsideFolder(myDir, video) && video.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", video);

                shareIntent.setType("video/mp4");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoURI);
                shareIntent.setPackage("com.instagram.android");
                if (isPackageInstalled("com.instagram.android", getApplicationContext())) {
                    startActivity(Intent.createChooser(shareIntent, "Share Video"));
                } else {
                    Toast.makeText(getApplicationContext(), "Instagram have not been installed.", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(VideoPlayActivity.this,"Please Play Video...",Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Instagram have not been installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same shape as fb, differing only in the target package and the message text.
     */
    public void whtsapp(){

        try {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name) + File.separator;
            File myDir = new File(root);

            File video = new File(myDir, VideoListActivity.arrayVideo.get(c_pos).getTitle() + ".mp4");
            if (isInsideFolder(myDir, video) && video.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", video);

                shareIntent.setType("video/mp4");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoURI);
                shareIntent.setPackage("com.whatsapp");
                if (isPackageInstalled("com.whatsapp", getApplicationContext())) {
                    startActivity(Intent.createChooser(shareIntent, "Share Video"));
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp have not been installed.", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(VideoPlayActivity.this,"Please Play Video...",Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "WhatsApp have not been installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing. The separator is
     * appended so that a sibling folder whose name merely starts with the same text does not
     * match. For example, with dir "/s/App" and the title "../x", the file resolves to "/s/x.mp4",
     * which does not start with "/s/App/", so the result is false. An IOException also gives
     * false, so callers treat that case as a missing file.
     */
    private boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. The returned info is
     * discarded, so the GET_ACTIVITIES flag only affects what gets fetched, not the answer.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes the URL as the first argument and the title, used as the file name, as the second.
     * videoFile and issaved are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background work finishes. A new instance is created for every
     * execute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        Dialog dialog;
        File videoFile;
        boolean issaved=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute closes it.
            dialog = new Dialog(VideoPlayActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.progress_dialog);
            progressBarDownloadNumber = dialog.findViewById(R.id.progressBarDownloadNumber);
            progressBarDownloadNumber.setMax(100);
            progressBarDownloadNumber.setProgress(0);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // mkdirs creates the app folder if it is missing. Its result is not checked, so a
                // failure shows up later when the FileOutputStream is opened.
                File myDir2 = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator);
                myDir2.mkdirs();

                File target = new File(myDir2, f_url[1]+".mp4");
                if (!isInsideFolder(myDir2, target)) {
                    throw new IOException("Invalid file name");
                }
                // If the name check throws, videoFile stays null. In that case onPostExecute fails
                // on exists() after closing the dialog, and its catch only prints the trace.
                videoFile = target;


                issaved=false;
                // An existing file is never overwritten or re-fetched. The task returns early, and
                // onPostExecute plays that file without registering it again.
                if (videoFile.exists()) {
                    issaved=true;
                    return null;
                }



                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length, which is -1 when the
                // server gives none. The bytes themselves come from url.openStream(), which opens
                // a separate connection.
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();

                // The stream is buffered with 8192 bytes, while the loop below copies in 1024-byte
                // chunks.
                input = new BufferedInputStream(url.openStream(), 8192);

                output = new FileOutputStream(videoFile);

                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Multiplying the long total before dividing avoids int overflow on large
                    // files. For example, 512,000 of 2,048,000 bytes gives 25. The value travels
                    // as a string and is parsed back in onProgressUpdate, staying in the 0..100
                    // range set on the bar. With no length given (-1) the bar stays at 0.
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                // On the success path both streams are closed here. The catch block closes them
                // only when an exception occurs.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A failed copy closes both streams and removes the partial file, so it is neither
                // registered nor played, and the next request fetches the video again.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException ignored) {
                }
                // The check is on output rather than videoFile, so an error before the file was
                // opened, such as a failed connect or an invalid name, deletes nothing.
                if (output != null) videoFile.delete();
            }

            return null;
        }

        /**
         * Runs on the UI thread with the percentage string published from the copy loop.
         */
        protected void onProgressUpdate(String... progress) {
            progressBarDownloadNumber.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String file_url) {
            try {
                dialog.dismiss();
                // The dialog is dismissed first, so it closes even when the copy failed and the
                // file was removed, in which case nothing is registered or played.
                if (!videoFile.exists()) return;
                if (!issaved) {
                    // Inserting the path into MediaStore makes the saved video visible to gallery
                    // apps. A file already present was registered when it was downloaded.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    VideoPlayActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }



                // A false flag means the task came from playOrDownload, so playback switches to
                // the local file.
                if (!isdownload){
                    binding.txtTitle.setText(VideoListActivity.arrayVideo.get(c_pos).getTitle()+" ");
                    videoPlayer.setUp( videoFile.getAbsolutePath() , JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                    videoPlayer.startVideo();
                }else{
                    Toast.makeText(VideoPlayActivity.this,"Download Completed...",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }


    // Plays the saved copy if it exists, otherwise downloads the current video first.
    void playOrDownload(String url, String v_name) {
        // The folder path matches the one the download task writes to, so a file saved there is
        // found here on the next visit.
        File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator);


        File video = new File(myDir, v_name + ".mp4");
        // Uses the same containment check as the share methods, so a title that resolves outside
        // the folder is never played from disk and goes to the download task instead, where the
        // same check rejects it.
        if (isInsideFolder(myDir, video) && video.exists()) {
            binding.txtTitle.setText(VideoListActivity.arrayVideo.get(c_pos).getTitle()+" ");
            videoPlayer.setUp(video.getAbsolutePath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            videoPlayer.startVideo();
        } else {
            // The task reads the URL and title from arrayVideo at c_pos, so it downloads the item
            // currently selected.
            new DownloadFileFromURL().execute(VideoListActivity.arrayVideo.get(c_pos).getUrl(),VideoListActivity.arrayVideo.get(c_pos).getTitle());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases the player whenever the activity leaves the foreground. A download
        // task that is running keeps going.
        videoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the press, the activity stays open; otherwise
        // normal back navigation follows.
        if (videoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

}
