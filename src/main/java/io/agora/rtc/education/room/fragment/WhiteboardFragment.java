/*
 * Hosts the whiteboard view and drives it in one of two ways. For a live lesson, joinRoom connects
 * the SDK made in onCreateView to a room, with write access taken from the newInstance arguments.
 * For a replay, replay makes a video player and a board player, ties the board to the video's
 * clock, play state and seeks, and hands the video to ReplayControl; finishReplayPage frees both.
 * Both paths need onCreateView to have run first.
 */
package io.agora.rtc.education.room.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.RePlayPostBean;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.herewhite.sdk.Player;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteboardView;

import io.agora.rtc.education.base.BaseFragment;
import io.agora.rtc.education.room.replay.ReplayControl;

/**
 * The whiteboard: a live room (read-only unless writable) or, for a replay, the room's record played
 * along with the lesson's video.
 */
public class WhiteboardFragment extends BaseFragment {
    private static final String TAG = WhiteboardFragment.class.getSimpleName();
    private static final String KEY_WRITABLE = "writable";
    private static final String KEY_REPLAY = "replay";

    private WhiteSdk mWhiteSdk;
    private Room mRoom;
    private Player mBoardPlayer;
    private ExoPlayer mVideoPlayer;
    /**
     * Handed on to ReplayControl.setPlayer; null unless setControlVideoBoardListener was called
     * before replay.
     */
    private ReplayControl.ControlVideoBoard mControlVideoBoard;

    public static WhiteboardFragment newInstance(boolean writable, boolean replay) {
        WhiteboardFragment fragment = new WhiteboardFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WRITABLE, writable);
        args.putBoolean(KEY_REPLAY, replay);
        fragment.setArguments(args);
        return fragment;
    }

    public void setControlVideoBoardListener(ReplayControl.ControlVideoBoard listener) {
        mControlVideoBoard = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whiteboard, container, false);
        WhiteboardView boardView = view.findViewById(R.id.white_board_view);
        mWhiteSdk = new WhiteSdk(boardView);
        return view;
    }

    public void joinRoom(String uuid, String roomToken) {
        // Any room already joined is disconnected first, so at most one room is held.
        leaveRoom();
        // Needs the arguments set by newInstance; write access comes from the writable flag.
        mRoom = mWhiteSdk.joinRoom(uuid, roomToken, getArguments().getBoolean(KEY_WRITABLE));
        // A refused join leaves mRoom null.
        MLog.e(TAG, "joinRoom " + uuid + (mRoom == null ? " refused" : " joined"));
    }

    public void leaveRoom() {
        if (mRoom != null) {
            mRoom.disconnect();
            mRoom = null;
        }
    }

    /**
     * Plays the recording at bean's url in playerView; the whiteboard replays room uuid over
     * start..end and follows the video's play, pause, seek and position. control drives the video.
     */
    public void replay(PlayerView playerView, RePlayPostBean bean, ReplayControl control) {
        final ExoPlayer video = new ExoPlayer.Builder(requireContext()).build();
        final Player board = mWhiteSdk.replayRoom(bean.getUuid(), bean.getStartTime(), bean.getEndTime());
        mVideoPlayer = video;
        mBoardPlayer = board;
        playerView.setPlayer(video);
        // The board reads its time from the video's current position, so board and video share one
        // timeline.
        board.setClock(new Player.Clock() {
            @Override
            public long position() {
                return video.getCurrentPosition();
            }
        });
        video.addListener(new com.google.android.exoplayer2.Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Play and pause on the video, whether from the user or from ReplayControl, are
                // copied to the board.
                if (playWhenReady) {
                    board.play();
                } else {
                    board.pause();
                }
            }

            @Override
            public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition,
                                                com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
                // Every jump, seeks included, moves the board to the new video position; e.g. a
                // seek to 90000 ms sets the board to 90000.
                board.seekToScheduleTime(newPosition.positionMs);
            }
        });
        // With an empty url no media item is set, but prepare and play still run.
        if (!TextUtils.isEmpty(bean.getUrl())) {
            video.setMediaItem(MediaItem.fromUri(bean.getUrl()));
        }
        video.prepare();
        video.setPlayWhenReady(true);
        // The control gets the board's duration, not the video's, as its range.
        control.setPlayer(video, board.getDuration(), mControlVideoBoard);
    }

    public void finishReplayPage() {
        // Each player field is cleared after it is freed, so a second call does nothing.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mBoardPlayer != null) {
            mBoardPlayer.stop();
            mBoardPlayer = null;
        }
    }
}
