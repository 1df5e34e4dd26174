/*
 * Forwards game sound requests to SoundManager. init creates one player per entry in s_soundData
 * and loads each listed resource. play starts a sound only when GameCanvas.Game_SoundStatus is on
 * and that sound is not already playing, and the stop, pause and resume calls pass straight
 * through.
 */
package game;

public class Audio
{				
	public static final int MENU = 0;
	public static final int MUSIC = 0;
	public static final int BALL_LOST = 1;
	public static final int GET_READY = 2;
	public static final int GAME_OVER = 3;
	public static final int LAUNCH = 5;
	public static final int ROUND_DONE = 6;
	public static final int SELECTION = 7;
	
	public static boolean bSoundLoop = false;
		
	private static int[] s_soundData = {
		1,2,3,4,5,6,7,8
	};
		
	private Audio()
	{
	}		
	
	public static final synchronized void init()
	{
		SoundManager.initPlayers(s_soundData.length);		
		for(int i=0;i<s_soundData.length;i++)
		{					
			SoundManager.loadMidiResource(s_soundData[i]);
		}					
	} 
	
	public static final synchronized void free()
	{
		stopAllSound();			
	}
	
	public static void load(int sound)
	{
	}		
	
	public static void play(int sound, int mode)
	{
		if ((GameCanvas.Game_SoundStatus))
		{
			// A mode of -1 loops the sound; any other mode plays it once.
			boolean repeat = (mode == -1);
			if (SoundManager.getSoundState(sound) != SoundManager.STATE_PLAYING)
			{
				SoundManager.playLoadedSound(sound, repeat);
			}
		}
	}		
	
	public static void stopSound(int sound)
	{		
		if (SoundManager.getSoundState(sound) == SoundManager.STATE_PLAYING)
		{
			SoundManager.stopLoadedSound(sound);
		}
	}	
	
	public static void pauseSound()
	{
		SoundManager.pauseAllSounds();		
	}
	
	public static void resumeSound()
	{
		SoundManager.resumeAllSounds();		
	}		
	
	public static void stopAllSound()
	{
		bSoundLoop = false;
		// Checks slots 0 to s_soundData.length-1 and stops only the ones that report playing.
		for(int i=0;i<s_soundData.length;i++)
		{
			if (SoundManager.getSoundState(i) == SoundManager.STATE_PLAYING)
			{
				SoundManager.stopLoadedSound(i);
			}
		}
	}		
}
