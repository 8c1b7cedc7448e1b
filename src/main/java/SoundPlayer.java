import com.samsung.util.AudioClip;

public class SoundPlayer 
{
	public AudioClip clip;
	
	public void playSound(int songNum)
	{
		clip = null;
		String songName = null;
		
		try
		{
			// Only sound ids 0, 1, 3, 5 and 6 name a resource; the play helpers below pass exactly
			// these.
			if(songNum == 0) songName = "/die.mmf";
			else if(songNum == 1) songName = "/gameover.mmf";
			else if(songNum == 3) songName = "/key.mmf";
			else if(songNum == 5) songName = "/title.mmf";
			else if(songNum == 6) songName = "/levelover.mmf";
			
			String file = new String(songName);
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
	

	/**
	 * Any failure to stop, including when no clip exists yet, is ignored.
	 */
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
