/*
 * Plays back recorded calls and lets the user step through, delete or leave the call history,
 * inside one fragment hosted by a bare activity. The fragment loads the history from
 * DatabaseHandler, takes the chosen record and its index from the launching intent, and fills the
 * labels from it. currentPos indexes listCalls and is shared by the next, previous and delete
 * handlers, with total kept equal to the list size. Playback runs through playMusic on one
 * MediaPlayer, which then posts UpdateSongTime to refresh the elapsed time and seekbar every
 * second. onDestroy stops that loop and releases the player.
 */
package com.media.voice.call.audiorecorder;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		// Adding only when there is no saved state keeps a recreated activity from stacking a
		// second fragment over the one the fragment manager restores.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public static class PlaceholderFragment extends Fragment {

		ImageView btnDelete,btnPlay, btnPrev,btnNext,btnHome,imgPhoto;
		TextView txtName, txtNumber, txtTime, txtCallTime, txtRecordPath,txtTotalTime;
		MediaPlayer mediaPlayer;
		SimpleDateFormat sdf;

		DatabaseHandler db;

		List<CallRecord> listCalls;
		CallRecord callRecord;
		String playingPath;
		boolean flag = false;
		private double startTime = 0;
		private double finalTime = 0;

		private Handler myHandler = new Handler();
		private int forwardTime = 5000;
		private int backwardTime = 5000;
		private SeekBar seekbar;
		ProgressBar progressBar;
		/**
		 * Static, so it is shared by every instance; it is reset to 0 in onCreateView, playNext
		 * and playPrev so that the next playMusic call sets the seekbar maximum.
		 */
		public static int oneTimeOnly = 0;
		
		/**
		 * position and currentPos both start at the intent's "pos" index; only currentPos moves
		 * afterwards.
		 */
		int position=0,currentPos=0,total=0;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_player,
					container, false);

			mediaPlayer = new MediaPlayer();
			// A 12-hour time with AM/PM marker, then abbreviated month, day and year.
			sdf = new SimpleDateFormat("hh:mm a, MMM dd,yyyy");

			db = new DatabaseHandler(getActivity());
			
			listCalls = db.getCallHistory();
			total = listCalls.size();
			
			btnPlay = (ImageView) rootView.findViewById(R.id.btnPlay);
			txtName = (TextView) rootView.findViewById(R.id.txtName);
			txtNumber = (TextView) rootView.findViewById(R.id.txtNumber);
			txtTime = (TextView) rootView.findViewById(R.id.txtTime);
			txtTotalTime = (TextView)rootView.findViewById(R.id.txtTotalTime);
			txtCallTime = (TextView) rootView.findViewById(R.id.txtCallTime);
			txtRecordPath = (TextView) rootView
					.findViewById(R.id.txtRecordPath);
			btnPrev = (ImageView) rootView.findViewById(R.id.btnPrev);
			btnNext = (ImageView)rootView.findViewById(R.id.btnNext);
			btnHome = (ImageView)rootView.findViewById(R.id.btnHome);
			btnDelete = (ImageView)rootView.findViewById(R.id.btnDelete);
			imgPhoto = (ImageView)rootView.findViewById(R.id.imgPhoto);
			
			seekbar = (SeekBar) rootView.findViewById(R.id.seekBar1);

			// The launching intent must carry a Serializable "callRecord" and an int "pos".
			Bundle bundle = getActivity().getIntent().getExtras();
			callRecord = (CallRecord) bundle.getSerializable("callRecord");
			position = currentPos = bundle.getInt("pos");
			
			txtName.setText(callRecord.getName());
			txtNumber.setText(callRecord.getNumber());
			// Call time is kept as a string of epoch milliseconds; a non-numeric value makes
			// parseLong throw.
			long milli = Long.parseLong(callRecord.getCallTime());
			
			txtCallTime.setText(sdf.format(new Date(milli)));
			txtRecordPath.setText(callRecord.getRecordPath());
			// "NA" marks a record without a contact photo; the image is left unchanged in that
			// case.
			if(!callRecord.getPhotoUri().equals("NA"))
				imgPhoto.setImageURI(Uri.parse(callRecord.getPhotoUri()));
			
			 seekbar.setClickable(false);
			 oneTimeOnly = 0;
			setupPlay();
			return rootView;
		}

		@SuppressLint("NewApi")
		private void setupPlay(){
			
			btnPlay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// flag is true while playing; the completion listener clears it so the next
					// tap replays from the start. A pause of the shown call's recording resumes.
					if(flag == false){
						if(callRecord.getRecordPath().equals(playingPath) && mediaPlayer.getCurrentPosition() > 0)
							mediaPlayer.start();
						else
							playMusic(callRecord.getRecordPath());
						// The icon and flag change only if the player really started, so a failed
						// prepare leaves the play icon showing.
						if(mediaPlayer.isPlaying()){
							btnPlay.setImageResource(android.R.drawable.ic_media_pause);
							flag = true;
						}
					}
					else{
						stopMusic();
						btnPlay.setImageResource(android.R.drawable.ic_media_play);
						flag = false;
					}
					
				}
			});
			
			btnPrev.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					playPrev();
				}
			});
			
			btnNext.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					playNext();
				}
			});
			
			btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					db.deleteCall(callRecord.getId());
					// The list is reloaded from the database so total and the indexes match the
					// stored order after the delete.
					listCalls = db.getCallHistory();
					total = listCalls.size();
					if(total == 0){
						getActivity().finish();
					}
					// The deleted call was the last one: show the one before it.
					if(total > 0 && currentPos > total-1){
						currentPos = total-1;
					}
					// Example: with 5 calls and currentPos 4 deleted, total becomes 4, currentPos
					// is clamped to 3 and that record is shown.
					if(currentPos <= total-1){
						callRecord = listCalls.get(currentPos);
						updateData();
					}
				}
			});
			
			btnHome.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});
			
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					btnPlay.setImageResource(android.R.drawable.ic_media_play);
					flag = false;
				}
			});
		}
		
		@SuppressLint("NewApi")
		private void playMusic(String recordPath){
			try {

				mediaPlayer.reset();
				mediaPlayer.setDataSource(recordPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				playingPath = recordPath;
				
				finalTime = mediaPlayer.getDuration();
                startTime = mediaPlayer.getCurrentPosition();

                // The seekbar shows a percentage, so its maximum is 100 whatever the track length.
                if (oneTimeOnly == 0) {
                    seekbar.setMax(100);
                    oneTimeOnly = 1;
                }

                // Example: finalTime 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as
                // "02:05".
                txtTotalTime.setText(String.format("%02d:%02d", 
        				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
        				TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - 
        				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
        			);
        			
        			txtTime.setText(String.format("%02d:%02d", 
        				TimeUnit.MILLISECONDS.toMinutes((long) startTime),
        				TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
        				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
        			);
        			
        			seekbar.setProgress((int)((startTime / finalTime) * 100));
                // Starts the once-per-second refresh that UpdateSongTime keeps going by reposting
                // itself.
                myHandler.postDelayed(UpdateSongTime,1000);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// On this exception the player is started as it is, without the time labels or
				// seekbar being refreshed.
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private void playNext(){
			// Only advances when not already at the last index; with total 3 and currentPos 2
			// nothing happens.
			if(currentPos < total-1){
				currentPos++;
				oneTimeOnly = 0;
				updateData();
				String recordPath = listCalls.get(currentPos).getRecordPath();
				playMusic(recordPath);
			}
		}
		
		private void playPrev(){
			// Both bounds are checked, so index 0 or an index past the list end leaves everything
			// as it is.
			if(currentPos > 0 && currentPos<total){
				currentPos--;
				oneTimeOnly = 0;
				String recordPath = listCalls.get(currentPos).getRecordPath();
				updateData();
				playMusic(recordPath);
			}
		}
		
		/**
		 * Pausing rather than stopping keeps the position, which the play handler uses to resume.
		 */
		private void stopMusic(){
			if(mediaPlayer.isPlaying()){
	        	mediaPlayer.pause();
	        }
		}
		
		/**
		 * Refreshes only the labels and photo for listCalls at currentPos; playback is untouched,
		 * and callers must keep currentPos in range.
		 */
		private void updateData(){
			callRecord = listCalls.get(currentPos);
			txtName.setText(callRecord.getName());
			txtNumber.setText(callRecord.getNumber());
			long milli = Long.parseLong(callRecord.getCallTime());
			
			txtCallTime.setText(sdf.format(new Date(milli)));
			txtRecordPath.setText(callRecord.getRecordPath());
			if(!callRecord.getPhotoUri().equals("NA"))
				imgPhoto.setImageURI(Uri.parse(callRecord.getPhotoUri()));
		}
		
		private Runnable UpdateSongTime = new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				startTime = mediaPlayer.getCurrentPosition();
				txtTime.setText(String.format("%02d:%02d", 
						TimeUnit.MILLISECONDS.toMinutes((long) startTime),
						TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
					);
				
				seekbar.setProgress((int)startTime);	
				// Example: 30000 ms into a 120000 ms track gives 30000 / 120000 * 100 = 25.
				seekbar.setProgress((int)((startTime / finalTime) * 100));
				myHandler.postDelayed(this, 1000);
			}
			};
			
			@Override
			public void onDestroy() {
				super.onDestroy();
				// The callback is removed before release so the loop cannot query a released
				// player.
				myHandler.removeCallbacks(UpdateSongTime);
				mediaPlayer.release();
			}
	}
}
