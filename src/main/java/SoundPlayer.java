/*
 * Maps a sound id to an .mmf resource, loads it into a new AudioClip held in clip, and plays it.
 * The play* methods pass fixed ids, and stopSound stops the clip created last.
 */
import com.samsung.util.AudioClip;

public class SoundPlayer 
{
	public AudioClip clip;
	
	public void playSound(int soundId)
	{
		clip = null;
		String fileName = null;
		
		try
		{
			// Ids with no match leave fileName null, so new String throws and the catch plays
			// nothing.
			if(soundId == 0) fileName = "/die.mmf";
			else if(soundId == 1) fileName = "/gameover.mmf";
			else if(soundId == 3) fileName = "/key.mmf";
			else if(soundId == 5) fileName = "/title.mmf";
			else if(soundId == 6) fileName = "/levelover.mmf";
			
			String file = new String(fileName);
			clip = new AudioClip(1, file);
			clip.play(1, 5);
		} 
		 catch(Exception error){}
	}

	public void playDie() {playSound(0);}
	public void playGameOver() {playSound(1);}
	public void playKey() {playSound(3);}
	public void playTitle() {playSound(5);}
	public void playLevelOver() {playSound(6);}
	

	public void stopSound()
	{
		try
		{
			clip.stop();
		}
		catch(Exception error) {	
			
		}
		
	}

}
