/*
 * Landing screen that loops a bundled video in a SurfaceView behind a welcome message and moves to
 * SignUpFragment on continue. Playback follows the surface lifecycle: the player is created, sized
 * and started when the surface exists, and stopped and released when it is destroyed, so a fresh
 * player is built each time the surface comes back.
 */
package com.evsatix.icabbi.fragments.initial;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.InitialActivity;
import com.evsatix.icabbi.util.LogUtil;

import java.io.IOException;

public class WelcomeFragment extends Fragment implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        view.findViewById(R.id.fw_btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is skipped when the fragment sits in any other activity.
                if (getActivity() instanceof InitialActivity) {
                    ((InitialActivity) getActivity()).changeFragment(SignUpFragment.class, null);
                }
            }
        });

        surfaceView = (SurfaceView) view.findViewById(R.id.fw_surface);
        surfaceHolder = surfaceView.getHolder();
        // The callback is registered before the surface exists, so surfaceCreated fires once it is
        // ready.
        surfaceHolder.addCallback(this);

        ((TextView) view.findViewById(R.id.fw_welcome_message)).setText(R.string.fw_welcome_message);
        ((TextView) view.findViewById(R.id.fw_welcome_message)).append(getString(R.string.app_name));

        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The android.resource URI points at the raw video packaged with the app.
        Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.taxi_video);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(getActivity(), video);
            // prepare() is synchronous, so the video size read below is known once it returns.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);

            int videoWidth = mediaPlayer.getVideoWidth();  //get the video width
            int videoHeight = mediaPlayer.getVideoHeight(); //get the video height

            //set surface view dimensions, keeping video's aspect ration (fullwidth/proportional height)
            int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = screenWidth;
            // Height keeps the video's aspect ratio at full screen width, e.g. a 640x360 video on
            // a 1080-wide screen gives 360/640*1080 = 607.5, cut to 607.
            lp.height = (int) (((float) videoHeight / (float) videoWidth) * (float) screenWidth);
            // The surface buffer is fixed to the same size as the view so the frames are not
            // stretched again.
            surfaceHolder.setFixedSize(lp.width, lp.height);
            surfaceView.setLayoutParams(lp);

            mediaPlayer.start();
        } catch (IOException e) {
            // A load failure is only logged; the screen stays usable without the video.
            LogUtil.e(getClass(), e.getMessage(), e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops only a playing player, then releases it in every case, so the next surfaceCreated
        // must build a new one.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        mediaPlayer.release();
    }
}
