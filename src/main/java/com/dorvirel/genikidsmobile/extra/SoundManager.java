package com.dorvirel.genikidsmobile.extra;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

	private SoundPool mSoundPool;
	private HashMap<Integer,Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	/** Set up the SoundPool and the audio manager */
	public void initSounds(Context theContext) 
	{
		// Store a context for later use
		mContext = theContext;

		// Create the SoundPool
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>(); 

		// Used to read the current media volume when playing
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Add a new Sound to the SoundPool */
	public void addSound(int Index,int SoundID)
	{
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	/** Plays a sound once at the current media volume */
	public int playSound(int index) 
	{
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);		
	}

	public int playLoopedSound(int index) 
	{
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);		
	}

	public void stopSound(int streamId) 
	{
		mSoundPool.stop(streamId);
	}
}
